/*
 * Shows the mail settings screen: the list of bound mail accounts with an add-account footer, and
 * rows for reminders, delayed and scheduled sending, language, attachment download network,
 * contact, about, cache clearing and update checking. The ViewBinder fills the view fields, and
 * bindButterKnife then routes clicks through the single onClick switch and fills the language and
 * download labels from SettingPrefs. initData starts a background count of the mail cache folder
 * size, and the clear-cache action runs that count again after deleting files. Event bus messages
 * refresh the account list or close the screen. The update flow runs the checker, the dialog, the
 * storage permission and the download service in that order.
 */
package com.lannoro.sigma.mail.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;

import com.lannoro.frame.activity.ActivityConfig;
import com.lannoro.frame.activity.ActivityStack;
import com.lannoro.lib.request.HttpManager;
import com.lannoro.lib.util.DensityUtil;
import com.lannoro.lib.util.DeviceInfo;
import com.lannoro.lib.util.NetworkUtils;
import com.lannoro.lib.util.PermissionUtils;
import com.lannoro.sigma.R;
import com.lannoro.sigma.activity.CustomActivity;
import com.lannoro.sigma.activity.WebViewActivity;
import com.lannoro.sigma.application.CustomApplication;
import com.lannoro.sigma.dialog.DialogUtils;
import com.lannoro.sigma.event.EventFilter;
import com.lannoro.sigma.helper.IntentHelper;
import com.lannoro.sigma.helper.SettingPrefs;
import com.lannoro.sigma.mail.model.MailAccountInfo;
import com.lannoro.sigma.mail.model.MailContactInfo;
import com.lannoro.sigma.mail.model.MailFile;
import com.lannoro.sigma.mail.store.MailContactStore;
import com.lannoro.sigma.mail.store.MailFileStore;
import com.lannoro.sigma.mail.util.MailUtils;
import com.lannoro.sigma.service.AppDownloadService;
import com.lannoro.sigma.upgrade.UpgradeChecker;
import com.lannoro.sigma.upgrade.UpgradeListener;
import com.lannoro.view.adapter.CommonAdapter;
import com.lannoro.view.adapter.ViewHolder;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Title:邮件的设置
 */
public class MailSettingActivity extends CustomActivity implements View.OnClickListener {

    @Bind(R.id.bind_mail_view)
    ListView mRecyclerView;
    @Bind(R.id.mail_remind)
    LinearLayout mailRemind;
    @Bind(R.id.language_layout)
    LinearLayout languageLayout;
    @Bind(R.id.schedule_item)
    LinearLayout scheduleItem;
    @Bind(R.id.load_file_layout)
    LinearLayout loadFileLayout;
    @Bind(R.id.contact_us)
    LinearLayout contactUs;
    @Bind(R.id.about_us)
    LinearLayout aboutUs;
    @Bind(R.id.clean_layout)
    LinearLayout cleanLayout;
    @Bind(R.id.mail_language_tv)
    TextView mailLanguageTv;
    @Bind(R.id.load_file_type)
    TextView loadFileType;
    @Bind(R.id.version)
    TextView version;
    @Bind(R.id.cache_size)
    TextView cache_size;
    @Bind(R.id.delay_item)
    LinearLayout delayItem;
    @Bind(R.id.app_version)
    LinearLayout appVersion;

    //账号列表展示适配器
    private CommonAdapter<MailAccountInfo> accountAdapter;
    /**
     * The adapter holds this same list instance, so refreshAccountList clears and refills it in
     * place instead of assigning a new list.
     */
    private List<MailAccountInfo> accountList = new ArrayList<>();
    /**
     * Set in initData. The clear-cache action uses it on an io thread to find and update the
     * stored MailFile records.
     */
    private MailFileStore mailManager;
    //计算邮件缓存大小
    private Subscription cacheSizeSubscription;

