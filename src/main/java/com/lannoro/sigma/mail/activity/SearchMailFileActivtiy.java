/*
 * Searches mail attachments by file name as the user types, with the same 500 ms debounce: text
 * changes schedule a SearchTask, and a task that still matches keyword posts MSG_SEARCH to
 * mHandler. performSearch then queries MailFileStore on an io thread and refills files on the main
 * thread. The accounts to search come from the optional account intent extra. Tapping a row
 * previews or opens the local file, or sends it to a download screen when it is not on disk.
 */
package com.lannoro.sigma.mail.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.lannoro.lib.imageloader.ImageLoader2;
import com.lannoro.lib.imageloader.ImageOptions;
import com.lannoro.lib.util.NetworkUtils;
import com.lannoro.sigma.R;
import com.lannoro.sigma.activity.CustomActivity;
import com.lannoro.sigma.application.CustomApplication;
import com.lannoro.sigma.dialog.DialogUtils;
import com.lannoro.sigma.mail.model.MailFile;
import com.lannoro.sigma.mail.store.MailFileStore;
import com.lannoro.sigma.mail.util.MailUtils;
import com.lannoro.sigma.ui.DividerItemDecoration;
import com.lannoro.sigma.util.DateUtils2;
import com.lannoro.sigma.util.FileUtils;
import com.lannoro.view.recyclerview.CustomRecyclerView;
import com.lannoro.view.recyclerview.adapter.CommonViewHolder;
import com.lannoro.view.recyclerview.adapter.ListItemAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Email  文件搜索
 * <p/>
 */
public class SearchMailFileActivtiy extends CustomActivity {
    @Bind(R.id.search_mail_edittext)
    EditText editview;
    @Bind(R.id.close_tv)
    TextView close_tv;
    @Bind(R.id.search_mail_list)
    CustomRecyclerView recycleview;

    private Subscription subscription;
    private ScheduledExecutorService executor = Executors.newScheduledThreadPool(5);
    private String keyword;
    private ListItemAdapter<MailFile> adapter;
    private List<MailFile> files = new ArrayList<>();
    /**
     * Account names passed to searchByFileName; an empty list when the intent has no account
     * extra.
     */
    private ArrayList<String> accounts = new ArrayList<>();

    @Override
    protected void initViews() {
        setBodyLayout(R.layout.activity_search_mail, false);
        // Only replaced when the extra is present; otherwise the empty default is kept.
        if (getIntent().hasExtra("account")) {
            accounts = getIntent().getStringArrayListExtra("account");
        }
    }

