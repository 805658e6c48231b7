/*
 * Runs the main mail screen: a navigation drawer holding the selected account's header, a
 * topic/mailbox tab pair and the account's folder list, next to a container showing either a
 * MailFragment for all mail or a MailBoxFragment for one folder. The overrides build the screen:
 * initViews sets the layout, bindButterKnife wires toolbar, folder list, header and first fragment
 * and starts sync, and initData drops leftover fragments and the notification. EventFilter events
 * from the bus funnel into refreshAccountHeader, refreshMailBoxes, setEditMode and the fragment
 * switchers. The session from CustomApplication is the shared state read throughout, while
 * editMode and the drawer state decide what the toolbar and back key do.
 */
package com.lannoro.sigma.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.lannoro.frame.activity.ActivityConfig;
import com.lannoro.frame.activity.ActivityStack;
import com.lannoro.lib.request.HttpManager;
import com.lannoro.lib.util.PermissionUtils;
import com.lannoro.lib.util.WindowUtils;
import com.lannoro.sigma.R;
import com.lannoro.sigma.application.CustomApplication;
import com.lannoro.sigma.dialog.AccountPopup;
import com.lannoro.sigma.dialog.DialogUtils;
import com.lannoro.sigma.event.EventFilter;
import com.lannoro.sigma.helper.IntentHelper;
import com.lannoro.sigma.helper.SettingPrefs;
import com.lannoro.sigma.mail.activity.AllMailFileActivity;
import com.lannoro.sigma.mail.activity.MailCollectActivity;
import com.lannoro.sigma.mail.activity.MailContactsActivity;
import com.lannoro.sigma.mail.activity.MailDelayActivity;
import com.lannoro.sigma.mail.activity.MailMessageActivtiy;
import com.lannoro.sigma.mail.activity.MailSettingActivity;
import com.lannoro.sigma.mail.activity.MailTypeListActivity;
import com.lannoro.sigma.mail.activity.NewMailActivity;
import com.lannoro.sigma.mail.activity.RecycleMailActivity;
import com.lannoro.sigma.mail.adapter.MailBoxAdapter;
import com.lannoro.sigma.mail.fragment.MailBoxFragment;
import com.lannoro.sigma.mail.fragment.MailFragment;
import com.lannoro.sigma.mail.intentservice.EmailService;
import com.lannoro.sigma.mail.model.MailAccountInfo;
import com.lannoro.sigma.mail.model.MailBoxInfo;
import com.lannoro.sigma.mail.model.MailFolderInfo;
import com.lannoro.sigma.mail.model.MessageMeta;
import com.lannoro.sigma.mail.store.MailFolderStore;
import com.lannoro.sigma.mail.util.MailNotifier;
import com.lannoro.sigma.ui.CustomToolbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Uses mContext, toolbar, LOG_TAG, post and showToastRes from CustomActivity. lastBackPressTime
 * holds the time of the last back press that showed the exit tip, editMode is changed only through
 * setEditMode, and skipServiceStop is set only by openMailTypeList.
 */
public class MainActivity extends CustomActivity {
    // 防止意外返回值, 首页连连按
    private long lastBackPressTime;

    // 欢迎页面
    private View guideView;
    // 用于跳转退出时处理
    private boolean skipServiceStop = false;

    /**
     * 编辑模式
     */
    private boolean editMode = false;
    @Bind(R.id.line)
    View line;

