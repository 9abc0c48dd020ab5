/* Stand-in for the Doodle library (cn.hzw.doodle, not served): the kind of pen in use. */
package cn.hzw.doodle.core;

public interface IDoodlePen {
}
