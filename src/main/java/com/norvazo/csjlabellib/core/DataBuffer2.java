/*
 * Wraps a byte array by reference; getCapacity reports 3072 whatever the array's length, and
 * getData returns whatever array was given, null included.
 */
package com.norvazo.csjlabellib.core;

public final class DataBuffer2
{
  private byte[] data = null;
  private int capacity = 0;

  public DataBuffer2(byte[] data) {
    this.data = new byte[0];
    this.data = data;
    this.capacity = 3072;
  }

  public final byte[] getData() {
    return this.data;
  }

  public final int getCapacity() {
    return this.capacity;
  }
}