    /**
     * Locked closed during edit mode; its START drawer is the one showDrawer and closeDrawerIfOpen
     * act on.
     */
    @Bind(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;
    @Bind(R.id.left_drawer)
    LinearLayout mLeftDrawer;
    /**
     * Hidden while edit mode is on and shown again when it ends.
     */
    @Bind(R.id.btn_new_email)
    View newMailButton;


    // ===============account header===============
    @Bind(R.id.text_username)
    TextView usernameTextView;
    /**
     * Visible only when the session has more than one account; its image shows the pressed arrow
     * while the account popup is open.
     */
    @Bind(R.id.icon_account_dropdown)
    ImageView accountDropDownView;
    /**
     * Also the anchor the account popup drops below.
     */
    @Bind(R.id.text_mail)
    TextView emailTextView;
    // ===============end account header===============

    // ===============tab===============
    @Bind(R.id.tab_mode_layout)
    View modeTabLayout;
    /**
     * switchTopicMode swaps the text and background colours of topicButton and mailBoxButton to
     * mark the active tab.
     */
    @Bind(R.id.btn_topic)
    FancyButton topicButton;
    /**
     * Hidden by updateAccountMode when no account is selected, leaving only the topic tab.
     */
    @Bind(R.id.btn_emailbox)
    FancyButton mailBoxButton;
    // ===============end tab===============

    @Bind(R.id.layout_topic)
    View topiclayout;
    @Bind(R.id.listview_mail_box)
    ListView mailBoxListView;
    /**
     * Created in initMailBoxList; refreshMailBoxes replaces its items and switchTopicMode reads
     * its selected folder, so both need it set first.
     */
    private MailBoxAdapter mailBoxAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Asks the base setup to enable EventBus, which onEventMainThread needs in order to
        // receive EventFilter posts.
        super.initActivity(savedInstanceState, ActivityConfig.create()
                .setEventBusEnabled(true));
    }

    @Override
    protected void initViews() {
        setBodyLayout(R.layout.activity_main, false);
        WindowUtils.setStatusBarColorRes(this, R.color.transparent);
    }

    /**
     * Leaves the main screen for account setup, used when event 34 finds no session: stops the
     * mail service, clears the remembered mail, opens MailTypeListActivity and finishes this
     * activity.
     */
    private void openMailTypeList() {
        EmailService.stopService(mContext);
        // Set before finish() so onDestroy skips EmailService.exitApp, because the service was just
        // shut down above.
        skipServiceStop = true;
        SettingPrefs.setUsedSelectMail(mContext, "");
        IntentHelper.openActivity(mContext, MailTypeListActivity.class);
        overridePendingTransition(R.anim.activity_open, 0);
        showDrawer();
        finish();
    }

