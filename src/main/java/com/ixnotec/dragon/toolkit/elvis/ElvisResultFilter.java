package com.ixnotec.dragon.toolkit.elvis;

/**
 * Filters the n-best list of a result; returns null when nothing is left.
 */
public interface ElvisResultFilter {
    ElvisResult applyFilter(ElvisResult result);
}
