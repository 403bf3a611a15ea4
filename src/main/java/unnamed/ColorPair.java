/*
 * Holds two RGB colours as six signed bytes. The two-argument constructor splits each 0xRRGGBB int
 * into channels, so 0xFF8000 gives red -1, green -128 and blue 0 once the casts to byte wrap
 * values above 127.
 */
package unnamed;

public final class ColorPair {

    public byte red1;
    public byte green1;
    public byte blue1;
    public byte red2;
    public byte green2;
    public byte blue2;

    public ColorPair(final int r1, final int g1, final int b1, final int r2, final int g2, final int b2) {
        this.red1 = (byte) r1;
        this.green1 = (byte) g1;
        this.blue1 = (byte) b1;
        this.red2 = (byte) r2;
        this.green2 = (byte) g2;
        this.blue2 = (byte) b2;
    }

    public ColorPair(final int first, final int second) {
        this((first & 0xFF0000) >> 16, (first & 0xFF00) >> 8, first & 0xFF, (second & 0xFF0000) >> 16, (second & 0xFF00) >> 8, second & 0xFF);
    }
}
