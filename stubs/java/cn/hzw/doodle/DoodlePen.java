/* Stand-in for the Doodle library (cn.hzw.doodle, not served): BRUSH draws strokes, BITMAP selects and moves items. */
package cn.hzw.doodle;

import cn.hzw.doodle.core.IDoodlePen;

public enum DoodlePen implements IDoodlePen {
    BRUSH,
    BITMAP
}
