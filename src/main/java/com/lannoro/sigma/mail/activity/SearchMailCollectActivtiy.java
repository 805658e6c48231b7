/*
 * Searches the collected mail of the accounts passed in the "account" extra as the user types.
 * Each text change stores the trimmed keyword and schedules a SearchTask 500 ms later. If the
 * keyword is unchanged when the task runs, it posts message 1 to mHandler, which cancels any
 * running search and calls searchMails. That runs searchCollected on an io thread and refills
 * searchResults on the main thread. The list adapter draws these as rows that open the mail when
 * tapped.
 */
package com.lannoro.sigma.mail.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;

import com.avatar.drawable.LetterAvatar;
import com.lannoro.lib.util.DensityUtil;
import com.lannoro.sigma.R;
import com.lannoro.sigma.activity.CustomActivity;
import com.lannoro.sigma.application.CustomApplication;
import com.lannoro.sigma.dialog.DialogUtils;
import com.lannoro.sigma.mail.store.MailMessageInfoQuery;
import com.lannoro.sigma.mail.model.MailMessageInfo;
import com.lannoro.sigma.mail.util.MailUtils;
import com.lannoro.sigma.ui.DividerItemDecoration;
import com.lannoro.sigma.util.DateUtils2;
import com.lannoro.view.recyclerview.CustomRecyclerView;
import com.lannoro.view.recyclerview.adapter.CommonViewHolder;
import com.lannoro.view.recyclerview.adapter.ListItemAdapter;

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
 * Search collected mail.
 */
public class SearchMailCollectActivtiy extends CustomActivity {

    @Bind(R.id.search_mail_edittext)
    EditText editview;
    @Bind(R.id.close_tv)
    TextView close_tv;
    @Bind(R.id.search_mail_list)
    CustomRecyclerView recycleview;

    private MailMessageInfoQuery mailQuery;
    /**
     * Runs the delayed SearchTasks; shutdownNow in onDestroy drops pending ones.
     */
    private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(5);
    /**
     * Held so that a newer search, or onDestroy, can unsubscribe the previous one.
     */
    private Subscription searchSubscription;// 搜索信件线程
    /**
     * Latest trimmed text; SearchTask, running on a pool thread, compares its own query against
     * it.
     */
    private String keyword;
    private ListItemAdapter<MailMessageInfo> collectAdapter;
    /**
     * Backing list of collectAdapter, refilled in place by showResults.
     */
    private List<MailMessageInfo> searchResults = new ArrayList<>();
    /**
     * Replaced by the "account" extra when present; otherwise it stays empty and is passed as is
     * to searchCollected.
     */
    private List<String> accountEmails = new ArrayList<>();

    @Override
    protected void initViews() {
        setBodyLayout(R.layout.activity_search_mail, false);
        if (getIntent().hasExtra("account")) {
            accountEmails = getIntent().getStringArrayListExtra("account");
        }
    }

