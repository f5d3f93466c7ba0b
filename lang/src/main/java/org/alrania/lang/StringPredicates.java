/*
 * Factories for Guava predicates that test whether a string contains a fixed substring, either
 * exactly or ignoring case; both predicates answer false for a null input.
 */
package org.alrania.lang;

import com.google.common.base.Predicate;

public final class StringPredicates {
  private StringPredicates() {}
  
  public static final Predicate<String> contains(final String searchString) {
    return new Contains(searchString);
  }
  
  public static final Predicate<String> containsIgnoreCase(final String searchString) {
    return new ContainsIgnoreCase(searchString);
  }
  
  private static final class Contains implements Predicate<String> {
    private final String searchString;
    
    public Contains(final String searchString) {
      this.searchString = searchString;
    }
    
    /**
     * An empty searchString matches every non-null input, since String.contains("") is true.
     */
    public boolean apply(final String input) {
      if (input == null) return false;
      return input.contains(searchString);
    }
    
    @Override
    public String toString() {
      return "Contains " + searchString;
    }
  }
  
  private static final class ContainsIgnoreCase implements Predicate<String> {
    private final String searchString;
    
    public ContainsIgnoreCase(final String searchString) {
      // Lowercased once here; apply lowercases each input the same way, and toString shows this
      // lowercased form.
      this.searchString = searchString.toLowerCase();
    }
    
    public boolean apply(final String input) {
      if (input == null) return false;
      return input.toLowerCase().contains(searchString);
    }
    
    @Override
    public String toString() {
      return "Contains (ignoring case) " + searchString;
    }
  }
}
