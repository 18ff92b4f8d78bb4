/*
 * Blocking first-in first-out queue of envelopes, null included. put appends and wakes one waiting
 * thread. take waits until an item exists, ignoring interrupts, then removes and returns the head.
 * size tracks the element count under the same lock.
 */
package com.norvazo.csjlabellib.core;

import java.util.Vector;

public final class MessageQueue
{
	private Vector items = null;
	private int size = 0;

	public MessageQueue()
	{
		this.items = new Vector(0);
		this.size = 0;
	}

	private synchronized void removeHead() {
		if (this.size <= 0) return;
		this.items.removeElementAt(0);
		this.items.trimToSize();
		this.size -= 1;
	}

	public final synchronized MessageEnvelope take() {
			while (this.size == 0)
			{
				try
				{
					wait();
				}
				catch (InterruptedException ignored) {}
			}
			MessageEnvelope head = (MessageEnvelope)this.items.firstElement();
			removeHead();
			return head;
	}

	public final synchronized void put(MessageEnvelope msg)
	{
		this.items.addElement(msg);
		this.size += 1;
		notify();
	}
}
