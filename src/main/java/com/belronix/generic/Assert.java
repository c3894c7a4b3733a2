/*
 * Throws IllegalStateException when a condition is false and otherwise does nothing.
 */
package com.belronix.generic;

public class Assert {

	public static void isTrue(boolean condition) {
		if (!condition) {
			throw new IllegalStateException("Assertion failed");
		}
	}
}
