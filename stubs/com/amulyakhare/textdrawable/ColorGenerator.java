// Small replacement for the letter-avatar library's colour picker (not served here): the same key
// always gets the same colour of a fixed palette.
package com.amulyakhare.textdrawable;

public class ColorGenerator {
    public static final ColorGenerator MATERIAL = new ColorGenerator(new int[]{
            0xffe57373, 0xfff06292, 0xffba68c8, 0xff9575cd, 0xff7986cb, 0xff64b5f6,
            0xff4db6ac, 0xff81c784, 0xffffb74d, 0xffff8a65, 0xffa1887f, 0xff90a4ae});

    private final int[] colors;

    private ColorGenerator(int[] colors) {
        this.colors = colors;
    }

    public int getColor(Object key) {
        return colors[Math.abs(key.hashCode() % colors.length)];
    }
}
