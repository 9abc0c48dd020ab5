/* Stand-in for the Doodle library (cn.hzw.doodle, not served): the doodle board that items draw on and refresh. */
package cn.hzw.doodle.core;

import cn.hzw.doodle.DoodleColor;

public interface IDoodle {

    float getSize();

    DoodleColor getColor();

    void refresh();
}
