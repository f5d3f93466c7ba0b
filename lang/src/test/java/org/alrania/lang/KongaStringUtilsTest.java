/*
 * Pins down KongaStringUtils by example: replacing text without regard to case, splitting with
 * escapes, trimming matching ends, parsing with a default, doubling quotes and writing hex.
 */
package org.alrania.lang;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class KongaStringUtilsTest {

  @Test
  public void replacesIgnoringCaseAndKeepsTheRest() {
    // "aB" and "Ab" match the pattern regardless of case, but the lone "B" does not, which gives
    // "x-B-x".
    assertEquals("x-B-x", KongaStringUtils.replaceStringIgnoringCase("aB-B-Ab", "ab", "x"));
    assertEquals("none", KongaStringUtils.replaceStringIgnoringCase("none", "ab", "x"));
  }

  @Test
  public void splitsWithAnEscapedDelimiter() {
    assertArrayEquals(new String[] {"a,b", "c"}, KongaStringUtils.split("a\\,b,c", ",", '\\'));
    // A doubled backslash becomes one literal backslash and does not escape the comma after it.
    assertArrayEquals(new String[] {"a\\b", "c\\d"}, KongaStringUtils.split("a\\\\b,c\\\\d", ",", '\\'));
  }

  @Test
  public void splitsTabsAndTranslatesEscapes() {
    // With no delimiter given, the text splits on tabs, keeps the empty piece between two tabs,
    // and turns the escapes \t, \n and \r into real characters.
    assertArrayEquals(new String[] {"a\tb", "", "\nc\r"}, KongaStringUtils.split("a\\tb\t\t\\nc\\r"));
    // A backslash before a real tab stays in the piece, and the tab still splits.
    assertArrayEquals(new String[] {"a\\", "b"}, KongaStringUtils.split("a\\\tb"));
  }

  @Test
  public void removesStartAndEndOnlyWhenBothFit() {
    assertEquals("x", KongaStringUtils.removeStartAndEndIfBothPresent("\"x\"", "\""));
    // A single quote is too short to supply both ends, so the input comes back unchanged.
    assertEquals("\"", KongaStringUtils.removeStartAndEndIfBothPresent("\"", "\""));
  }

  @Test
  public void parseIntFallsBackToTheDefault() {
    assertEquals(42, KongaStringUtils.parseInt("42", 7));
    // Text that is not wholly a number, and null, both give the default instead of throwing.
    assertEquals(7, KongaStringUtils.parseInt("4x", 7));
    assertEquals(7, KongaStringUtils.parseInt(null, 7));
  }

  @Test
  public void doublesQuotesAndWritesHex() {
    assertEquals("a\"\"b\"\"", KongaStringUtils.escapeDoubleQuotes("a\"b\""));
    assertEquals("00ff10", KongaStringUtils.toHexString(new byte[] {0, -1, 16}));
    // The arguments 1, 1 select only the byte at index 1, which is written as "ff".
    assertEquals("ff", KongaStringUtils.toHexString(new byte[] {0, -1, 16}, 1, 1));
  }
}
