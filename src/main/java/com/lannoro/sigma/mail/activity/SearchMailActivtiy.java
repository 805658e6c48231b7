/*
 * Runs a search-as-you-type screen whose results are mails, contacts or attachments. Each text
 * change stores the trimmed keyword and schedules a SearchTask on a thread pool 500 ms later. If
 * the keyword is unchanged by then, the task posts message 1 to mHandler, which cancels any
 * running search and calls searchMails. That calls MailSearcher on an io thread and hands the list
 * to the main thread, where searchResults is refilled and the adapter redrawn. Tapping a result
 * opens a mail, a contact chat or an attachment by its type, and onDestroy stops the subscription,
 * the scheduler and pending handler messages.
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
import android.widget.TextView;

import butterknife.Bind;

import com.lannoro.frame.activity.BaseActivity;
import com.lannoro.sigma.R;
import com.lannoro.sigma.activity.CustomActivity;
import com.lannoro.sigma.application.CustomApplication;
import com.lannoro.sigma.dialog.DialogUtils;
import com.lannoro.sigma.mail.adapter.SearchResultAdapter;
import com.lannoro.sigma.mail.remind.MailSearcher;
import com.lannoro.sigma.mail.store.MailContactStore;
import com.lannoro.sigma.mail.store.MailMessageInfoQuery;
import com.lannoro.sigma.mail.store.MessageMetaQuery;
import com.lannoro.sigma.mail.model.MailFile;
import com.lannoro.sigma.mail.model.SearchMailInfo;
import com.lannoro.sigma.ui.BlankItemDecoration;
import com.lannoro.sigma.ui.DividerItemDecoration;
import com.lannoro.sigma.util.FileUtils;
import com.lannoro.view.recyclerview.CustomRecyclerView;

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
import rx.schedulers.Schedulers;

public class SearchMailActivtiy extends CustomActivity {

    /**
     * Created in initData, and receives message 1 carrying a keyword that survived the 500 ms
     * wait.
     */
    private Handler mHandler;
    @Bind(R.id.search_mail_edittext)
    EditText editview;
    @Bind(R.id.close_tv)
    TextView close_tv;
    @Bind(R.id.search_mail_list)
    CustomRecyclerView recycleview;

    private MessageMetaQuery settingsManager;
    private MailMessageInfoQuery mailQuery;
    private MailContactStore mailManager;
    private SearchResultAdapter searchAdapter;
    /**
     * Runs the delayed SearchTasks; shutdownNow in onDestroy drops any that are still pending.
     */
    private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(5);
    /**
     * Held so that a newer search, or onDestroy, can unsubscribe the older one before its results
     * arrive.
     */
    private Subscription searchSubscription;// 搜索信件线程

    /**
     * Latest trimmed text, written on the main thread by the watcher and compared by SearchTask on
     * a scheduler thread.
     */
    private String keyword;
    /**
     * The three include flags are passed to MailSearcher, and onTextChanged resets all of them to
     * false before each search is scheduled.
     */
    private boolean includeSubject = false;
    private boolean includeBody = false;
    private boolean includeAttachments = false;
    /**
     * Taken from the "SearchMail" extra and passed to MailSearcher; it stays false when the extra
     * is absent.
     */
    private boolean fromSearchMail = false;

    /**
     * The same list object is given to searchAdapter, so results are cleared and refilled in place
     * rather than replaced.
     */
    private List<SearchMailInfo> searchResults = new ArrayList<>();
    /**
     * Account names from the session; a contact result uses only the first of them.
     */
    private List<String> accountEmails = new ArrayList<>();

    @Override
    protected void initViews() {
        setBodyLayout(R.layout.activity_search_mail, false);
        // Without a session the screen closes before any account names are read.
        if (CustomApplication.getSession() == null) {
            finish();
            return;
        }
        accountEmails = CustomApplication.getSession().getAccountNames();

        if (getIntent().hasExtra("SearchMail")) {
            fromSearchMail = getIntent().getBooleanExtra("SearchMail", false);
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

        mHandler = new BaseActivity.ActivityHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Message 1 is the only one handled. Unsubscribing first means an older,
                    // slower query cannot overwrite the results of the newer one.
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

        // ORs in the underline flag so the close text keeps its other paint flags.
        close_tv.getPaint().setFlags(close_tv.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        close_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        editview.addTextChangedListener(textWatcher);

        settingsManager = MessageMetaQuery.getInstance();
        mailQuery = MailMessageInfoQuery.getInstance();
        mailManager = MailContactStore.getInstance();

        // Besides the shared list, the adapter gets the contact store and image loader, and
        // onTextChanged keeps its keyword in step with the typed text.
        searchAdapter = new SearchResultAdapter(this, searchResults, mailManager, imageLoader);
        recycleview.getRecyclerView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        recycleview.addItemDecoration(new BlankItemDecoration());
        recycleview.setLayoutManager(new LinearLayoutManager(this));
        recycleview.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, R.drawable.divider, 0));
        recycleview.setAdapter(searchAdapter);

        searchAdapter.setClickListener(new SearchResultAdapter.OnResultClickListener() {
            @Override
            public void onResultClick(SearchMailInfo searchInfo, int position) {
                // 0.邮件 1.联系人 2.附件
                if (searchResults.get(position).getType() == 0) {
                    // Mail result: opens the message using the owner, title, track id and photo
                    // color from its meta.
                    Intent intent = new Intent(SearchMailActivtiy.this, MailMessageActivtiy.class);
                    intent.putExtra("com.lannoro.sigma.extra.OwnerEmail", searchInfo.getMessageMeta().getOwnerEmail());
                    intent.putExtra("com.lannoro.sigma.extra.Title", searchInfo.getMessageMeta().getTitle());
                    intent.putExtra("com.lannoro.sigma.extra.TrackId", searchInfo.getMessageMeta().getTrackId());
                    intent.putExtra("com.lannoro.sigma.extra.Color", searchInfo.getMessageMeta().getUserPhotoColor());
                    startActivity(intent);
                } else if (searchResults.get(position).getType() == 1) {
                    Intent intent = new Intent(SearchMailActivtiy.this, ChatMailActivity.class);
                    // The chat gets a list holding only the first account email, or an empty list
                    // when there is no account.
                    ArrayList<String> emails = new ArrayList<>();
                    if (accountEmails != null && accountEmails.size() > 0) {
                        emails.add(accountEmails.get(0));
                    }
                    intent.putExtra("com.lannoro.sigma.extra.OwnerEmail", emails);
                    intent.putExtra("com.lannoro.sigma.extra.Account", searchInfo.getMailContactInfo().getEmail());
                    startActivity(intent);
                } else if (searchResults.get(position).getType() == 2) {
                    MailFile mailFile = searchResults.get(position).getMailFile();
                    // Attachment result: a file already on disk is previewed in the app when
                    // supported, or else handed to FileUtils. A missing file goes to the download
                    // screen with index -1.
                    File file = new File(mailFile.getFilePath());
                    if (file.exists()) {
                        if (mailFile.isSupportedFile()) {
                            Intent previewIntent = new Intent(SearchMailActivtiy.this, PreviewMailImageActivity.class);
                            previewIntent.putExtra("com.lannoro.sigma.extra.MESSAGE_MAIL_FILE", mailFile);
                            startActivity(previewIntent);
                        } else {
                            FileUtils.openFile(SearchMailActivtiy.this, file, mailFile.getFilePath());
                        }
                    } else {
                        Intent intent = new Intent(SearchMailActivtiy.this, DownloadOrPreviewFileActivity.class);
                        intent.putExtra("com.lannoro.sigma.extra.MESSAGE_MAIL_FILE", mailFile);
                        intent.putExtra("com.lannoro.sigma.extra.MESSAGE_MAIL_INDEX", -1);
                        startActivity(intent);
                    }
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        // Each step stops work that could touch this activity after it is gone: the running
        // search, queued SearchTasks, and a message 1 already posted.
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
     * Debounce: every keystroke schedules its own task, and only a task whose query still matches
     * keyword when it runs goes on. Example: typing "ab" then "abc" within 500 ms makes the "ab"
     * task find keyword "abc" and do nothing.
     */
    private void scheduleSearch(String query) {
        scheduleTask(new SearchTask(query), 500L);
    }

    private ScheduledFuture<?> scheduleTask(Runnable task, long delay) {
        return scheduler.schedule(task, delay, TimeUnit.MILLISECONDS);
    }

    /**
     * Builds an Observable that runs MailSearcher on an io thread and delivers the list on the
     * main thread. An exception goes to onError, which only prints it, so the old results stay
     * shown.
     */
    private void searchMails(final String text) {
        searchSubscription = Observable.create(new Observable.OnSubscribe<List<SearchMailInfo>>() {
            // A field of this OnSubscribe, overwritten each time call runs.
            List<SearchMailInfo> results = new ArrayList<>();

            @Override
            public void call(Subscriber<? super List<SearchMailInfo>> sub) {
                try {
                    results = MailSearcher.getInstance().search(text, fromSearchMail, mailQuery, accountEmails, settingsManager, includeSubject, includeBody, mailManager, includeAttachments);
                } catch (Exception e) {
                    sub.onError(e);
                    return;
                }
                sub.onNext(results);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<SearchMailInfo>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(List<SearchMailInfo> results) {
                        showResults(results);
                    }

                    // Clears and then adds in place because the adapter holds this same list; a
                    // null or empty result leaves the list empty.
                    public void showResults(List<SearchMailInfo> result) {
                        searchResults.clear();
                        if (result != null && result.size() > 0) {
                            searchResults.addAll(result);
                        }
                        //搜索结果发送变化
                        searchAdapter.notifyDataSetChanged();
                    }
                });
    }

    //编辑监听
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the whole field rather than s. keyword is updated before scheduling, so
            // SearchTask compares against the newest text.
            Editable text = editview.getText();
            includeSubject = false;
            includeBody = false;
            includeAttachments = false;
            keyword = text.toString().trim();
            searchAdapter.setKeyword(keyword);
            scheduleSearch(text.toString().trim());
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Carries the text as it was at the keystroke. run executes on a scheduler thread and only
     * posts to mHandler, so searchMails starts on the main thread.
     */
    class SearchTask implements Runnable {
        String query;

        public SearchTask(String query) {
            this.query = query;
        }

        @Override
        public void run() {
            // Empty queries never search, so clearing the box leaves the last results on screen.
            if (!TextUtils.isEmpty(query) && query.equals(keyword)) {
                Message message = mHandler.obtainMessage(1, query);
                mHandler.sendMessage(message);
            }
        }
    }


}
