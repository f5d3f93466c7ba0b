/*
 * Checks the Arrays2 helpers on a three-element Integer array and its string form: converting,
 * joining, appending, reversing, summing, and searching from either end with a predicate.
 */
package org.alrania.lang;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.common.base.Predicates;

import org.junit.Test;

public class Arrays2Test {

  @Test
  public void transformsAppendsReversesAndSearches() {
    Integer[] numbers = {1, 2, 3};
    String[] strings = Arrays2.stringify(numbers);
    assertArrayEquals(new String[] {"1", "2", "3"}, strings);
    assertEquals("1-2-3", Arrays2.join(numbers, String::valueOf, "-"));
    assertArrayEquals(new Integer[] {1, 2, 3, 4}, Arrays2.append(numbers, new Integer[] {4}));
    assertArrayEquals(new Integer[] {3, 2, 1}, Arrays2.reverse(Arrays2.of(1, 2, 3)));
    assertEquals(6, Arrays2.sum(1, 2, 3));
    // first returns the earliest match and last the latest, so skipping "1" from the front and
    // skipping "3" from the back both give "2".
    assertEquals("2", Arrays2.first(strings, Predicates.not(Predicates.equalTo("1"))));
    assertEquals("2", Arrays2.last(strings, Predicates.not(Predicates.equalTo("3"))));
    // With the extra argument 3, which equals the array length, even an always-true predicate
    // finds nothing and null comes back.
    assertNull(Arrays2.first(strings, 3, Predicates.<String>alwaysTrue()));
    assertNull(Arrays2.last(new String[0], Predicates.<String>alwaysTrue()));
  }
}
