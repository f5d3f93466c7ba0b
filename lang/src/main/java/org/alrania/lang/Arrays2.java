/*
 * Static helpers over object arrays: mapping through Guava functions, concatenation, in-place
 * reversal, predicate searches and conversion to and from lists. The Class-taking transform is the
 * core that stringify, join and toList build on.
 */
package org.alrania.lang;

import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.Predicate;
import com.google.common.collect.Lists;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public final class Arrays2 {
  
  /**
   * The result's runtime type is always Object[], so it cannot be cast to a narrower array type;
   * the Class-taking overload creates a typed one.
   */
  public static <F> Object[] transform(final F[] array, final Function<? super F, ?> function) {
    int size = array.length;
    Object[] target = new Object[size];
    for (int i = 0; i < size; i++) target[i] = function.apply(array[i]);
    return target;
  }
  
  public static <F, T> T[] transform(final F[] array, final Class<T> clazz, final Function<? super F, ? extends T> function) {
    int size = array.length;
    @SuppressWarnings("unchecked")
    final T[] target = (T[]) Array.newInstance(clazz, size);
    for (int i = 0; i < size; i++) target[i] = function.apply(array[i]);
    return target;
  }
  
  public static <F> String[] stringify(final F[] array) {
    return transform(array, String.class, Functions.toStringFunction());
  }
  
  public static <T> String join(final T[] array, final Function<? super T, String> function, String separator){
    // Each element is mapped to a String first, then joined with separator, e.g. {1, 2, 3} with a
    // toString function and "," gives "1,2,3".
    return StringUtils.join(transform(array, String.class, function), separator);
  }
  
	public static <T> T[] append(T[] arr1, T[] arr2) {
		int len1 = arr1.length;
		int len2 = arr2.length;
		// copyOf keeps arr1's component type and pads with nulls, and arraycopy then fills the
		// tail, e.g. lengths 2 and 3 give 5 elements with arr2 at indices 2 to 4.
		T[] arr = Arrays.copyOf(arr1, len1 + len2);
		System.arraycopy(arr2, 0, arr, len1, arr2.length);
		return arr;
	}

	/**
	 * Reverses in place and returns the same array, not a copy; an odd-length array keeps its
	 * middle element where it is.
	 */
	public static <T> T[] reverse(final T[] array) {
		int i = 0;
		int j = array.length - 1;

		while (i < j) {
			final T temp = array[i];
			array[i] = array[j];
			array[j] = temp;

			i++;
			j--;
		}

		return array;
	}

  public static int sum(final int... array) {
    int ret = 0;
    for (int i = 0; i < array.length; i++) { ret += array[i]; }
    return ret;
  }
  
  public static <T> T[] toArray(final Iterable<? extends T> iterable, final Class<T> type) {
    List<T> list = Lists.newArrayList(iterable);
    return list.toArray((T[]) Array.newInstance(type, list.size()));
  }
  
  public static <T> T first(final T[] array, final Predicate<? super T> predicate) {
    return first(array, 0, predicate);
  }
  
  /**
   * Returns null when nothing matches, which is also what a matching null element returns.
   */
  public static <T> T first(final T[] array, final int start, final Predicate<? super T> predicate) {
    for (int i = start; i < array.length; i++) {
      if (predicate.apply(array[i])) return array[i];
    }
    return null;
  }
  
  public static <T> T last(final T[] array, final Predicate<? super T> predicate) {
    return last(array, array.length - 1, predicate);
  }
  
  public static <T> T last(final T[] array, final int start, final Predicate<? super T> predicate) {
    for (int i = start; i >= 0; i--) {
      if (predicate.apply(array[i])) return array[i];
    }
    return null;
  }
  
  public static <F, T> List<T> toList(final F[] array, final Class<T> clazz, final Function<? super F, ? extends T> function) {
    return Arrays.asList(transform(array, clazz, function));
  }
  
  public static <T> T[] of(final T... types) {
    return types;
  }

  private Arrays2() {}
}
