// Stand-in for a letter-avatar drawable library (not served on Maven Central), under the name some
// screens use: the same tile as com.a.a.a.
package com.letter.avatar;

public class LetterAvatar extends com.a.a.a {
    private static final LetterAvatar FACTORY = new LetterAvatar("", 0, 0);

    private LetterAvatar(String text, int color, int radius) {
        super(text, color, radius);
    }

    public static LetterAvatar builder() {
        return FACTORY;
    }

    public static LetterAvatar getInstance() {
        return FACTORY;
    }

    public LetterAvatar buildRoundRect(String text, int color, int radius) {
        return new LetterAvatar(text, color, radius);
    }

    public LetterAvatar build(String text, int color, int radius) {
        return new LetterAvatar(text, color, radius);
    }

    public LetterAvatar generate(String text, int color, int radius) {
        return new LetterAvatar(text, color, radius);
    }
}
