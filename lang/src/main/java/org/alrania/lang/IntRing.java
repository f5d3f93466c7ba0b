/*
 * Walks the indices 0 to length-1 in one direction, wrapping at either end, either step by step
 * through next or as an endless iterator. The direction becomes a step of +1 or -1 at
 * construction, and first, last and next all read that step.
 */
package org.alrania.lang;

import java.util.Iterator;

import org.alrania.system.ArgCheck;

public final class IntRing implements Iterable<Integer> {
  
  public static enum Direction { FORWARD, BACKWARD }

  public static final Direction FORWARD = Direction.FORWARD;
  public static final Direction BACKWARD = Direction.BACKWARD;
  
  public static IntRing forward(final int length) { return new IntRing(FORWARD, length); }
  public static IntRing backward(final int length) { return new IntRing(BACKWARD, length); }
  
  private final int direction;
  private final int length;
  
  public IntRing(final Direction direction, final int length) {
    ArgCheck.checkNotNull(direction);
    this.direction = direction == Direction.FORWARD ? +1 : -1;
    this.length = ArgCheck.checkPositive(length, "length");
  }
  
  public int length() { return length; }
  
  /**
   * Start -1 yields first(); otherwise one step is taken and wrapped, e.g. with length 3 forward
   * next(2) is 0, and backward next(0) is 2.
   */
  public int next(final int start) {
    ArgCheck.checkArgument(start >= -1 && start < length,
      "start must be -1, or in the range [0, " + length + ")"
    );
    if (start == -1) return first();
    int next = start + direction;
    if (next < 0) next = length - 1;
    else if (next >= length) next = 0;
    return next;
  }
  
  public int first() {
    return direction == +1 ? 0 : length - 1;
  }
  
  public int last() {
    return direction == +1 ? length - 1 : 0;
  }

  public Iterator<Integer> iterator() {
    return new Iterator<Integer>() {
      private boolean started;
      private int value;
      
      public boolean hasNext() { return true; } // ring is infinite
      
      // The first call yields first() and each later call steps from the previous value, so a
      // for-each loop over the ring must break itself.
      public Integer next() {
        if (started) value = IntRing.this.next(value);
        else { value = first(); started = true; }
        return value;
      }
      
      public void remove() { throw new UnsupportedOperationException(); }
    };
  }
}
