/*
 * Static string helpers: null-aware comparison, case-insensitive replacement, escape-aware
 * splitting of delimited and tab separated lines, CSV quoting, stripping of quotes and wrappers,
 * common-prefix search, character-set searching and hex formatting. The methods are mostly
 * independent: insertAt builds on splitInTwo, the hex overloads build on the single-byte one, and
 * the two-argument removeStartAndEnd variants delegate to their three-argument forms.
 */
package org.alrania.lang;

import com.google.common.base.Preconditions;
import com.google.common.primitives.Ints;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.lang.StringUtils;

/**
 * String utilities for Konga.
 */
public final class KongaStringUtils {
  
  /**
   * Plain String.compareTo order; unlike compare below, a null argument is not handled.
   */
  public static final Comparator<String> NATURAL_ORDER = new Comparator<String>() {
    public int compare(final String a, final String b) {
      return a.compareTo(b);
    }
  };
  
  /**
   * Orders by length only, so "ab" and "zz" compare equal.
   */
  public static int compareLength(final String a, final String b) {
    return Ints.compare(a.length(), b.length());
  }
  
  /**
   * Two nulls are equal; null and a non-null string are not.
   */
  public static boolean areEqual(final String a, final String b) {
    return a == null ? b == null : a.equals(b);
  }
  
  public static boolean stringsDiffer(final String a, final String b) {
    return !areEqual(a, b);
  }
  
  /**
   * Example: s "Hello HELLO", before "hello", after "x" gives "x x".
   */
  public static String replaceStringIgnoringCase(final String s, final String before, final String after) {
    int previousIndex = 0;
    int indexOfFrom = 0;
    int lengthOfFrom = before.length();
    StringBuffer result = new StringBuffer(1000);
    // Matches are found in s itself, ignoring case, so the parts outside a match keep their case.
    // Matches do not overlap and are found left to right.
    while ((indexOfFrom = StringUtils.indexOfIgnoreCase(s, before, indexOfFrom)) != -1) {
      if (indexOfFrom > previousIndex) {
        result.append(s.substring(previousIndex, indexOfFrom));
      }
      result.append(after);
      indexOfFrom = indexOfFrom + lengthOfFrom;
      previousIndex = indexOfFrom;
    }
    // previousIndex moves past each match, so it stays 0 only when nothing matched, and then s
    // itself is returned.
    if (previousIndex == 0) {
      // No modifications
      return s;
    }
    if (previousIndex < s.length()) {
      // Add final chunk
      result.append(s.substring(previousIndex));
    }
    return result.toString();
  }

  /**
   * Null sorts before any string, and two nulls compare equal.
   */
  public static int compare(String textValue1, String textValue2) {
    if (textValue1 == null) {
      return (textValue2 == null ? 0 : -1);
    }
    if (textValue2 == null) {
      return 1;
    }
    return textValue1.compareTo(textValue2);
  }

  /**
   * Unesapes a string, removing the escape singly-escaped instances of escapeChar.
   *
   * @param s the string.
   * @param escapeChar the escape character.
   * @return s, with each singly-escaped instance of escapeChar replaced by it's unescaped equavalent.
   */
  public static String unescape(String s, char escapeChar) {
    // The tokenizer returns each escape character as a token of its own; the first of a pair is
    // dropped and the second kept, so with '%' the input "50%%" becomes "50%".
    StringTokenizer stringTokenizer = new StringTokenizer(s, new String(new char[] {escapeChar}), true);
    StringBuffer sb = new StringBuffer();
    boolean processAsNormal = true;
    while (stringTokenizer.hasMoreTokens()) {
      String token = stringTokenizer.nextToken();
      if (token.charAt(0) == escapeChar) {
        if (processAsNormal) {
          processAsNormal = false;
          continue;
        } else {
          processAsNormal = true;
        }
      }
      sb.append(token);
    }
    return sb.toString();
  }

  /**
   * Determines if a CSV field value needs double quotes around it.
   *
   * @return true if the field requires surrounding double quotes.
   */
  public static boolean CSV_RequireQualifier(String value, String fieldDelimiter) {
    // Every character of fieldDelimiter, plus carriage return and line feed, forces quoting.
    String delims = fieldDelimiter + "\r\n";
    // An empty value needs quotes, as does one starting with a double quote.
    if (value.isEmpty())
      return true;
    if (value.charAt(0) == '"')
      return true;
    int len = value.length();
    for (int i = 0; i < len; i++) {
      if (delims.indexOf(value.charAt(i)) >= 0)
        return true;
    }
    return false;
  }

