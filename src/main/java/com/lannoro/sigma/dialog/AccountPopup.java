/*
 * Shows a drop-down popup that lists the session's account names, with an "all mail" entry first
 * when there is more than one account, and reports the entry that is picked. The BasePopup
 * constructor first calls createContentView, which inflates the layout into contentView. Only
 * after that does this constructor store the context and mode and run initViews, which sizes and
 * fills the list. A pick can update the saved preference and the session selection, then notifies
 * the listener and closes the popup.
 */
package com.lannoro.sigma.dialog;

import android.content.Context;
import android.support.annotation.IdRes;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.lannoro.lib.util.WindowUtils;
import com.lannoro.sigma.R;
import com.lannoro.sigma.application.CustomApplication;
import com.lannoro.sigma.helper.SettingPrefs;
import com.lannoro.sigma.mail.adapter.AccountAdapter;

import java.util.ArrayList;

public class AccountPopup extends BasePopup implements View.OnClickListener {
    private Context mContext;
    private AccountSelectListener accountListener;
    /**
     * This initializer runs after the super constructor returns, and the constructor then
     * overwrites it with the mode it was given. Mode 10 is the one that gets side margins in
     * initViews.
     */
    private int displayMode = 10;
    /**
     * Set while the super constructor runs, through createContentView. It must keep no
     * initializer, because one would reset it to null after super() returns.
     */
    private View contentView;

    public AccountPopup(Context context, int mode, AccountSelectListener listener) {
        super(context, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, 0);
        mContext = context;
        displayMode = mode;
        setAccountListener(listener);
        initViews();
    }

    final View findViewById(@IdRes int id) {
        return contentView.findViewById(id);
    }

    @Override
    protected View createContentView(Context context) {
        // Runs inside the BasePopup constructor, before mContext is assigned, so only the passed
        // context may be used here.
        contentView = LayoutInflater.from(context).inflate(R.layout.popup_window_account, null);
        return contentView;
    }

    private void initViews() {
        final String allMailLabel = mContext.getString(R.string.all_mail);
        final ArrayList<String> accountList = new ArrayList<>();
        accountList.addAll(CustomApplication.getSession().getAccountNames());
        // With one account or none, no "all mail" row is added, so each list position maps
        // straight to an account name.
        if (accountList.size() > 1) {
            accountList.add(0, allMailLabel);
        }
        ListView accountListView = (ListView) findViewById(R.id.listview_account);

        int width = WindowUtils.getScreenWidth(mContext);
        // The list takes 60% of the screen width and a third of its height. On a 1080 x 1920
        // screen that is 648 x 640 pixels.
        int takeWidth = width * 6 / 10;
        FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) accountListView.getLayoutParams();
        lParams.width = takeWidth;
        lParams.height = WindowUtils.getScreenHeight(mContext) / 3;
        if (displayMode == 10) {
            lParams.setMargins(20, 0, 10, 0);
        }
        accountListView.setLayoutParams(lParams);

        accountListView.setAdapter(new AccountAdapter(mContext, accountList, displayMode));
        accountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String accountId = accountList.get(i);
                // The "all mail" entry is reported as an empty id, which clears the selection. The
                // selection is saved only for "all mail" or an id the session knows, but the
                // listener is told either way.
                if (accountId.equals(allMailLabel)) {
                    accountId = "";
                }

                if (accountId.isEmpty() || CustomApplication.getSession().findAccount(accountId) != null) {
                    SettingPrefs.setUsedSelectMail(mContext, accountId);
                    CustomApplication.getSession().selectAccount(accountId);
                }

                if (accountListener != null) {
                    accountListener.onAccountSelected(accountId);
                }
                dismiss();
            }
        });

        // A touch that reaches the root view rather than a list row closes the popup. Returning
        // false leaves the view's normal touch handling in place.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    public void setAccountListener(AccountSelectListener listener) {
        accountListener = listener;
    }

    public interface AccountSelectListener {
        void onAccountSelected(String accountEmail);
    }
}
