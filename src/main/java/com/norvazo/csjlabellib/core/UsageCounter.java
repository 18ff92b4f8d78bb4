/*
 * Counter whose every access is synchronized on itself; BaseDevice.close also locks it so its
 * read-then-decrement sequence runs as one step.
 */
package com.norvazo.csjlabellib.core;

public final class UsageCounter
{
    private int count;

    public UsageCounter()
    {
        this.count = 0;
    }

    public final synchronized int getCount()
    {
        return this.count;
    }

    public final synchronized void increment()
    {
        this.count += 1;
    }

    public final synchronized void decrement()
    {
        this.count -= 1;
    }
}