  public static String CSV_EscapeDoubleQuote(String value) {
    StringBuffer s = new StringBuffer();
    // Quotes come back one per token, so each is appended twice: a"b becomes a""b.
    StringTokenizer st = new StringTokenizer(value, "\"", true);
    while (st.hasMoreTokens()) {
      String tok = st.nextToken();
      if (tok.charAt(0) == '"')
        s.append(tok);
      s.append(tok);
    }
    return s.toString();
  }

  public static String[] split(String inputString, String delimiter, char escapeChar) {
    Preconditions.checkNotNull(inputString, "inputString");
    Preconditions.checkNotNull(delimiter, "delimiter");
    Preconditions.checkArgument(escapeChar != '\0', "escapeChar cannot be '\\0'");
   
    // The delimiter characters and escapeChar all become single-character tokens, so delimiter is
    // treated as a set of characters, not a sequence.
    String tokenDelims = delimiter + escapeChar;
    StringTokenizer tok = new StringTokenizer(inputString, tokenDelims, true);
    boolean previousCharIsEscapeChar = false;
    StringBuffer s = new StringBuffer();
    List<String> l = new ArrayList<String>();
    while (tok.hasMoreTokens()) {
      String token = tok.nextToken();
      if (token.charAt(0) == escapeChar) {
        // The flag toggles on each escape: the first of a pair is dropped, the second clears it
        // and is kept as text.
        previousCharIsEscapeChar = !previousCharIsEscapeChar;
        if (previousCharIsEscapeChar)
          continue;
      } else if (delimiter.indexOf(token) >= 0) {
        // An unescaped delimiter ends the current field and an escaped one is kept as text; with
        // ',' and '\\' the input a\,b,c yields "a,b" and "c".
        if (!previousCharIsEscapeChar) {
          l.add(s.toString());
          s.setLength(0);
          continue;
        } else {
          previousCharIsEscapeChar = false;
        }
      }
      s.append(token);
    }
    // A trailing empty field is not added, so "a," gives ["a"] and empty input gives an empty
    // array, while a leading delimiter still gives a leading "".
    if (s.length() > 0)
      l.add(s.toString());
    return l.toArray(new String[0]);
  }

  /**
   * Splits a tab separated line, translating the escapes \t, \n and \r inside fields.
   */
  public static String[] split(final String line) {
    Preconditions.checkNotNull(line, "inputString");
    StringTokenizer st = new StringTokenizer(line, "\t", true);
    List<String> list = new ArrayList<String>();

    // buf holds the current field; null means a tab has just closed a field with nothing after it,
    // so consecutive tabs yield "" and a trailing tab adds no final empty field, while a leading
    // tab yields a leading "".
    String buf = "";
    while (st.hasMoreTokens()) {
      String field = st.nextToken();
      if (field.equals("\t")) {
        list.add(buf == null ? "" : buf);
        buf = null;
        continue;
      } else {
        int idx = field.indexOf('\\');
        if (idx >= 0) {
          int last = 0;
          int len = field.length();
          StringBuilder sb = new StringBuilder(buf == null ? "" : buf);
          while (idx >= 0) {
            sb.append(field.substring(last, idx));
            // A backslash that ends the field has nothing to translate and is kept as it is.
            if (idx + 1 == len) {
              last = idx;
              break;
            }
            char c = field.charAt(idx + 1);
            // Any other character after a backslash matches no case, and since last then jumps
            // past it, both the backslash and that character are dropped.
            switch (c) {
            case 't':
              sb.append('\t');
              break;
            case 'n':
              sb.append('\n');
              break;
            case 'r':
              sb.append('\r');
              break;
            }
            last = idx + 2;
            if (last >= len)
              break;
            idx = field.indexOf('\\', last);
          }
          if (last < len)
            sb.append(field.substring(last));

          buf = sb.toString();
          continue;
        }
        buf = field;
      }
    }

    if (buf != null) {
      list.add(buf);
    }

    return list.toArray(new String[0]);
  }
  
