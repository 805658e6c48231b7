/*
 * Saves a logged-in mail account and makes it usable by the rest of the app. loginAccount looks
 * the address up in MailAccountStore, copies the stored id onto the incoming object when one
 * exists, and saves it. When CustomApplication holds no session yet, this account becomes the
 * selected mail and a session is built from its address and password. A new account is added to
 * the session, event code 5 is posted with its address, and the main screen is opened.
 */
package com.lannoro.sigma.mail.remind;

import android.content.Context;
import android.text.TextUtils;

import com.lannoro.sigma.account.AccountSelector;
import com.lannoro.sigma.activity.MainActivity;
import com.lannoro.sigma.application.CustomApplication;
import com.lannoro.sigma.event.EventFilter;
import com.lannoro.sigma.helper.IntentHelper;
import com.lannoro.sigma.helper.SettingPrefs;
import com.lannoro.sigma.mail.model.MailAccountInfo;
import com.lannoro.sigma.mail.store.MailAccountStore;

import org.greenrobot.eventbus.EventBus;

/**
 *
 *
 * 作用：用户登录邮箱
 */

public class MailAccountLogin {
    /** 实例对象 */
    private static MailAccountLogin ourInstance = new MailAccountLogin();

    /**
     * 获取实例化对象
     * @return 实例化对象
     */
    public static MailAccountLogin getInstance() {
        return ourInstance;
    }

    /**
     * 作用：登录指定邮箱账户发送/接收邮件
     * @param context 上下文对象
     * @param account 邮箱账户信息
     */
    public void loginAccount(Context context,  MailAccountInfo account) {
        // 设置应用为活跃状态
        CustomApplication.getInstance().setActive(true);
        // 查询当前邮箱是否存在数据库中
        MailAccountInfo accountInfo = MailAccountStore.getInstance().queryByEmail(account.getEmail());
        // A match copies the stored id onto the incoming object, so the save below carries that
        // id. accountInfo left null marks the account as new for the addAccount step further down.
        if(accountInfo != null){
            account.setId(accountInfo.getId());
        }
        // 保存或更新当前账户属性信息
        MailAccountStore.getInstance().save(account);
        // 如果账户选择器为空，重新加载当前账户选择器，并同步到设置存储中
        if (CustomApplication.getSession() == null) {
            SettingPrefs.setUsedSelectMail(context, account.getEmail());
            String mailEmail = SettingPrefs.getMailEmail(context);
            // The default mail address preference is written only while it is still empty, so a
            // later login with another address keeps the earlier default.
            if (TextUtils.isEmpty(mailEmail)) SettingPrefs.setMailEmail(context, account.getEmail());
            CustomApplication.setSession(new AccountSelector(account.getEmail(), account.getPassword()));
        }
        SettingPrefs.setSignature(context, "OPEN", account.getEmail());
        // 设置当前账户状态信息
        if(accountInfo == null){
            // This runs after the block above, so a session exists here. An account already found
            // in the store is not added to the session again.
            CustomApplication.getSession().addAccount(account);
        }
        // 发送事件通知
        EventBus.getDefault().post(new EventFilter(5, account.getEmail()));
        // 启动主页面
        IntentHelper.openActivity(context, MainActivity.class);
    }

}
