package org.evvevex.util;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.NoSuchElementException;

class RangeIntSet extends AbstractSet<Integer> implements IntSet {
	private final int min, max;
	
	RangeIntSet(int min, int max) {
		this.min = min;
		this.max = max;
	}
	
	public int getMin() {
		return min;
	}

	public int getMax() {
		return max;
	}

	public boolean contains(int i) {
		return i >= min && i <= max;
	}
	
	public boolean contains(Integer i) {
		return contains(i.intValue());
	}
	
	@Override
	public Iterator<Integer> iterator() {
		return new Iterator<Integer>() {
			// A long, so that it can step past Integer.MAX_VALUE and end the iteration.
			private long cur = min;

			@Override
			public boolean hasNext() {
				return cur <= max;
			}
			
			@Override
			public Integer next() {
				if (!hasNext())
					throw new NoSuchElementException();
				// Post-increment returns the current value before advancing.
				return (int) cur++;
			}
			
			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}
	
	@Override
	public int size() {
		// Counts every value from min to max inclusive, so 3..5 gives 3; when min is greater than
		// max the range is empty. A count past Integer.MAX_VALUE gives Integer.MAX_VALUE, as
		// Collection.size asks.
		return max < min ? 0 : (int) Math.min((long) max - min + 1, Integer.MAX_VALUE);
	}

	@Override
	public boolean isContiguous() {
		return true;
	}

	@Override
	public Iterable<? extends IntSet> getBlocks() {
		return java.util.Collections.singleton(this);
	}
	
	@Override
	public String toString() {
		if (min == max)
			return ""+min;
		else
			return String.format("%d..%d", min, max);
	}
	
	@Override
	public int hashCode() {
		// Built only from the bounds, which fits equals treating any contiguous IntSet with the
		// same min and max as equal.
		return getMin() * 23 + getMax();
	}
	
	@Override
	public boolean equals(Object o) {
		// Matches any contiguous IntSet, not only RangeIntSet, by comparing min and max.
		if (o instanceof IntSet) {
			IntSet iso = (IntSet)o;
			return iso.isContiguous() && iso.getMin() == getMin() && iso.getMax() == getMax();
		} else {
			return false;
		}
	}
}