  public static String[] splitWithFirstTab(final String line) {
    List<String> list =new ArrayList<String>();
    
    // Without a tab the result is an empty array; otherwise it has exactly two parts, the second
    // keeping any later tabs.
    int idx = line.indexOf('\t');
    if(idx >= 0){
      list.add(line.substring(0, idx));
      list.add(line.substring(idx + 1));
    }
    
    return list.toArray(new String[list.size()]);
  }

  
  /**
   *  Parses s as an int via IntParser, falling back to defaultValue.
   */
  public static int parseInt(final String s, final int defaultValue) {
    return IntParser.parse(s, defaultValue);
  }
  
  public static String collapseSpaces(final String s) {
    // Returns s itself when no two adjacent spaces exist; only ' ' counts, so tabs are left alone.
    if (s.indexOf("  ") == -1) return s;
    final StringBuilder sb = new StringBuilder();
    final int len = s.length();
    boolean consecutiveSpaces = false;
    for (int i = 0; i < len; i++) {
      final char ch = s.charAt(i);
      // The first space of a run is kept and the rest skipped, so "a   b" becomes "a b".
      if (ch == ' ') {
        if (consecutiveSpaces) {
          continue;
        } else {
          consecutiveSpaces = true;
        }
      } else {
        consecutiveSpaces = false;
      }
      sb.append(ch);
    }
    return sb.toString();
  }
  
  public static String unquote(final String s) {
    if (s == null) return null;
    final int len = s.length();
    // Strings shorter than 2 are returned as they are, so a lone quote is not stripped; mismatched
    // ends such as 'a" are kept too.
    if (len < 2) return s;
    if (s.charAt(0) == '\'' && s.charAt(len - 1) == '\'' ||
        s.charAt(0) == '"' && s.charAt(len - 1) == '"') {
      return s.substring(1, len - 1);
    }
    return s;
  }
  
