/*
 * Tests IntRing walks over the indexes 0 to size-1 that wrap around in either direction, and the
 * arguments it refuses.
 */
package org.alrania.lang;

import static org.junit.Assert.assertEquals;

import java.util.Iterator;

import org.junit.Test;

public class IntRingTest {

  @Test
  public void walksWrapAtBothEnds() {
    IntRing forward = IntRing.forward(3);
    // A start of -1 gives the first index in walk order, and a start at the far end wraps to the
    // other end.
    assertEquals(0, forward.next(-1));
    assertEquals(0, forward.next(2));
    IntRing backward = IntRing.backward(3);
    assertEquals(2, backward.next(-1));
    assertEquals(2, backward.next(0));
    Iterator<Integer> it = backward.iterator();
    // The iterator starts at 2 and passes 0 back to 2, so it keeps going after one lap.
    assertEquals("2 1 0 2", it.next() + " " + it.next() + " " + it.next() + " " + it.next());
  }

  @Test(expected = IllegalArgumentException.class)
  public void startOutOfRangeIsRefused() {
    IntRing.forward(3).next(3);
  }

  @Test(expected = IllegalArgumentException.class)
  public void emptyRingIsRefused() {
    IntRing.forward(0);
  }
}
