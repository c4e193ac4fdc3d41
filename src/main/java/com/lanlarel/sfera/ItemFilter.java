/*
 * Predicate with one method that decides whether the entry at a given position passes.
 */
package com.lanlarel.sfera;

public interface ItemFilter {
	boolean test(int position);
}