  /**
   * Returns null for an empty iterable and the string itself for a single element. Each later
   * string cuts res to the shared prefix, and "" is returned at once when that prefix is empty,
   * skipping the rest. With ignoreCase the kept characters come from the first string: "ABc" and
   * "abd" give "AB".
   */
  public static String findLongestCommonStartFragment(final Iterable<String> strings, final boolean ignoreCase) {
    String res = null;
    for (String s : strings) {
      if (res == null) {
        res = s;
      } else {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < res.length() && i < s.length(); i++) {
          final char c1 = res.charAt(i);
          if (!isSame(c1, s.charAt(i), ignoreCase)) break;
          sb.append(c1);
        }
        if (sb.length() == 0) return "";
        res = sb.toString();
      }
    }
    return res;
  }
  
  private static boolean isSame(final char c1, final char c2, final boolean ignoreCase) {
    // Lowercased forms are compared only when the raw characters differ and ignoreCase is set.
    return c1 == c2 || ignoreCase && Character.toLowerCase(c1) == Character.toLowerCase(c2);
  }
  
  /**
   * Doubles every double quote in the string.
   * 
   * escapeDoubleQuotes( "A\"BC" ) -> "A\"\"BC"
   */
  public static String escapeDoubleQuotes(final String s) {
    int p = s.indexOf('"');
    if (p == -1) return s;
    StringBuilder sb = new StringBuilder();
    int lastP = 0;
    while (p >= 0) {
      // Appending through p+1 copies the quote once, and setting lastP to p makes the next append
      // start at that same quote, copying it a second time.
      sb.append(s.substring(lastP, p + 1));
      lastP = p;
      p = s.indexOf('"', p + 1);
    }
    sb.append(s.substring(lastP));
    return sb.toString();
  }
  
  public static String removeStartAndEnd(final String s, final String c) {
		return removeStartAndEnd(s, c, c);
	}

	public static String removeStartAndEnd(final String s, final String start, final String end) {
		if (StringUtils.isEmpty(s)) return s;
		// Start and end are removed independently, each only if present, so "[x" with "[" and "]"
		// gives "x"; an empty or null s is returned as it is.
		return StringUtils.removeEnd(StringUtils.removeStart(s, start), end);
	}
  
	public static String removeStartAndEndIfBothPresent(final String s, final String c) {
		return removeStartAndEndIfBothPresent(s, c, c);
	}

	public static String removeStartAndEndIfBothPresent(final String s, final String start, final String end) {
		if (StringUtils.isEmpty(s)) return s;
		if (s.length() >= start.length() + end.length() && s.startsWith(start) && s.endsWith(end)) {
			// Both must be present, without sharing characters. "[x" stays unchanged with "[" and
			// "]", and so does a lone quote with the quote as both.
			return s.substring(start.length(), s.length() - end.length());
		}
		return s;
	}
  
  public static String unwrap(final String wrapped) {
    // Drops the first and last characters without checking them; wrapped needs length 2 or more,
    // otherwise substring throws.
    return wrapped.substring(1, wrapped.length() - 1);
  }
  
  public static int indexOfAny(final String s, final String chars) {
    return indexOfAny(s, chars, 0);
  }
  
  public static int indexOfAny(final String s, final String chars, final int fromIndex) {
    // A negative fromIndex is treated as 0, and one at or past the end gives -1.
    if (fromIndex >= s.length()) return -1;
    for (int i = Math.max(fromIndex, 0); i < s.length(); i++) {
      if (chars.indexOf(s.charAt(i)) >= 0) return i;
    }
    return -1;
  }
  
  public static int lastIndexOfAny(final String s, final String chars) {
    return lastIndexOfAny(s, chars, s.length() - 1);
  }
  
  public static int lastIndexOfAny(final String s, final String chars, final int fromIndex) {
    // fromIndex is clamped to the last index; a negative one, or an empty s, gives -1.
    for (int i = Math.min(fromIndex, s.length() - 1); i >= 0; i--) {
      if (chars.indexOf(s.charAt(i)) >= 0) return i;
    }
    return -1;
  }
  
  public static String[] splitInTwo(final String s, final String divider) {
    final int pos = s.indexOf(divider);
    if (pos < 0) return new String[] { s, "" };
    // The divider stays at the start of the second part: "a=b" with "=" gives ["a", "=b"], and
    // without the divider the result is [s, ""].
    return new String[] { s.substring(0, pos), s.substring(pos) };
  }
  
  public static String insertAt(final String s, final String insertion, final String before) {
    final String[] fragments = splitInTwo(s, before);
    // Places insertion just before the first occurrence of before, or at the end if it is absent:
    // "a=b" with "x" before "=" gives "ax=b".
    return fragments[0] + insertion + fragments[1];
  }
  
  public static String ensureEndsWith(final String s, final String suffix) {
    if (s.endsWith(suffix)) return s;
    return s + suffix;
  }
  
  public static String toHexString(final byte b) {
    // Masking with 0xff turns the signed byte into 0 to 255, so (byte) -1 prints as "ff"; %02x
    // pads to two digits, so 10 gives "0a".
    return String.format("%02x", b & 0xff);
  }
  
  public static String toHexString(final byte[] bytes) {
    final StringBuilder res = new StringBuilder(bytes.length);
    for (byte b : bytes) res.append(toHexString(b));
    return res.toString();
  }
  
  /** @param length number of bytes after offset to convert */
  public static String toHexString(final byte[] bytes, final int offset, final int length) {
    // The whole-array case goes to the simpler overload; otherwise the bytes from offset up to
    // offset+length-1 are converted, two hex digits each.
    if (offset == 0 && length == bytes.length) return toHexString(bytes);
    final StringBuilder res = new StringBuilder(length);
    final int endOffset = offset + length;
    for (int i = offset; i < endOffset; i++) res.append(toHexString(bytes[i]));
    return res.toString();
  }
  
  /** Find the first preceding character that is not whitespace.
   *  
   *  @param s string to find in
   *  @param startPos position in {@code s} where to start looking; it is not included in the search.
   *  
   *  @return position of the character found, or -1.
   */
  public static int positionOfLastNoneWhitespaceBefore(final String s, final int startPos) {
    // Starts just before startPos, so startPos 0 gives -1, and in " a  " from 4 it returns 1.
    for (int i = startPos - 1; i >= 0; i--) {
      if (Character.isWhitespace(s.charAt(i))) continue;
      return i;
    }
    return -1;
  }
  
  public static boolean hasXmlEscape(final String text) {
    // Only checks that an '&' exists somewhere and a ';' exists past index 0, not their order, so
    // "a;&" also counts.
    if (text.indexOf('&') >= 0 && text.indexOf(';') > 0) return true;
    return false;
  }
  
  private KongaStringUtils() {}
}