    @Override
    protected void initData() {
        super.initData();
        // With no bound mail account a toast asks the user to bind one and the activity finishes.
        if (CustomApplication.getSession().getAccounts().size() == 0) {
            DialogUtils.showCustomToast(this, getString(R.string.bind_mail_first));
            finish();
        }
        close_tv.getPaint().setFlags(close_tv.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        close_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        editview.addTextChangedListener(textWatcher);

        mailQuery = MailMessageInfoQuery.getInstance();

        // 3 dp converted to pixels, used as the size of each letter avatar.
        final int avatarSize = DensityUtil.dp2px(this, 3.0F);
        collectAdapter = new ListItemAdapter<MailMessageInfo>(this, R.layout.activity_mail_collect_item, searchResults) {
            @Override
            public void convert(CommonViewHolder holder, int position, final MailMessageInfo mailMessageInfo) {
                holder.setText2(R.id.mail_time, DateUtils2.formatRelativeDate(mailMessageInfo.getReceivedDate(), SearchMailCollectActivtiy.this));
                holder.setText2(R.id.mail_title, mailMessageInfo.getTitle());
                holder.setText2(R.id.mail_msg, mailMessageInfo.getMessage());
                char firstLetter = mailMessageInfo.getFrom().charAt(0);
                LetterAvatar avatarRound = LetterAvatar.builder().build(firstLetter + "", ContextCompat.getColor(SearchMailCollectActivtiy.this, MailUtils.getColor(0)), avatarSize);
                holder.getImageView(R.id.mail_user_pic).setImageDrawable(avatarRound);

                // Tapping the row opens the mail by owner, title, track id and mail UID.
                holder.getView(R.id.container).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(SearchMailCollectActivtiy.this, MailMessageActivtiy.class);
                        intent.putExtra("com.lannoro.sigma.extra.OwnerEmail", mailMessageInfo.getOwnerEmail());
                        intent.putExtra("com.lannoro.sigma.extra.Title", mailMessageInfo.getTitle());
                        intent.putExtra("com.lannoro.sigma.extra.TrackId", mailMessageInfo.getTrackId());
                        intent.putExtra("com.lannoro.sigma.extra.MailUID", mailMessageInfo.getMailUid());
                        SearchMailCollectActivtiy.this.startActivity(intent);
                    }
                });
            }
        };
        recycleview.getRecyclerView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        recycleview.setLayoutManager(new LinearLayoutManager(this));
        recycleview.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, R.drawable.divider, 0));
        recycleview.setAdapter(collectAdapter);
    }

    //编辑监听
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Editable text = editview.getText();
            // keyword is set before scheduling, so only the task for the newest text passes
            // SearchTask's check.
            keyword = text.toString().trim();
            scheduleSearch(text.toString().trim());
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    protected void onDestroy() {
        // Stops the running search, drops queued SearchTasks and removes posted messages, so no
        // search starts once the activity is destroyed.
        if (searchSubscription != null) {
            searchSubscription.unsubscribe();
        }
        if (scheduler != null) {
            scheduler.shutdownNow();
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * Debounce: if "ma" and then "mai" are typed within 500 ms, the "ma" task finds keyword "mai"
     * and does nothing; only the "mai" task searches.
     */
    private void scheduleSearch(String query) {
        scheduleTask(new SearchTask(query), 500L);
    }

    private ScheduledFuture<?> scheduleTask(Runnable task, long delay) {
        return scheduler.schedule(task, delay, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    private void searchMails(final String text) {
        // Runs searchCollected on an io thread and delivers on the main thread. On an exception
        // only the error action runs.
        searchSubscription = Observable.create(new Observable.OnSubscribe<List<MailMessageInfo>>() {
            @Override
            public void call(Subscriber<? super List<MailMessageInfo>> sub) {
                List<MailMessageInfo> results = null;
                try {
                    results = mailQuery.searchCollected(accountEmails, text);
                } catch (Exception e) {
                    sub.onError(e);
                    return;
                }
                sub.onNext(results);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<MailMessageInfo>>() {
                    @Override
                    public void call(List<MailMessageInfo> results) {
                        showResults(results);
                    }

                    public void showResults(List<MailMessageInfo> result) {
                        // Clears and refills the same list the adapter holds; a null or empty
                        // result leaves it empty.
                        searchResults.clear();
                        if (result != null && result.size() > 0) {
                            searchResults.addAll(result);
                        }
                        //搜索结果发送变化
                        collectAdapter.notifyDataSetChanged();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        // A failed search leaves the current results shown.
                    }
                });
    }

    /**
     * Created along with the activity on the main thread, so its messages, and the searchMails
     * calls they trigger, run on the main looper.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 1 is the only one handled. Unsubscribing first stops an older query's
                // results from replacing a newer one's.
                case 1:
                    if (searchSubscription != null) {
                        searchSubscription.unsubscribe();
                    }

                    String keyword = (String) msg.obj;
                    searchMails(keyword);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Carries the text as it was at the keystroke. run executes on a scheduler thread and only
     * posts to mHandler.
     */
    class SearchTask implements Runnable {
        String query;

        public SearchTask(String query) {
            this.query = query;
        }

        @Override
        public void run() {
            // Empty text never searches, so clearing the box keeps the last results on screen.
            if (!TextUtils.isEmpty(query) && query.equals(keyword)) {
                Message message = mHandler.obtainMessage(1, query);
                mHandler.sendMessage(message);
            }
        }
    }
}