    /**
     * Handles every EventFilter on the main thread by its type; a null event and unknown types are
     * ignored. For types 5 and 37 the payload is cast to String or MessageMeta, so a poster using
     * another payload type makes the cast throw.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventFilter eventFilter) {
        if (eventFilter != null) {
            switch (eventFilter.getEventTypes()) {
                case 40:
                    // Clears the activity stack through ActivityStack and starts a new
                    // MainActivity, rebuilding the screen from scratch.
                    ActivityStack.finishAll();
                    startActivity(new Intent(mContext, MainActivity.class));
                    break;

                case 5:
                    String mail = (String) eventFilter.getPayload();
                    // An empty or null address skips bindMail, but the header is still refreshed
                    // and the drawer closed.
                    if (!TextUtils.isEmpty(mail)) {
                        EmailService.bindMail(mContext, mail);
                    }
                    refreshAccountHeader();
                    closeDrawerIfOpen();
                    break;

                case 54:
                // Both types only redraw the account header, which also reloads the folder list.
                case 56:
                    refreshAccountHeader();
                    break;

                case 57:
                case 64:
                    // Reloads only the folder list of the currently selected account.
                    refreshMailBoxes();
                    break;

                case 19:
                    // Leaves edit mode, which also posts event 18 with false.
                    setEditMode(false);
                    break;

                case 51:
                    // Types 51 and 52 hide or show the toolbar's right edit icon on request from
                    // elsewhere.
                    toolbar.setMainTitleRightVisible(View.GONE);
                    break;

                case 52:
                    toolbar.setMainTitleRightVisible(View.VISIBLE);
                    break;

                case 48:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Confirming opens MailDelayActivity with the slide-in animation; both
                            // buttons clear the notification with MailNotifier.NOTIFICATION_ID.
                            DialogUtils.showConfirmDialog(MainActivity.this, getString(R.string.delay_mail_msg), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(MainActivity.this.mContext, MailDelayActivity.class);
                                    MainActivity.this.startActivity(intent);
                                    MainActivity.this.overridePendingTransition(R.anim.right_in, 0);
                                    new MailNotifier(mContext, MailNotifier.NOTIFICATION_ID).clear();
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    new MailNotifier(mContext, MailNotifier.NOTIFICATION_ID).clear();
                                }
                            });
                        }
                    });
                    break;

                case 37:
                    final MessageMeta message = (MessageMeta) eventFilter.getPayload();
                    // The dialog appears only for a non-null MessageMeta; message is final so the
                    // listener can read it. Confirming opens that message with owner, title, track
                    // id and colour extras, while only the cancel button clears the notification.
                    if (message != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtils.showConfirmDialog(MainActivity.this, getString(R.string.delay_mail_msg), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(MainActivity.this.mContext, MailMessageActivtiy.class);
                                        intent.putExtra("com.lannoro.sigma.extra.OwnerEmail", message.getOwnerEmail());
                                        intent.putExtra("com.lannoro.sigma.extra.Title", message.getTitle());
                                        intent.putExtra("com.lannoro.sigma.extra.TrackId", message.getTrackId());
                                        intent.putExtra("com.lannoro.sigma.extra.Color", message.getUserPhotoColor());
                                        MainActivity.this.startActivity(intent);
                                        MainActivity.this.overridePendingTransition(R.anim.right_in, 0);
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        new MailNotifier(mContext, MailNotifier.NOTIFICATION_ID).clear();
                                    }
                                });
                            }
                        });
                    }
                    break;

                case 34:
                    // With no session the app returns to account setup and finishes; otherwise
                    // only the header is refreshed.
                    if (CustomApplication.getSession() == null) {
                        openMailTypeList();
                    } else {
                        refreshAccountHeader();
                    }
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    protected void bindButterKnife() {
        // super runs first because the steps below use the @Bind fields.
        super.bindButterKnife();

        showGuideIfNeeded();

        // Must precede updateMainTitle, which uses the toolbar assigned here.
        initToolbar2();

        // Must precede refreshAccountHeader, whose refreshMailBoxes call needs mailBoxAdapter.
        initMailBoxList();

        updateMainTitle(false, null);

        // applyIntentAccount may already refresh the header and show all mail; the two calls after
        // it repeat this so the screen is set even without an account extra.
        applyIntentAccount();
        refreshAccountHeader();
        showAllMailFragment();

        // Request code 1002 identifies this request's answer in the permission result callback.
        PermissionUtils.checkAndRequest(this, 1002, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
        EmailService.startSync(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent() keeps returning the intent that first started the
        // activity, and applyIntentAccount reads getIntent().
        setIntent(intent);
        applyIntentAccount();
    }

    /**
     * Switches to the account in the OwnerEmail extra only if the session knows it: the choice is
     * saved in SettingPrefs and selected in the session, then header and all-mail list are
     * redrawn. A missing, empty or unknown address changes nothing.
     */
    private void applyIntentAccount() {
        String account = getIntent().getStringExtra("com.lannoro.sigma.extra.OwnerEmail");
        if (!TextUtils.isEmpty(account)
                && CustomApplication.getSession()
                .findAccount(account) != null) {
            SettingPrefs.setUsedSelectMail(mContext, account);
            CustomApplication.getSession().selectAccount(account);
            refreshAccountHeader();
            showAllMailFragment();
        }
    }

