package com.selverix.transform.util.xml;

/**
 * Stand-in for the package-private int-slot table of Xalan (org.apache.xml.dtm.ref.ChunkedIntArray),
 * which the JDBC parsers use under this name. Written from its callers: a growing table of slots
 * of a fixed number of ints; slots are numbered from 1 (slot 0 stays unused) and slotsUsed() is
 * the number of the last slot appended.
 */
public final class ChunkedIntArray
{
  private final int slotsize;
  private int[] data;
  private int lastUsed = 0;

  public ChunkedIntArray(int slotsize)
  {
    this.slotsize = slotsize;
    this.data = new int[slotsize * 64];
  }

  public int slotsUsed()
  {
    return lastUsed;
  }

  public void reset()
  {
    data = new int[slotsize * 64];
    lastUsed = 0;
  }

  public int appendSlot(int w0, int w1, int w2, int w3)
  {
    int slot = ++lastUsed;
    int pos = slot * slotsize;
    if (pos + slotsize > data.length)
    {
      int[] bigger = new int[data.length * 2];
      System.arraycopy(data, 0, bigger, 0, data.length);
      data = bigger;
    }
    data[pos] = w0;
    data[pos + 1] = w1;
    data[pos + 2] = w2;
    data[pos + 3] = w3;
    return slot;
  }

  public int readEntry(int position, int offset)
  {
    return data[position * slotsize + offset];
  }

  public void writeEntry(int position, int offset, int value)
  {
    data[position * slotsize + offset] = value;
  }

  public void readSlot(int position, int[] buffer)
  {
    System.arraycopy(data, position * slotsize, buffer, 0, slotsize);
  }
}
