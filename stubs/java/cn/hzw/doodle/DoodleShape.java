/* Stand-in for the Doodle library (cn.hzw.doodle, not served): strokes are drawn by hand only. */
package cn.hzw.doodle;

public enum DoodleShape {
    HAND_WRITE
}
