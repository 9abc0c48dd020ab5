// Stand-in for UpdateAppUtils' model.UpdateConfig (not served): the update dialog's settings.
package model

class UpdateConfig {
    /** 强制更新：弹窗没有取消按钮，也不能关闭 */
    var force = false

    /** 每次检查都弹窗；为 false 时本次运行只弹一次 */
    var alwaysShow = false
}
