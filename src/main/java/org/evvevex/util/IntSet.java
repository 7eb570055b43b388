package org.evvevex.util;

/**
 * A set of ints, made of one or more contiguous blocks.
 */
public interface IntSet {
	public int getMin();
	
	public int getMax();
	
	/**
	 * RangeIntSet equals any IntSet with the same bounds that answers true here.
	 */
	public boolean isContiguous();
	
	public Iterable<? extends IntSet> getBlocks();
}
