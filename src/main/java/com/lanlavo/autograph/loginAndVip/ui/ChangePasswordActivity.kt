/*
 * A password-change screen with a back button, three password fields and a submit control. A
 * single click handler compares the clicked view with each control. The eye buttons switch their
 * own field between masked and plain text. The submit control runs validation first, and only then
 * calls changePassword. That method sends MD5 hashes of the old and new passwords with the current
 * username. On success it saves the returned user with the new hash and closes the screen. A
 * loading dialog opens before the request and is dismissed in both the success and the error
 * callback.
 */
package com.lanlavo.autograph.loginAndVip.ui

import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.Toast
import app.account.HashUtils
import app.account.UserManager
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider
import autodispose2.autoDispose
import dispatch.net.request.Http
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.lanlavo.autograph.R
import com.lanlavo.autograph.base.BaseActivity
import com.lanlavo.autograph.loginAndVip.model.ApiModel

class ChangePasswordActivity:BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_change_password
    }

    override fun init() {

        // The left image button added to the top bar closes the screen through finish().
        findViewById<QMUITopBarLayout>(R.id.topBar)
                .addLeftImageButton(R.drawable.back, R.id.back)
                .setOnClickListener { finish() }
        // An alpha of 0 makes the top bar's background fully transparent.
        findViewById<QMUITopBarLayout>(R.id.topBar)
                .setBackgroundAlpha(0)

    }

    fun changePasswordBtnClick(v:View){
        // Views are matched by identity. The button login_password_op drives login_password, op1
        // drives login_password1 and op2 drives login_password2.
        if (v==findViewById<QMUIAlphaImageButton>(R.id.login_password_op)){
            // The selected state records visibility: selected means plain text with the closed-eye
            // icon, unselected means masked text with the open-eye icon.
            findViewById<QMUIAlphaImageButton>(R.id.login_password_op).isSelected = !findViewById<QMUIAlphaImageButton>(R.id.login_password_op).isSelected
            if (findViewById<QMUIAlphaImageButton>(R.id.login_password_op).isSelected){
                findViewById<QMUIAlphaImageButton>(R.id.login_password_op).setImageResource(R.drawable.eye_close)
                findViewById<EditText>(R.id.login_password).transformationMethod= HideReturnsTransformationMethod.getInstance()

            }else{
                findViewById<QMUIAlphaImageButton>(R.id.login_password_op).setImageResource(R.drawable.eye_open)
                findViewById<EditText>(R.id.login_password).transformationMethod= PasswordTransformationMethod.getInstance()
            }
            // This puts the caret after the last character, so typing continues at the end once
            // the transformation method has changed.
            findViewById<EditText>(R.id.login_password).setSelection(findViewById<EditText>(R.id.login_password).length())
        }
        else if (v==findViewById<QMUIAlphaImageButton>(R.id.login_password_op1)){
            findViewById<QMUIAlphaImageButton>(R.id.login_password_op1).isSelected = !findViewById<QMUIAlphaImageButton>(R.id.login_password_op1).isSelected
            if (findViewById<QMUIAlphaImageButton>(R.id.login_password_op1).isSelected){
                findViewById<QMUIAlphaImageButton>(R.id.login_password_op1).setImageResource(R.drawable.eye_close)
                findViewById<EditText>(R.id.login_password1).transformationMethod= HideReturnsTransformationMethod.getInstance()

            }else{
                findViewById<QMUIAlphaImageButton>(R.id.login_password_op1).setImageResource(R.drawable.eye_open)
                findViewById<EditText>(R.id.login_password1).transformationMethod= PasswordTransformationMethod.getInstance()
            }
            findViewById<EditText>(R.id.login_password1).setSelection(findViewById<EditText>(R.id.login_password1).length())
        }
        else if (v==findViewById<QMUIAlphaImageButton>(R.id.login_password_op2)){
            findViewById<QMUIAlphaImageButton>(R.id.login_password_op2).isSelected = !findViewById<QMUIAlphaImageButton>(R.id.login_password_op2).isSelected
            if (findViewById<QMUIAlphaImageButton>(R.id.login_password_op2).isSelected){
                findViewById<QMUIAlphaImageButton>(R.id.login_password_op2).setImageResource(R.drawable.eye_close)
                findViewById<EditText>(R.id.login_password2).transformationMethod= HideReturnsTransformationMethod.getInstance()

            }else{
                findViewById<QMUIAlphaImageButton>(R.id.login_password_op2).setImageResource(R.drawable.eye_open)
                findViewById<EditText>(R.id.login_password2).transformationMethod= PasswordTransformationMethod.getInstance()
            }
            findViewById<EditText>(R.id.login_password2).setSelection(findViewById<EditText>(R.id.login_password2).length())
        }
        else if (v==findViewById<QMUIAlphaTextView>(R.id.change)){
            // The change control only starts validation; the request is sent only if every check
            // passes.
            checkAndChangePassword()
        }


    }

    /**
     * The checks run in order: the current password is present, the new password is present, the
     * new password is at least 6 characters, and the confirmation matches it. The first check that
     * fails shows a tip on the top bar and stops. For example, a new password of "abc12" is 5
     * characters long, so it is rejected even when the confirmation matches.
     */
    fun checkAndChangePassword() {
        var oldPassword=findViewById<EditText>(R.id.login_password).text.toString()
        if (oldPassword.isEmpty()) showNoticeTip(findViewById<QMUITopBarLayout>(R.id.topBar), "请输入当前密码")
        else{
            val newPassword=findViewById<EditText>(R.id.login_password1).text.toString()
            if (newPassword.isEmpty()) showNoticeTip(findViewById<QMUITopBarLayout>(R.id.topBar),"请输入新密码")
            else if (newPassword.length < 6) showNoticeTip(findViewById<QMUITopBarLayout>(R.id.topBar),"新密码的长度不能少于6个字符")
            else{
                val confirmPassword=findViewById<EditText>(R.id.login_password2).text.toString()
                if (newPassword != confirmPassword) {
                    showNoticeTip(findViewById<QMUITopBarLayout>(R.id.topBar), "密码不一致")
                }
                else{
                    //调用修改密码接口
                    changePassword(oldPassword,newPassword)
                }
            }
        }
    }

    fun changePassword(oldPassword: String, newPassword: String) {
        showLoadingDialog("请稍后...")
        // The hash is kept because it is both sent to the server and written into the saved user
        // when the change succeeds.
        val newPasswordMd5=HashUtils.md5(newPassword)
        // Both passwords are sent as MD5 hashes, never as plain text. autoDispose ties the
        // subscription to this activity's lifecycle.
        Http.post("api/updatePswOnNew")
            .addParam("appid", "YOUR_APP_ID")
            .addParam("username", UserManager.getInstance().getUser().username)
            .addParam("oldPsw", HashUtils.md5(oldPassword))
            .addParam("newPsw", newPasswordMd5)
            .asClass(ApiModel::class.java)
            .autoDispose(AndroidLifecycleScopeProvider.from(this))
            .subscribe({ apiModel ->
                dismissLoadingDialog()
                // Only code 200 counts as success. Any other code shows the server's msg, or a
                // generic network retry tip when msg is empty.
                if (apiModel.code == 200) {
                    Toast.makeText(this, "密码修改成功", Toast.LENGTH_SHORT).show()
                    val user = apiModel.obj
                    // The returned user's password is overwritten with the locally computed new
                    // hash before it is saved, so the stored user always carries that hash.
                    user.password=newPasswordMd5
                    UserManager.getInstance().saveUser(user)
                    finish()
                } else {
                    if (TextUtils.isEmpty(apiModel.msg)) {
                        showNoticeTip(findViewById<QMUITopBarLayout>(R.id.topBar), "网络异常，请重试！")
                    } else {
                        showNoticeTip(findViewById<QMUITopBarLayout>(R.id.topBar), apiModel.msg)
                    }
                }
            }, { t ->
                dismissLoadingDialog()
                // The error callback covers request or parsing failures, as opposed to non-200
                // replies. It dismisses the dialog and then shows a fixed failure tip.
                showNoticeTip(findViewById<QMUITopBarLayout>(R.id.topBar), "密码修改失败")
            })
    }


}
