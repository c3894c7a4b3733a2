/*
 * Holds one mutable boolean, passed around as an object where a plain boolean can't go.
 */
package com.belronix.generic;

public class VerboseBoolean {
	public boolean bool;
}