    private void initToolbar2() {
        toolbar = (CustomToolbar) findViewById(R.id.toolbar);
        toolbar.setMainTitle("");
        toolbar.setMainTitleLeftText("  ");
        toolbar.setMainTitleLeftDrawable(R.drawable.nav_toggle);
        toolbar.setMainTitleRightDrawable(R.drawable.list_icon_edit_nor);
        toolbar.setMainTitleRightColor(Color.parseColor("#3BB9FE"));
        setSupportActionBar(toolbar);

        // The left title acts as the drawer toggle but does nothing in edit mode; the right title
        // toggles edit mode.
        toolbar.setMainTitleLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!MainActivity.this.isEditMode()) {
                    MainActivity.this.showDrawer();
                }
            }
        });

        toolbar.setMainTitleRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleEditMode();
            }
        });
    }

    private void initMailBoxList() {
        mailBoxAdapter = new MailBoxAdapter(mContext);
        // A folder tap is ignored while no account name is selected; otherwise showDrawer closes
        // the open drawer and the folder is shown.
        mailBoxAdapter.setOnMailBoxClickListener(new MailBoxAdapter.OnMailBoxClickListener() {
            @Override
            public void onMailBoxClick(MailBoxInfo mailBox, int position) {
                if (CustomApplication.getSession().getSelectedName() != null) {
                    MainActivity.this.showDrawer();
                    showMailBox(mailBox);
                }
            }
        });
        mailBoxListView.setAdapter(mailBoxAdapter);
    }

    private void refreshMailBoxes() {
        loadMailBoxes(CustomApplication.getSession().getSelectedName());
    }

    /**
     * Wraps each stored folder of owner in a MailBoxInfo and sorts by MailBoxInfo's natural order.
     * An empty or null owner yields an empty list, which still replaces the adapter items so stale
     * folders disappear.
     */
    private void loadMailBoxes(String owner) {
        List<MailBoxInfo> mailBoxList = new ArrayList<>();
        if (!TextUtils.isEmpty(owner)) {
            List<MailFolderInfo> folders = MailFolderStore.getInstance().queryByOwner(owner);
            for (MailFolderInfo folderInfo : folders) {
                mailBoxList.add(new MailBoxInfo(folderInfo));
            }
            Collections.sort(mailBoxList);
        }
        mailBoxAdapter.replaceItems(mailBoxList);
    }

    /**
     * Folder mode titles the toolbar with the folder name and hides the edit icon. Otherwise the
     * title is the selected account name, or the all-mail text when none is selected, and the icon
     * is shown; with no session the title is left as it was.
     */
    private void updateMainTitle(boolean mailBoxMode, String mailBoxName) {
        if (mailBoxMode) {
            toolbar.setMainTitle(mailBoxName);
            toolbar.setMainTitleRightVisible(View.GONE);
        } else {
            if (CustomApplication.getSession() != null) {
                String currentName = CustomApplication.getSession()
                        .getSelectedName();
                if (TextUtils.isEmpty(currentName)) {
                    currentName = getString(R.string.all_mail);
                }
                toolbar.setMainTitle(currentName);
                toolbar.setMainTitleRightVisible(View.VISIBLE);
            }
        }
    }

    private boolean isEditMode() {
        return editMode;
    }

    private void toggleEditMode() {
        setEditMode(!editMode);
    }

    /**
     * Turning edit mode on shows the selected edit icon, hides the new-mail button and locks the
     * drawer closed; turning it off restores all three. Event 18 with the new flag is posted
     * either way.
     */
    private void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (this.editMode) {
            toolbar.setMainTitleRightDrawable(R.drawable.list_icon_edit_sel);
            newMailButton.setVisibility(View.GONE);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            toolbar.setMainTitleRightDrawable(R.drawable.list_icon_edit_nor);
            newMailButton.setVisibility(View.VISIBLE);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
        post(new EventFilter(18, this.editMode));
    }

    @Override
    protected void initData() {
        // Removes every fragment the manager currently holds and clears the mail notification.
        removeAllFragments();
        new MailNotifier(mContext, MailNotifier.notificationId).clear();
    }

    /**
     * An initialized MailFragment already in the container is kept and told the account changed; a
     * null or other fragment, or an uninitialized MailFragment, is replaced by a new MailFragment.
     */
    private void showAllMailFragment() {
        updateMainTitle(false, null);

        Fragment fragment = getCurrentFragment();
        if (fragment != null && (fragment instanceof MailFragment)) {
            MailFragment mailFragment = (MailFragment) fragment;
            if (mailFragment.isInitialized()) {
                mailFragment.onChangedAccount();
                return;
            }
        }
        replaceFragment(new MailFragment());
    }

    private void showMailBox(MailBoxInfo mailBox) {
        // A null folder does nothing, which lets switchTopicMode pass the adapter's selection
        // unchecked.
        if (mailBox != null) {
            updateMainTitle(true, mailBox.getMailBoxName());

            // The displayed name 收件箱 is turned into INBOX, e.g. 收件箱 opens folder INBOX; any name
            // without it passes through unchanged.
            String folderName = mailBox.getMailBoxName().replace("收件箱", "INBOX");
            Fragment fragment = getCurrentFragment();
            // An initialized MailBoxFragment just changes folder; otherwise a new one receives the
            // name in its folder_name argument.
            if (fragment != null && (fragment instanceof MailBoxFragment)) {
                MailBoxFragment mailBoxFragment = (MailBoxFragment) fragment;
                if (mailBoxFragment.isInitialized()) {
                    mailBoxFragment.changeFolder(folderName);
                    return;
                }
            }
            fragment = new MailBoxFragment();
            Bundle args = new Bundle();
            args.putString("folder_name", folderName);
            fragment.setArguments(args);
            replaceFragment(fragment);
        }
    }

    private Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private void replaceFragment(Fragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.container, fragment);
        // commitAllowingStateLoss lets the swap go through even after the activity state has been
        // saved, such as for an event arriving while paused, at the price that the change may be
        // lost if the activity is recreated.
        transaction.commitAllowingStateLoss();
    }

    @SuppressLint("RestrictedApi")
    private void removeAllFragments() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The list may contain null entries, which are skipped; each fragment is removed in its
        // own transaction, committed with commit, which throws if state is already saved.
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null && !fragments.isEmpty()) {
            for (Fragment f : fragments) {
                if (f != null) {
                    fragmentManager.beginTransaction().remove(f).commit();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Skipped when openMailTypeList already stopped the service; pending HTTP requests tagged
        // with LOG_TAG are cancelled in both cases before super runs.
        if (!skipServiceStop) {
            EmailService.exitApp(MainActivity.this);
        }
        HttpManager.getInstance().cancel(LOG_TAG);
        super.onDestroy();
    }

    private void showGuideIfNeeded() {
        // false means the guide has not been dismissed yet. The ViewStub is inflated once and kept
        // in guideView, because a ViewStub can be inflated only once and leaves the hierarchy
        // after that.
        if (!SettingPrefs.getShowGuide(mContext)) {
            if (guideView == null) {
                guideView = ((ViewStub) findViewById(R.id.viewstub_main_guide)).inflate();
            }
            guideView.findViewById(R.id.botton_get_it).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Storing true makes later launches skip the guide.
                    SettingPrefs.setShowGuide(mContext, true);
                    guideView.setVisibility(View.GONE);
                }
            });
            ImageView imgview = (ImageView) guideView.findViewById(R.id.main_guide_imageview);
            String language = SettingPrefs.getUsedSelectLanguage(this);
            // Only an exact en_GB language gets the English image; any other or empty value uses
            // the default one.
            if (!TextUtils.isEmpty(language) && language.equals("en_GB")) {
                imgview.setImageResource(R.drawable.guide_list_en);
            } else {
                imgview.setImageResource(R.drawable.guide_list);
            }
        }
    }

    // ============ account header ============
    @OnClick(R.id.layout_account)
    public void onChangedAccount() {
        // The popup opens only with more than one account and drops below emailTextView, 20 pixels
        // down. The arrow shows its pressed image while the popup is open and reverts on dismiss;
        // picking an account just redraws the header.
        if (CustomApplication.getSession().getAccountCount() > 1) {
            accountDropDownView.setImageResource(R.drawable.menu_btn_pull_sel);
            new AccountPopup(mContext, 10
                    , new AccountPopup.AccountSelectListener() {
                @Override
                public void onAccountSelected(String newEmail) {
                    refreshAccountHeader();
                }
            }).setDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    accountDropDownView.setImageResource(R.drawable.menu_btn_pull_nor);
                }
            }).showAsDropDown(emailTextView, 0, 20);
        }
    }

    /**
     * With no selected account the header shows the all-mail label and an empty email, and the
     * mailbox tab is hidden; otherwise name and email are shown and the tab is enabled. Both paths
     * pass forTopic true, so any refresh, event-driven ones included, leaves a folder view,
     * returns to the topic tab and then reloads folders.
     */
    private void refreshAccountHeader() {
        MailAccountInfo account = CustomApplication.getSession().getSelectedAccount();

        int visibility = CustomApplication.getSession().getAccountCount() > 1
                ? View.VISIBLE : View.GONE;
        accountDropDownView.setVisibility(visibility);

        if (account == null) {
            usernameTextView.setText(R.string.all_mail);
            emailTextView.setText("");
            updateAccountMode(true, false);
        } else {
            usernameTextView.setText(account.getUserName());
            emailTextView.setText(account.getEmail());
            updateAccountMode(true, true);
        }
        refreshMailBoxes();
    }

    private void updateAccountMode(boolean forTopic, boolean mailboxEnable) {
        modeTabLayout.setBackgroundResource(mailboxEnable
                ? R.drawable.select_mode_bg : R.drawable.transparent);
        mailBoxButton.setVisibility(mailboxEnable ? View.VISIBLE : View.GONE);
        switchTopicMode(forTopic);
    }

    // ============ account header ============


    @OnClick(R.id.btn_topic)
    public void onClickTopic() {
        switchTopicMode(true);
    }

    @OnClick(R.id.btn_emailbox)
    public void onClickMailBox() {
        switchTopicMode(false);
    }

    /**
     * Topic mode shows the topic layout, gives topicButton the white background and shows all
     * mail. Mailbox mode hides the layout, swaps the colours and, when an account name is
     * selected, shows the adapter's selected folder.
     */
    private void switchTopicMode(boolean topic) {
        if (topic) {
            topiclayout.setVisibility(View.VISIBLE);
            topicButton.setTextColor(ContextCompat.getColor(mContext, R.color.mail_chat_title_textcolor));
            topicButton.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));

            mailBoxButton.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            mailBoxButton.setBackgroundColor(ContextCompat.getColor(mContext, R.color.chat_right_bg_color));

            showAllMailFragment();
        } else {
            topiclayout.setVisibility(View.GONE);
            topicButton.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            topicButton.setBackgroundColor(ContextCompat.getColor(mContext, R.color.chat_right_bg_color));

            mailBoxButton.setTextColor(ContextCompat.getColor(mContext, R.color.mail_chat_title_textcolor));
            mailBoxButton.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));

            if (CustomApplication.getSession().getSelectedName() != null) {
                showMailBox(mailBoxAdapter.getSelectedMailBox());
            }
        }
    }

    @OnClick(R.id.btn_add_mail)
    public void onClickAddMail() {
        startActivityWithOpenAnim(MailTypeListActivity.class);
    }

    @OnClick(R.id.btn_setting)
    public void onClickSetting() {
        startActivityWithOpenAnim(MailSettingActivity.class);
    }

    @OnClick(R.id.btn_new_email)
    public void onClickNewMail() {
        startActivityWithOpenAnim(NewMailActivity.class);
    }

    @OnClick(R.id.menu_mail_collect)
    public void onClickCollectMail() {
        startActivityWithSlideIn(MailCollectActivity.class);
    }

    @OnClick(R.id.menu_mail_delay)
    public void onClickDelayMail() {
        startActivityWithSlideIn(MailDelayActivity.class);
    }

    @OnClick(R.id.menu_mail_attachment)
    public void onClickAttachment() {
        startActivityWithSlideIn(AllMailFileActivity.class);
    }

    @OnClick(R.id.menu_all_mail)
    public void onClickAllMail() {
        // Only closes the drawer; the fragment in the container is not switched back to all mail.
        closeDrawerIfOpen();
    }

    @OnClick(R.id.menu_mail_contacts)
    public void onClickContacts() {
        startActivityWithSlideIn(MailContactsActivity.class);
    }

    @OnClick(R.id.menu_recycle_mail)
    public void onClickRecycle() {
        startActivityWithSlideIn(RecycleMailActivity.class);
    }

    private void startActivityWithSlideIn(Class<? extends Activity> activity) {
        startActivity(new Intent(mContext, activity));
        overridePendingTransition(R.anim.right_in, 0);
    }

    private void startActivityWithOpenAnim(Class<? extends Activity> activity) {
        startActivity(new Intent(mContext, activity));
        overridePendingTransition(R.anim.activity_open, 0);
    }

    /**
     * Toggles rather than only opening: closes the START drawer when open, otherwise opens it.
     */
    private void showDrawer() {
        if (!closeDrawerIfOpen()) {
            mDrawerLayout.openDrawer(GravityCompat.START);
        }
    }

    /**
     * Returns whether a drawer was closed, which lets the back key and showDrawer consume the
     * action.
     */
    private boolean closeDrawerIfOpen() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the drawer first, then leaves edit mode. Otherwise a press more than 2000 ms
        // after the last tip shows the tip again and is consumed, and a press within 2000 ms falls
        // through to super. Example: presses at 10000 and 11500 ms: the first finds 10000 - 0 >
        // 2000, shows the tip and records 10000; the second finds 1500, not over 2000, and goes to
        // super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (closeDrawerIfOpen()) {
                return true;
            } else if (isEditMode()) {
                setEditMode(false);
                return true;
            }
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                showToastRes(R.string.back_tip);
                lastBackPressTime = System.currentTimeMillis();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
