/*
 * Shows the signed-in user's profile and membership state, and lets them change their password,
 * open the membership screen, log out or delete the account. init registers a launcher for the
 * membership screen, then fills both sections from UserManager's current user. When that screen
 * returns RESULT_OK, only the membership section is refreshed. Deletion runs from a confirm dialog
 * to a loading dialog and a POST request, then to one of two companion callbacks. Both close the
 * loader; they then either log out and finish, or show a retry tip.
 */
package com.lanlavo.autograph.loginAndVip.ui

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.lanlavo.autograph.R
import com.lanlavo.autograph.base.BaseActivity
import com.lanlavo.autograph.loginAndVip.model.AdConfigModel
import com.lanlavo.autograph.loginAndVip.model.User

import app.account.MembershipNames
import app.account.UserManager
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider
import autodispose2.autoDispose
import dispatch.net.request.Http

import kotlinx.android.synthetic.main.activity_user.*

class UserActivity : BaseActivity() {

    // Set in init; the null-safe launch means a click before registration does nothing.
    private var vipCenterLauncher: ActivityResultLauncher<Intent>? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_user
    }

    override fun init() {
        topBar.setTitle("个人中心")
        topBar.addLeftBackImageButton().setOnClickListener { onBackClick(this) }
        vipCenterLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result.resultCode == RESULT_OK) {
                    refreshVipInfo()
                }
            }
        refreshUserInfo()
        refreshVipInfo()
    }

    // Matches the clicked view by identity against four layout views; any other view is ignored.
    fun userBtnClick(view: View) {
        if (view === changePassword) {
            startActivity(Intent(this, ChangePasswordActivity::class.java))
        } else if (view === continueVip) {
            vipCenterLauncher?.launch(Intent(this, VipCenterActivity::class.java))
        } else if (view === loginOut) {
            // Logs out through UserManager without any request from this screen, then closes it.
            UserManager.getInstance().logout()
            Toast.makeText(this, "退出登录成功", Toast.LENGTH_SHORT).show()
            finish()
        } else if (view === delAccount) {
            showDeleteAccountDialog()
        }
    }

    private fun refreshVipInfo() {
        val user: User = UserManager.getInstance().getUser()
        // Member status comes from UserManager.isVip, not from the user's fields.
        if (UserManager.getInstance().isVip) {
            continueVip.visibility = View.GONE
            vipState.text = "已开通会员"
            vipType.text = MembershipNames.getMembershipName(user.vipType)
            // vipType "0" counts as non-expiring, so a fixed label replaces the day count and the
            // day row keeps its current visibility. An empty vipDay hides the row rather than
            // showing a blank.
            if ("0" == user.vipType) {
                vipAvailableDays.text = "长期"
            } else if (TextUtils.isEmpty(user.vipDay)) {
                limitDayLayout.visibility = View.GONE
            } else {
                limitDayLayout.visibility = View.VISIBLE
                vipAvailableDays.text = user.vipDay
            }
        } else {
            // The renewal button shows only here; limitDayLayout is not changed for non-members.
            continueVip.visibility = View.VISIBLE
            vipState.text = "未开通会员"
            vipType.text = "普通用户"
            vipAvailableDays.text = "0"
        }
    }

    private fun refreshUserInfo() {
        val user: User = UserManager.getInstance().getUser()
        // Only loginType "1" shows the username and offers a password change; every other type
        // shows the nickname.
        if ("1" == user.loginType) {
            username.text = user.username
            nick.text = user.username
            changePassword.visibility = View.VISIBLE
        } else {
            username.text = user.nickName
            nick.text = user.nickName
            changePassword.visibility = View.GONE
        }
    }

    private fun deleteAccount() {
        showDefaultLoadingDialog()
        // Sends the current user's username and password and reads the reply as AdConfigModel, of
        // which only code is checked. autoDispose disposes the subscription with the activity's
        // lifecycle.
        val request: Http = Http.post("api/delAccount")
        request.addParam("username", UserManager.getInstance().getUser().username)
        request.addParam("appid", "YOUR_APP_ID")
        request.addParam("password", UserManager.getInstance().getUser().password)
        request.asClass(AdConfigModel::class.java)
            .autoDispose(AndroidLifecycleScopeProvider.from(this))
            .subscribe({ adConfigModel: AdConfigModel ->
                onDeleteAccountSucceeded(
                    this,
                    adConfigModel
                )
            }) { error: Throwable ->
                onDeleteAccountFailed(
                    this,
                    error
                )
            }
    }

    private fun showDeleteAccountDialog() {
        // Deletion starts only from the second action, and only after the dialog is dismissed.
        QMUIDialog.MessageDialogBuilder(mContext)
            .setMessage("1.注销账号不是退出登录，注销后不可恢复。\n2.当您选择注销账号时，您的所有私有数据包括会员权益、将被不可恢复\n3.因您注销账号造成的会员权益损失，由用户个人承担。")
            .addAction(
                "取消"
            ) { dialog, _ ->
                dialog.dismiss()
            }
            .addAction("注销") { dialog, _ ->
                dialog.dismiss()
                deleteAccount()
            }
            .show()
    }

    companion object {
        private fun onBackClick(activity: UserActivity) {
            activity.finish()
        }

        private fun onDeleteAccountSucceeded(
            activity: UserActivity,
            adConfigModel: AdConfigModel
        ) {
            activity.dismissLoadingDialog()
            // Only code 200 logs out and finishes; any other code keeps the session and shows a
            // retry tip.
            if (adConfigModel.code == 200) {
                UserManager.getInstance().logout()
                Toast.makeText(activity, "注销成功", Toast.LENGTH_SHORT).show()
                activity.finish()
            } else {
                activity.showNoticeTip(activity.topBar, "注销失败，请重试")
            }
        }

        /**
         * Network or parse errors end the same way as a non-200 reply.
         */
        private fun onDeleteAccountFailed(activity: UserActivity, error: Throwable) {
            activity.dismissLoadingDialog()
            activity.showNoticeTip(activity.topBar, "注销失败，请重试")
        }
    }
}