    @Override
    protected void initData() {
        super.initData();

        //如果没有绑定Email，给出提示
        int count = CustomApplication.getSession().getAccounts().size();
        // With no bound mail account, the user is told to bind one first and the screen is closed.
        if (count == 0) {
            DialogUtils.showCustomToast(this, getString(R.string.bind_mail_first));
            finish();
        }


        // Adds the underline flag to the existing paint flags, so close_tv keeps its other text
        // styling.
        close_tv.getPaint().setFlags(close_tv.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        close_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        editview.addTextChangedListener(searchWatcher);
        adapter = new ListItemAdapter<MailFile>(this, R.layout.all_mail_file_item, files) {

            @Override
            public void convert(CommonViewHolder helper, int position, MailFile nt) {
                ImageView file_icon = helper.getImageView(R.id.mail_avatar);
                TextView file_name = (TextView) helper.getView(R.id.file_name);
                TextView file_title = (TextView) helper.getView(R.id.mail_title);

                // The title line reads the mail_come_from text, a space, then the title of the
                // mail the file came from.
                file_title.setText(getString(R.string.mail_come_from) + " " + nt.getMailTitle());
                file_title.setVisibility(View.VISIBLE);

                helper.setText2(R.id.file_time, DateUtils2.formatRelativeDate(nt.getReceivedDate(), SearchMailFileActivtiy.this));
                String filename = nt.getFileName();

                file_name.setText(filename);

                // A supported file with a local path gets a thumbnail loaded from that path,
                // falling back to chatfile_icon_img on error. Any other file gets a type icon that
                // MailUtils chooses from the file name.
                if (nt.isSupportedFile() && (!TextUtils.isEmpty(nt.getFilePath()))) {
                    imageLoader.load(
                            nt.getFilePath(),
                            file_icon,
                            ImageOptions.create()
                                    .setErrorResId(
                                            R.drawable.chatfile_icon_img)
                    );
                } else {
                    int iconread = MailUtils.getChatFileIcon(filename);
                    ImageLoader2.loadResource(SearchMailFileActivtiy.this, iconread, file_icon);
                }
            }
        };

        //单击打开文件
        adapter.setItemClickListener(new ListItemAdapter.ItemClickListener() {
            @Override
            public void onItemClick(CommonViewHolder holder, int position) {
                // The position indexes files directly, since the adapter was built over this same
                // list.
                MailFile file = files.get(position);

                // A null path is treated the same as a file missing from disk.
                File to = file.getFilePath() != null ? new File(file.getFilePath()) : null;
                if (to != null && to.exists()) {
                    // Supported files open in the image preview; other files are opened through
                    // FileUtils with the local file.
                    if (file.isSupportedFile()) {
                        //图片预览
                        Intent it = new Intent(SearchMailFileActivtiy.this, PreviewMailImageActivity.class);
                        it.putExtra("com.lannoro.sigma.extra.MESSAGE_MAIL_FILE", file);
                        startActivity(it);
                    } else {
                        FileUtils.openFile(SearchMailFileActivtiy.this, to, file.getFilePath());
                    }
                } else {
                    // When the file is not on disk, it goes to the download screen with index -1,
                    // but only if a network is available; offline, the tap does nothing.
                    if (NetworkUtils.isNetworkAvailable(SearchMailFileActivtiy.this)) {
                        Intent it = new Intent(SearchMailFileActivtiy.this, DownloadOrPreviewFileActivity.class);
                        it.putExtra("com.lannoro.sigma.extra.MESSAGE_MAIL_FILE", file);
                        it.putExtra("com.lannoro.sigma.extra.MESSAGE_MAIL_INDEX", -1);
                        startActivity(it);
                    }
                }
            }
        });

        recycleview.getRecyclerView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        recycleview.setLayoutManager(new LinearLayoutManager(this));
        recycleview.addItemDecoration(new DividerItemDecoration(this, 1, R.drawable.divider, 0));
        recycleview.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        // Same teardown order as the message search: cancel the query, stop pending tasks, then
        // drop queued messages.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        if (executor != null) {
            executor.shutdownNow();
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * Each keystroke schedules one task; only a task whose text is still current when it runs 500
     * ms later triggers a search.
     */
    private void searchDelayed(String keyword) {
        schedule(new SearchTask(keyword),
                500);
    }

    private ScheduledFuture<?> schedule(Runnable runnable, long delay) {
        return executor.schedule(runnable, delay, TimeUnit.MILLISECONDS);
    }

    private void performSearch(final String str) {
        subscription = Observable
                .create(new Observable.OnSubscribe<List<MailFile>>() {
                    @Override
                    public void call(Subscriber<? super List<MailFile>> subscriber) {
                        List<MailFile> results = null;
                        try {
                            // Store errors are routed to onError, whose handler below ignores
                            // them.
                            results = MailFileStore.getInstance().searchByFileName(accounts, str);
                        } catch (Exception ex) {
                            subscriber.onError(ex);
                            return;
                        }
                        subscriber.onNext(results);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<MailFile>>() {
                    @Override
                    public void call(List<MailFile> mailFiles) {
                        // A null or empty result clears the list, so a name with no matching files
                        // shows no rows.
                        SearchMailFileActivtiy.this.files.clear();
                        if (mailFiles != null && mailFiles.size() > 0) {
                            SearchMailFileActivtiy.this.files.addAll(mailFiles);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failed search keeps the current rows.
                    }
                });
    }

    /**
     * Runs on an executor thread and hands off to mHandler, so the search starts and the list
     * updates on the main thread.
     */
    class SearchTask implements Runnable {
        String query;

        public SearchTask(String query) {
            this.query = query;
        }

        @Override
        public void run() {
            // Example: typing r and then re quickly; the r task sees keyword re and is dropped,
            // while the re task matches. Empty input never searches, so the last results stay
            // shown.
            if (!TextUtils.isEmpty(query)) {
                if (query.equals(keyword)) {
                    mHandler.sendMessage(mHandler.obtainMessage(SearchMailFileActivtiy.MSG_SEARCH, query));
                }
            }
        }
    }

    //输入框
    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            Editable et = editview.getText();
            // keyword is set before scheduling, so any task still pending for older text will no
            // longer match.
            keyword = et.toString().trim();

            searchDelayed(et.toString().trim());
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @SuppressWarnings("all")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Cancelling the previous subscription first keeps an older, slower query from
                // replacing newer results.
                case SearchMailFileActivtiy.MSG_SEARCH: {
                    if (subscription != null) {
                        subscription.unsubscribe();
                    }
                    performSearch((String) msg.obj);
                }
                break;
                default:
                    break;
            }
        }
    };
    /**
     * The what code of the debounced search message that SearchTask sends.
     */
    static final int MSG_SEARCH = 1;
}
