/*
 * Forms plurals by appending s; a count of 0 or a negative count also takes the plural.
 */
package com.belronix.generic;

public class Grammar {

	/**
	 * Adds an "s" to the word unless count is 1, e.g. " week" with 2 gives " weeks".
	 */
	public static String pluralize(String word, int count) {
		return (count == 1) ? word : word + "s";
	}
}
