package com.zalvafen;

/**
 * Inclusive run of UIDs; a right bound of -1 stands for the single UID leftBound.
 */
public class Range {
    private final long leftBound;
    private final long rightBound;

    Range(long leftBound, long rightBound) {
        this.leftBound = leftBound;
        this.rightBound = rightBound;
    }

    public long leftBound() {
        return leftBound;
    }

    public long rightBound() {
        return rightBound;
    }
}
