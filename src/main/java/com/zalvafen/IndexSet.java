package com.zalvafen;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Mutable set of UIDs, handed to the engine and filled by it.
 */
public class IndexSet {
    private final TreeSet<Long> indexes = new TreeSet<>();

    public void addIndex(long index) {
        indexes.add(index);
    }

    public int count() {
        return indexes.size();
    }

    /**
     * The UIDs in ascending runs of consecutive values.
     */
    public List<Range> allRanges() {
        List<Range> ranges = new ArrayList<>();
        long left = -1, right = -1;
        for (long index : indexes) {
            if (left >= 0 && index == right + 1) {
                right = index;
                continue;
            }
            if (left >= 0) {
                ranges.add(new Range(left, right == left ? -1 : right));
            }
            left = right = index;
        }
        if (left >= 0) {
            ranges.add(new Range(left, right == left ? -1 : right));
        }
        return ranges;
    }
}
