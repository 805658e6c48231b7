// Stand-in for a letter-avatar drawable library (not served on Maven Central), under the name some
// screens use: the same tile as com.a.a.a.
package com.avatar.drawable;

public class LetterAvatar extends com.a.a.a {
    private static final LetterAvatar FACTORY = new LetterAvatar("", 0, 0);

    private LetterAvatar(String text, int color, int radius) {
        super(text, color, radius);
    }

    public static LetterAvatar builder() {
        return FACTORY;
    }

    public LetterAvatar build(String text, int color, int radius) {
        return new LetterAvatar(text, color, radius);
    }
}
