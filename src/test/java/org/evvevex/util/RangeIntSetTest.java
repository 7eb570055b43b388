/*
 * Checks RangeIntSet as the set of consecutive ints from min to max: membership, size and text
 * form, iteration at the top of the int range, the empty case, and equality with other IntSet
 * types.
 */
package org.evvevex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Iterator;

import org.junit.Test;

public class RangeIntSetTest {
	/**
	 * Builds a bare IntSet with fixed bounds and contiguity, so equality can be tested against a
	 * type other than RangeIntSet.
	 */
	private static IntSet intSet(final int min, final int max, final boolean contiguous) {
		return new IntSet() {
			public int getMin() {
				return min;
			}
			
			public int getMax() {
				return max;
			}
			
			public boolean isContiguous() {
				return contiguous;
			}
			
			public Iterable<? extends IntSet> getBlocks() {
				return null;
			}
		};
	}
	
	@Test
	public void holdsEachValueFromMinToMax() {
		RangeIntSet set = new RangeIntSet(3, 5);
		assertTrue(set.contains(3) && set.contains(Integer.valueOf(5)));
		assertFalse(set.contains(2) || set.contains(6));
		assertEquals(3, set.size());
		assertEquals("3..5", set.toString());
		assertEquals("4", new RangeIntSet(4, 4).toString());
	}
	
	@Test
	public void iterationEndsAtIntegerMaxValue() {
		// The last value is Integer.MAX_VALUE, so the iterator has to stop there rather than step
		// past it.
		Iterator<Integer> it = new RangeIntSet(Integer.MAX_VALUE - 1, Integer.MAX_VALUE).iterator();
		assertEquals(Integer.MAX_VALUE - 1, (int) it.next());
		assertEquals(Integer.MAX_VALUE, (int) it.next());
		assertFalse(it.hasNext());
		// The range 0..Integer.MAX_VALUE holds 2^31 values, one more than an int can count, so
		// size reports Integer.MAX_VALUE, as Collection.size does for larger collections.
		assertEquals(Integer.MAX_VALUE, new RangeIntSet(0, Integer.MAX_VALUE).size());
	}
	
	@Test
	public void rangeWithMinAboveMaxIsEmpty() {
		RangeIntSet set = new RangeIntSet(5, 3);
		assertEquals(0, set.size());
		assertEquals(0, set.toArray().length);
	}
	
	@Test
	public void equalsAnyContiguousIntSetWithTheSameBounds() {
		RangeIntSet set = new RangeIntSet(3, 5);
		assertEquals(set, intSet(3, 5, true));
		assertNotEquals(set, intSet(3, 5, false));
		assertNotEquals(set, new RangeIntSet(3, 6));
	}
}
