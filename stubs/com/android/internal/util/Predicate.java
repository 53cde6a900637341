/*
 * Stands in for the hidden platform interface com.android.internal.util.Predicate, which
 * android-all 35 no longer holds: a test on one value.
 */
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
