/* Stand-in for the Doodle library (cn.hzw.doodle, not served): one item on the board, drawn in image coordinates. */
package cn.hzw.doodle.core;

import android.graphics.Canvas;

public interface IDoodleItem {

    void setSize(float size);

    float getSize();

    void draw(Canvas canvas);
}