    /**
     * Hold the chosen version name and URL between the dialog click and a permission result that
     * may arrive later.
     */
    private String apkVersionName;
    private String apkDownloadUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Enabling the event bus here is what routes EventFilter posts to onEventMainThread.
        ActivityConfig config = ActivityConfig.create().setEventBusEnabled(true);
        super.initActivity(savedInstanceState, config);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventFilter event) {
        if (event != null) {
            // Types 24 and 34 reload the account rows from the session. Type 38 closes the screen,
            // which also posts type 49 through the overridden finish. Other types are ignored.
            switch (event.getEventTypes()) {
                case 24:
                case 34:
                    refreshAccountList();
                    break;
                case 38:
                    finish();
                    break;
            }
        }
    }

    @Override
    protected void initViews() {
        setBodyLayout(R.layout.activity_mail_setting, true);
        toolbar.setMainTitle(getString(R.string.mail_setting));
        toolbar.setMainTitleLeftDrawable(R.drawable.nav_icon_cancel);
    }

    @Override
    protected void bindButterKnife() {
        // The @Bind fields are used immediately below, so the super call that binds them must come
        // first.
        super.bindButterKnife();
        setupAccountList();
        mailRemind.setOnClickListener(this);
        delayItem.setOnClickListener(this);
        scheduleItem.setOnClickListener(this);
        languageLayout.setOnClickListener(this);
        loadFileLayout.setOnClickListener(this);
        contactUs.setOnClickListener(this);
        aboutUs.setOnClickListener(this);
        cleanLayout.setOnClickListener(this);
        appVersion.setOnClickListener(this);
        //设置语言显示
        String languageSettingId = SettingPrefs.getUsedSelectLanguage(this);
        String languageString = getString(R.string.main_simplified);
        // Stored ids are zh_CN, zh_TW and en_GB, as written by the language dialog. An empty or
        // unknown id shows Simplified Chinese; zh_CN, for example, falls through to the last
        // branch.
        if (TextUtils.isEmpty(languageSettingId)) {
            languageString = getString(R.string.main_simplified);
        } else {
            if (languageSettingId.equals("en_GB")) {
                languageString = getString(R.string.main_english);
            } else if (languageSettingId.equals("zh_TW")) {
                languageString = getString(R.string.main_traditional);
            } else {
                languageString = getString(R.string.main_simplified);
            }
        }
        mailLanguageTv.setText(languageString);
        //设置选择自动下载网络类型
        String downloadSettingId = SettingPrefs.getUsedSelectDownload(this);
        String downloadSettingString = getString(R.string.all_network);
        // Stored values are the ALL, ONLY and NO constants. Empty or unknown values display as all
        // networks, which matches the first dialog choice.
        if (TextUtils.isEmpty(downloadSettingId)) {
            downloadSettingString = getString(R.string.all_network);
        } else {
            if (ALL.equals(downloadSettingId)) {
                downloadSettingString = getString(R.string.all_network);
            } else if (ONLY.equals(downloadSettingId)) {
                downloadSettingString = getString(R.string.only_wifi);
            } else if (NO.equals(downloadSettingId)) {
                downloadSettingString = getString(R.string.not_load);
            } else {
                downloadSettingString = getString(R.string.all_network);
            }
        }
        loadFileType.setText(downloadSettingString);
        //设置app版本号
        version.setText(String.format(getString(R.string.version), DeviceInfo.getVersion(this)));
    }

    @Override
    protected void initData() {
        super.initData();
        // mailManager must be set before any clear-cache run, because that run reads it from a
        // background thread.
        mailManager = MailFileStore.getInstance();
        //计算并设置邮件缓存大小
        refreshCacheSize();
    }

    /**
     * These values are saved by the download dialog and compared when the label is rebuilt.
     * Changing them makes choices already stored fall back to the all-network label.
     */
    private static final String ALL = "ALL";
    private static final String ONLY = "ONLY";
    private static final String NO = "NO";

    /**
     * 初始化展示对应的邮箱列表
     */
    private void setupAccountList() {
        accountAdapter = new CommonAdapter<MailAccountInfo>(MailSettingActivity.this, R.layout.bind_mail_account_item, accountList) {
            // Computed once per adapter: 3 dp converted to pixels for the avatar corner radius.
            int radius = DensityUtil.dp2px(MailSettingActivity.this, 3.0F);

            @Override
            public void convert(ViewHolder holder, int position, final MailAccountInfo account) {

                holder.setText(R.id.mail_name, account.getUserName());
                // Read on every row bind. The badge appears only on the row whose email equals
                // this stored address, and on no row when the stored address is empty.
                String accountEmail = SettingPrefs.getMailEmail(MailSettingActivity.this);

                if (!TextUtils.isEmpty(accountEmail)) {
                    if (account.getEmail().equals(accountEmail)) {
                        holder.setVisibility(R.id.main_account, View.VISIBLE);
                    } else {
                        holder.setVisibility(R.id.main_account, View.GONE);
                    }
                } else {
                    holder.setVisibility(R.id.main_account, View.GONE);
                }

                holder.setText(R.id.mail_acount, account.getEmail());
                ImageView avatar = holder.getImageView(R.id.mail_avatar);

                // The avatar text is the first character of the first part returned by
                // parseNameAndEmail. An account with an empty email gets an empty string.
                String str = "";
                if (!TextUtils.isEmpty(account.getEmail())) {
                    str += MailUtils.parseNameAndEmail(account.getEmail())[0].charAt(0);
                }
                // The colour index comes from the stored contact for this account, or is 0 when
                // there is none. MailUtils.getColor turns it into a colour resource.
                int colorPosition = getAvatarColorIndex(account.getEmail());
                Drawable textDrawable = com.a.a.a.bw().a(str,
                        ContextCompat.getColor(MailSettingActivity.this, MailUtils.getColor(colorPosition)),
                        radius);
                avatar.setImageDrawable(textDrawable);
                avatar.setVisibility(View.VISIBLE);

                //点击进入邮件账号管理
                holder.getView(R.id.container).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MailSettingActivity.this, MailAccountSettingActivity.class);
                        // The account screen receives only the account email, which identifies the
                        // account.
                        intent.putExtra("com.lannoro.sigma.extra.OwnerEmail", account.getEmail());
                        startActivity(intent);
                        overridePendingTransition(R.anim.activity_open, 0);
                    }
                });

            }
        };

        // Inflated with no parent and added as a list footer, so the add-account row stays below
        // all accounts.
        View term_footer_view = LayoutInflater.from(this).inflate(R.layout.add_mail_view, null);
        // Added before setAdapter, since ListView before API 19 accepts footers only in that
        // order.
        mRecyclerView.addFooterView(term_footer_view);
        mRecyclerView.setAdapter(accountAdapter);
        //添加邮件账号
        term_footer_view.findViewById(R.id.add_mail_layout).setOnClickListener(this);
        // Fills the list at once; later changes arrive through the event bus.
        refreshAccountList();
    }

    /**
     * 加载头像颜色
     */
    public int getAvatarColorIndex(String account) {
        // The account address is passed as both owner and contact email, so this finds the user's
        // own contact entry. Its stored photo colour is used when present, otherwise index 0.
        List<MailContactInfo> list = MailContactStore.getInstance().queryByOwnerAndEmail(account, account);
        if (list != null && list.size() > 0) {
            return list.get(0).getUserPhotoColor();
        }
        return 0;
    }

    /**
     * 刷新邮件账号管理列表
     */
    private void refreshAccountList() {
        // With no session the list is left as it was, for example empty on first load.
        if (CustomApplication.getSession() != null) {
            accountList.clear();
            accountList.addAll(CustomApplication.getSession().getAccounts());
            accountAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //延迟发送
            case R.id.delay_item:
                // The delay and schedule rows open the same screen. The REPLY extra is false here
                // and true for schedule_item.
                Intent intent = new Intent(this, SelectDelayTimeActivity.class);
                intent.putExtra("REPLY", false);
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, 0);
                break;
            //新邮件提醒
            case R.id.mail_remind:
                IntentHelper.openActivity(this, NewMailRemindActivity.class);
                overridePendingTransition(R.anim.right_in, 0);
                break;
            //语言选择
            case R.id.language_layout:
                AlertDialog.Builder builder = new AlertDialog.Builder(MailSettingActivity.this);
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setTitle(R.string.clip_title);
                // The item order fixes the which index below: 0 is Simplified, 1 is Traditional, 2
                // is English.
                String[] logoItems = new String[]{getString(R.string.main_simplified), getString(R.string.main_traditional), getString(R.string.main_english)};
                // 把数组传递给适配器
                builder.setItems(logoItems, new DialogInterface.OnClickListener() {  // 添加一些选项列表
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Each choice stores the locale id read back in bindButterKnife and posts
                        // event 40; only the Simplified choice passes its id as payload.
                        // recreate() then rebuilds the activity, so its views are inflated again.
                        switch (which) {
                            case 0:
                                mailLanguageTv.setText(getString(R.string.main_simplified));
                                SettingPrefs.setUsedSelectLanguage(MailSettingActivity.this, "zh_CN");
                                //更新
                                post(new EventFilter(40, "zh_CN"));
                                recreate();
                                break;
                            case 1:
                                SettingPrefs.setUsedSelectLanguage(MailSettingActivity.this, "zh_TW");
                                mailLanguageTv.setText(getString(R.string.main_traditional));
                                post(new EventFilter(40, null));
                                recreate();
                                break;
                            case 2:
                                SettingPrefs.setUsedSelectLanguage(MailSettingActivity.this, "en_GB");
                                mailLanguageTv.setText(getString(R.string.main_english));
                                post(new EventFilter(40, null));
                                recreate();
                                break;
                        }
                    }
                });
                builder.setCancelable(true);  // 设置是否可以通过点击Back键取消
                builder.create().show();
                break;
            //选择自动下载
            case R.id.load_file_layout:
                AlertDialog.Builder builder1 = new AlertDialog.Builder(MailSettingActivity.this);
                builder1.setIcon(R.mipmap.ic_launcher);
                builder1.setTitle(R.string.clip_title);
                // Order matters: which values 0, 1 and 2 store ALL, ONLY and NO respectively.
                String[] loadFileItems = new String[]{getString(R.string.all_network), getString(R.string.only_wifi), getString(R.string.not_load)};
                // 把数组传递给适配器
                builder1.setItems(loadFileItems, new DialogInterface.OnClickListener() {  // 添加一些选项列表
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the preference and the label change here; nothing is reloaded.
                        switch (which) {
                            case 0:
                                loadFileType.setText(getString(R.string.all_network));
                                //在一切网络下下载
                                SettingPrefs.setUsedSelectDownload(MailSettingActivity.this, ALL);
                                break;
                            case 1:
                                SettingPrefs.setUsedSelectDownload(MailSettingActivity.this, ONLY);
                                loadFileType.setText(getString(R.string.only_wifi));
                                break;
                            case 2:
                                SettingPrefs.setUsedSelectDownload(MailSettingActivity.this, NO);
                                loadFileType.setText(getString(R.string.not_load));
                                break;
                        }
                    }
                });
                builder1.setCancelable(true);  // 设置是否可以通过点击Back键取消
                builder1.create().show();
                break;
            case R.id.schedule_item:
                Intent scheduleIntent = new Intent(this, SelectDelayTimeActivity.class);
                scheduleIntent.putExtra("REPLY", true);
                startActivity(scheduleIntent);
                overridePendingTransition(R.anim.right_in, 0);
                break;
            //联系我们
            case R.id.contact_us:
                Intent contactIntent = new Intent(this, NewMailActivity.class);
                // Opens the compose screen addressed to the company mail string resource, with the
                // contact_us extra set to true.
                contactIntent.putExtra("com.lannoro.sigma.extra.Account", getString(R.string.company_mail));
                contactIntent.putExtra("contact_us", true);
                startActivity(contactIntent);
                overridePendingTransition(R.anim.activity_open, 0);
                break;
            //关于我们
            case R.id.about_us:
                Intent about = new Intent(this, WebViewActivity.class);
                about.putExtra("com.lannoro.sigma.extra.WebTitle", getString(R.string.about_us));
                // The page follows the stored language: zh_CN and zh_TW get their own pages, while
                // en_GB, an empty value or any other value gets the English page.
                String language = SettingPrefs.getUsedSelectLanguage(this);
                if ("zh_CN".equals(language)) {
                    about.putExtra("com.lannoro.sigma.extra.WebUrl", "http://www.mailapp.example/zh_cn/about.html");
                } else if ("zh_TW".equals(language)) {
                    about.putExtra("com.lannoro.sigma.extra.WebUrl", "http://www.mailapp.example/zh_tw/about.html");
                } else {
                    about.putExtra("com.lannoro.sigma.extra.WebUrl", "http://www.mailapp.example/en/about.html");
                }
                about.putExtra("com.lannoro.sigma.extra.WebContent", "");
                startActivity(about);
                break;
            case R.id.app_version:
                // The update check runs only when a network is available; otherwise a toast is
                // shown and nothing is requested.
                if (NetworkUtils.isNetworkAvailable(mContext)) {
                    checkForUpdate();
                } else {
                    DialogUtils.showCustomToast(mContext, getString(R.string.message_network_error));
                }
                break;
            //清除邮件缓存
            case R.id.clean_layout:
                // The confirm button starts the clear: the loading view is shown, the work runs on
                // an io thread, and the result comes back on the main thread.
                DialogUtils.showAlertDialog(this, getString(R.string.clean_mail_cache), getString(R.string.clean_mail), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showLoading();
                        // A copy is taken on the main thread, so the background loop reads a fixed
                        // snapshot while refreshAccountList may refill accountList.
                        final List<MailAccountInfo> accounts = new ArrayList<>(accountList);
                        Observable.create(new Observable.OnSubscribe<Boolean>() {
                            @Override
                            public void call(final Subscriber<? super Boolean> subscriber) {
                                //删除已下载的邮件文件
                                ArrayList<String> accountEmails = new ArrayList<>();
                                for (MailAccountInfo account : accounts) {
                                    accountEmails.add(account.getEmail());
                                }
                                // For every account, each stored MailFile has its file on disk
                                // deleted and its path blanked. All records are then saved in one
                                // updateAll, so none keeps pointing at a deleted file.
                                List<MailFile> mailFiles = mailManager.queryByOwners(accountEmails);
                                if (mailFiles != null && mailFiles.size() > 0) {
                                    for (MailFile fileName : mailFiles) {
                                        File file = new File(fileName.getFilePath());
                                        if (file.exists()) {
                                            file.delete();
                                        }
                                        fileName.setFilePath("");
                                    }
                                    mailManager.updateAll(mailFiles);
                                }
                                //清除邮件缓存
                                File file = new File(Environment.getExternalStorageDirectory(), "Sigma/mailFile");
                                deleteRecursively(file);
                                // The stream emits a single true. handleDeleteResult hides the
                                // loading view, and onError hides it if the work throws.
                                subscriber.onNext(true);
                            }
                        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                                subscribe(new Subscriber<Boolean>() {

                                    @Override
                                    public void onCompleted() {
                                        hideLoading();
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        e.printStackTrace();
                                        hideLoading();
                                    }

                                    @Override
                                    public void onNext(Boolean aBoolean) {
                                        handleDeleteResult(aBoolean);
                                    }

                                    private void handleDeleteResult(Boolean integer) {
                                        // Posts event 8, confirms with a toast and recounts the
                                        // cache, so the label shows the new size.
                                        post(new EventFilter(8, null));
                                        DialogUtils.showCustomToast(MailSettingActivity.this, getString(R.string.finish));
                                        refreshCacheSize();
                                        hideLoading();
                                    }
                                });
                    }
                });
                break;
            case R.id.add_mail_layout:
                IntentHelper.openActivity(this, MailTypeListActivity.class);
                overridePendingTransition(R.anim.activity_open, 0);
                break;
            default:

                break;
        }
    }

    /**
     * 计算并设置缓存的数据
     */
    private void refreshCacheSize() {
        // The folder walk runs on an io thread. The subscription is kept so onDestroy can stop a
        // late label update.
        cacheSizeSubscription = Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                double size = calculateFileSize(new File(Environment.getExternalStorageDirectory(), "Sigma/mailFile"));
                // BigDecimal.valueOf goes through Double.toString, so an empty folder yields
                // "0.0", which updateCacheText shows as 0 MB.
                subscriber.onNext(BigDecimal.valueOf(size).toPlainString());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        updateCacheText(s);
                    }

                    private void updateCacheText(String size) {
                        if (size != null && !size.equals("0.0")) {
                            // Long values are cut to four characters, so 2.3456789 becomes 2.34
                            // MB; shorter ones such as 1.5 are shown whole.
                            if (size.length() >= 5) {
                                cache_size.setText(size.substring(0, 4) + " MB");
                            } else {
                                cache_size.setText(size + " MB");
                            }
                        } else {
                            cache_size.setText("0 MB");
                        }
                    }
                });
    }

    /**
     * 计算邮件缓存大小
     */
    private double calculateFileSize(File dir) {
        // Sums sizes in megabytes. Directories add up their children recursively, and plain files
        // contribute length / 1024 / 1024, so 3145728 bytes gives 3.0. Files named journal are
        // left out, and a missing path or an unlistable directory counts as 0.
        double size = 0;
        if (!dir.exists()) {
            return 0;
        }
        if (dir.isDirectory()) {
            File[] listFiles = dir.listFiles();
            if (listFiles == null) {
                return 0;
            }
            for (File f : listFiles) {
                size += calculateFileSize(f);
            }
        } else {
            if (!dir.getName().equals("journal")) {//是文件
                size = dir.length() / 1024.0 / 1024.0;
            }
        }
        return size;
    }

    /**
     * 不能递归删除file的情况下递归删除
     *
     * @param file 需要删除的目录
     */
    private void deleteRecursively(File file) {
        // Deletes the files inside the tree and recurses into subdirectories, but leaves the
        // directories themselves in place. A missing path does nothing.
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (File child : files) {
                    if (!child.isDirectory()) {
                        if (child.exists()) {
                            child.delete();
                        }
                    } else {
                        deleteRecursively(child);
                    }
                }
            } else {
                if (!file.getName().equals("journal")) {
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * 检查新版本
     */
    private void checkForUpdate() {
        // The request is tagged with LOG_TAG, which onDestroy passes to HttpManager.cancel.
        // onStart and onFinish show and hide the loading view, and errors are dropped silently.
        UpgradeChecker.getInstance().checkUpgrade(mContext, true, LOG_TAG, new UpgradeListener() {
            @Override
            public void onStart() {
                MailSettingActivity.this.showLoading();
            }

            @Override
            public void onFinish() {
                MailSettingActivity.this.hideLoading();
            }

            @Override
            public void onError(Throwable e) {
                //do nothing
            }

            @Override
            public void onUpgradeAvailable(final boolean hasNewVersion,
                                           final boolean forceUpgrade,
                                           final String versionName,
                                           String content,
                                           final String downloadUrl,
                                           boolean isLauncher) {
                // A forced upgrade shows the dialog even when hasNewVersion is false. The
                // isLauncher flag is not used.
                if (hasNewVersion || forceUpgrade) {
                    showUpgradeDialog(forceUpgrade, versionName, content, downloadUrl);
                } else {
                    // Shown when the check finds nothing to install.
                    MailSettingActivity.this.showToastRes(R.string.no_update);
                }
            }
        });
    }

    /**
     * 弹出升级提示框
     *
     * @param forceUpdate 是否强制升级
     */
    private void showUpgradeDialog(final boolean forceUpdate, final String versionName, String content, final String downloadUrl) {
        // An empty message falls back to a default text chosen by whether the upgrade is forced.
        if (TextUtils.isEmpty(content)) {
            content = getString(forceUpdate ? R.string.app_upgrade_forced_message : R.string.app_upgrade_message);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialogStyle);
        builder.setMessage(content);
        // The dialog cannot be dismissed by back or outside taps, so the user has to pick a
        // button.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.app_upgrade_click, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The version name and URL are kept in fields so that a retry from
                // onRequestPermissionsResult can still download after the permission prompt.
                apkVersionName = versionName;
                apkDownloadUrl = downloadUrl;
                downloadUpgrade();
            }
        });
        // For a forced upgrade the negative button reads leave and exits the whole app through
        // ActivityStack; otherwise it only closes the dialog.
        builder.setNegativeButton(forceUpdate ? R.string.leave : R.string.app_upgrade_later, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (forceUpdate) {
                    ActivityStack.exitApp();
                }
            }
        });
        builder.show();
    }

    /**
     * 下载新版本
     */
    private void downloadUpgrade() {
        // The download service starts only when checkAndRequest returns true. Request code 111111
        // ties a pending permission prompt to onRequestPermissionsResult.
        if (PermissionUtils.checkAndRequest(this, 111111,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            AppDownloadService.launch(mContext, apkVersionName, apkDownloadUrl);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Retries the download with the saved version and URL only when the code matches and every
        // permission was granted; a denial ends the flow.
        if (111111 == requestCode &&
                PermissionUtils.allGranted(grantResults)) {
            downloadUpgrade();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops a pending cache-size result from reaching views after destruction, then cancels
        // any update request tagged with LOG_TAG.
        if (cacheSizeSubscription != null) {
            cacheSizeSubscription.unsubscribe();
        }
        HttpManager.getInstance().cancel(LOG_TAG);
        super.onDestroy();
    }

    //退出当前Activity
    @Override
    public void finish() {
        // Every way of closing the screen, including event 38, posts event 49 and plays the close
        // animation instead of the default one.
        super.finish();
        post(new EventFilter(49, null));
        overridePendingTransition(0, R.anim.activity_close);
    }
}
