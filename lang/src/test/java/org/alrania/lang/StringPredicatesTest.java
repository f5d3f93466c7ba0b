/*
 * contains is case-sensitive, containsIgnoreCase is not, and a null input gives false rather than
 * throwing.
 */
package org.alrania.lang;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringPredicatesTest {

  @Test
  public void containsWithAndWithoutCase() {
    assertTrue(StringPredicates.contains("b").apply("abc"));
    assertFalse(StringPredicates.contains("B").apply("abc"));
    assertTrue(StringPredicates.containsIgnoreCase("B").apply("aBc"));
    assertFalse(StringPredicates.containsIgnoreCase("b").apply(null));
  }
}
