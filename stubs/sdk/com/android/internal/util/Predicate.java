// Stand-in for com.android.internal.util.Predicate: the framework carried it up to Android 8.1, ACRA 4.9.2 reads
// /proc/self/cmdline through it (ACRA.init), and the SDK 35 host here no longer has it.
package com.android.internal.util;

public interface Predicate<T> {
	boolean apply(T t);
}
