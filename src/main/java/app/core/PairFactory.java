/*
 * Static helper that wraps two objects, first then second, in an untyped Kotlin Pair.
 */
package app.core;

import kotlin.Pair;

public abstract class PairFactory 
{
	public static final Pair pairOf(Object a, Object b) {
		return new Pair(a, b);  
	}

}
