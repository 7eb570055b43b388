package org.evvevex.util;

public class Collections {
	private Collections() {
	}
	
	/**
	 * Returns a shallow copy of the array.
	 */
	public static <T> T[] copy(T[] array) {
		// The elements are shared with the original, and a null array throws NullPointerException.
		return array.clone();
	}
}
