/* Stand-in for the Doodle library (cn.hzw.doodle, not served): an item that can be selected and moved. */
package cn.hzw.doodle.core;

import android.graphics.PointF;
import android.graphics.RectF;

public interface IDoodleSelectableItem extends IDoodleItem {

    void setSelected(boolean selected);

    boolean isSelected();

    /** 条目在图片坐标中的范围 */
    RectF getBounds();

    boolean contains(float x, float y);

    /** 左上角位置（图片坐标） */
    void setLocation(float x, float y);

    PointF getLocation();
}
