/* Stand-in for the Doodle library (cn.hzw.doodle, not served): a plain colour for pens and text. */
package cn.hzw.doodle;

public class DoodleColor {

    private final int mColor;

    /**
     * Only a plain int colour; the library's DoodleColor also takes a bitmap.
     */
    public DoodleColor(int color) {
        mColor = color;
    }

    public int getColor() {
        return mColor;
    }
}
