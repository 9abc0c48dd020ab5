/*
 * Immutable width and height pair with value equality on both dimensions and an ordering by pixel
 * area.
 */
package com.lanlavo.autograph.view.camera;

public class Size implements Comparable<Size> {
    private final int mHeight;
    private final int mWidth;

    public Size(int width, int height) {
        this.mWidth = width;
        this.mHeight = height;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        if ((obj instanceof Size)) {
            Size size = (Size) obj;
            return this.mWidth == size.mWidth && this.mHeight == size.mHeight;
        }
        return false;
    }

    public int getHeight() {
        return this.mHeight;
    }

    public int getWidth() {
        return this.mWidth;
    }

    @Override
    public int hashCode() {
        // Height is XORed with width rotated by 16 bits, so swapped dimensions such as 640x480 and
        // 480x640 usually hash differently.
        return this.mHeight ^ (this.mWidth << 16 | this.mWidth >>> 16);
    }

    @Override
    public String toString() {
        return this.mWidth + "x" + this.mHeight;
    }

    @Override
    public int compareTo(Size size) {
        // Ordering is by area only. Distinct sizes of equal area, such as 4x6 and 3x8, compare as
        // 0 even though equals returns false.
        return ((this.mWidth * this.mHeight) - (size.mWidth * size.mHeight));
    }
}
