/*
 * Searches mail message summaries as the user types, but only once the input has been still for
 * 500 ms. Each text change stores the trimmed text in keyword and schedules a SearchTask on the
 * executor. A task whose query still equals keyword posts MSG_SEARCH to mHandler, which cancels
 * the previous subscription and calls performSearch. performSearch runs the query on an io thread
 * and refills the shared messages list on the main thread, and the adapter renders that list.
 * initData sets up mailService, emailAccounts and the adapter that the later steps rely on.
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
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.letter.avatar.LetterAvatar;
import com.lannoro.sigma.R;
import com.lannoro.sigma.activity.CustomActivity;
import com.lannoro.sigma.application.CustomApplication;
import com.lannoro.sigma.mail.model.MessageMeta;
import com.lannoro.sigma.mail.store.MessageMetaQuery;
import com.lannoro.sigma.mail.util.MailUtils;
import com.lannoro.sigma.ui.DividerItemDecoration;
import com.lannoro.sigma.util.DateUtils2;
import com.lannoro.view.recyclerview.CustomRecyclerView;
import com.lannoro.view.recyclerview.adapter.CommonViewHolder;
import com.lannoro.view.recyclerview.adapter.ListItemAdapter;
import com.lannoro.lib.util.DensityUtil;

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
 * Email  搜索
 * <p/>
 */
public class SearchMailDelayActivtiy extends CustomActivity {
    @Bind(R.id.search_mail_edittext)
    EditText editview;
    @Bind(R.id.close_tv)
    TextView close_tv;
    @Bind(R.id.search_mail_list)
    CustomRecyclerView recycleview;

    /**
     * The running search; it is cancelled before the next one starts and on destroy, so late
     * results from an older query are dropped.
     */
    private Subscription subscription;
    /**
     * Runs the delayed SearchTask instances; onDestroy shuts it down so pending tasks do not fire.
     */
    private ScheduledExecutorService executor = Executors.newScheduledThreadPool(5);
    private MessageMetaQuery mailService;
    /**
     * Latest trimmed input text, written by the watcher and compared by SearchTask on an executor
     * thread to tell whether typing has stopped.
     */
    private String keyword;
    private ListItemAdapter<MessageMeta> adapter;
    /**
     * Backing list for the adapter; performSearch clears and refills it in place, so the list
     * object handed to the adapter in initData is the one being updated.
     */
    private List<MessageMeta> messages = new ArrayList<>();

    /**
     * Account names passed to mailService.searchDelayed; filled from the session in initData.
     */
    private List<String> emailAccounts = new ArrayList<>();

    @Override
    protected void initViews() {
        setBodyLayout(R.layout.activity_search_mail, false);
    }

    @Override
    protected void initData() {
        super.initData();

        emailAccounts = CustomApplication.getSession().getAccountNames();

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

        mailService = MessageMetaQuery.getInstance();

        // Pixel sizes for the avatars: photoMargin goes to the sender avatar and photoTextSize to
        // the count badge.
        final int photoMargin = DensityUtil.dp2px(this, 3.0F);
        final int photoTextSize = DensityUtil.dp2px(this, 11.0F);

        adapter = new ListItemAdapter<MessageMeta>(this, R.layout.mail_meta_item_content, messages) {
            @Override
            public void convert(CommonViewHolder holder, int position, final MessageMeta nt) {
                holder.setText2(R.id.mail_time, DateUtils2.formatRelativeDate(nt.getReceivedDate(), SearchMailDelayActivtiy.this));
                holder.setText2(R.id.mail_title, nt.getTitle());
                holder.setText2(R.id.mail_message, nt.getNewMessage());

                ImageView msgcount = holder.getImageView(R.id.msg_count);

                // Badge choice: any unread message gives a piv_bg_4 badge; otherwise more than one
                // message gives a msg_count badge; otherwise the badge is hidden. Both badges show
                // the total message count, so 5 messages with 2 unread shows 5 in piv_bg_4, while
                // 1 message with none unread shows no badge.
                if (nt.getUnreadMessageCount() > 0) {
                    int color = ContextCompat.getColor(SearchMailDelayActivtiy.this, R.color.piv_bg_4);
                    LetterAvatar temp = LetterAvatar
                            .builder()
                            .build("" + nt.getMessageCount(), color, photoTextSize);

                    msgcount.setVisibility(View.VISIBLE);
                    msgcount.setImageDrawable(temp);
                } else if (nt.getMessageCount() > 1) {
                    int color = ContextCompat.getColor(SearchMailDelayActivtiy.this, R.color.msg_count);
                    LetterAvatar temp = LetterAvatar
                            .builder()
                            .build("" + nt.getMessageCount(), color, photoTextSize);

                    msgcount.setVisibility(View.VISIBLE);
                    msgcount.setImageDrawable(temp);
                } else {
                    // Every branch sets visibility, because a reused holder may still show a badge
                    // from an earlier row.
                    msgcount.setVisibility(View.GONE);
                }

                // The sender text is set when it is non-empty and cleared otherwise.
                if (!TextUtils.isEmpty(nt.getFrom())) {
                    holder.setText2(R.id.mail_from, nt.getFrom());
                } else {
                    holder.setText2(R.id.mail_from, "");
                }

                ImageView attachment = holder.getImageView(R.id.mail_attachment);
                if (nt.hasAttachment()){
                    attachment.setVisibility(View.VISIBLE);
                }else {
                    // INVISIBLE rather than GONE keeps the icon's space, so rows with and without
                    // attachments line up.
                    attachment.setVisibility(View.INVISIBLE);
                }

                ImageView photo = holder.getImageView(R.id.mail_avatar);
                // Avatar text is the first character of the sender, or empty when there is no
                // sender; the fill color is the resource MailUtils.getColor picks for the
                // message's stored color value.
                String userPhotoText = "";
                if (!TextUtils.isEmpty(nt.getFrom())) {
                    userPhotoText += nt.getFrom().charAt(0);
                }
                int userPhotoColor = nt.getUserPhotoColor();
                LetterAvatar userPhoto =
                        LetterAvatar
                                .builder()
                                .build(userPhotoText,
                                        ContextCompat
                                                .getColor(
                                                        SearchMailDelayActivtiy.this,
                                                        MailUtils.getColor(
                                                                userPhotoColor)),
                                        photoMargin);
                photo.setImageDrawable(userPhoto);
                photo.setVisibility(View.VISIBLE);

                View container = holder.getView(R.id.container);
                container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the tapped message's owner account, title, track id and avatar
                        // color to MailMessageActivtiy.
                        Intent it = new Intent(SearchMailDelayActivtiy.this, com.lannoro.sigma.mail.activity.MailMessageActivtiy.class);
                        it.putExtra("com.lannoro.sigma.extra.OwnerEmail", nt.getOwnerEmail());
                        it.putExtra("com.lannoro.sigma.extra.Title", nt.getTitle());
                        it.putExtra("com.lannoro.sigma.extra.TrackId", nt.getTrackId());
                        it.putExtra("com.lannoro.sigma.extra.Color", nt.getUserPhotoColor());
                        startActivity(it);
                    }
                });
            }
        };

        // No over-scroll glow; rows are stacked vertically with a divider drawable between them.
        recycleview.getRecyclerView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        recycleview.setLayoutManager(new LinearLayoutManager(this));
        recycleview.addItemDecoration(new DividerItemDecoration(this, 1, R.drawable.divider, 0));
        recycleview.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        // Teardown order: cancel the running query, stop pending debounce tasks, then drop queued
        // MSG_SEARCH messages, so no search starts or updates views after the activity is gone.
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
     * Example: typing a and then ab within 100 ms schedules a task for a at 500 ms and one for ab
     * at 600 ms. The first task sees keyword ab and does nothing; the second matches and triggers
     * one search.
     */
    private void searchDelayed(String keyword) {
        schedule(new SearchTask(keyword),
                500);
    }

    /**
     * The delay is in milliseconds. The returned future is not kept, so only shutdownNow stops
     * scheduled tasks.
     */
    private ScheduledFuture<?> schedule(Runnable runnable, long delay) {
        return executor.schedule(runnable, delay, TimeUnit.MILLISECONDS);
    }

    /**
     * The query runs on an io scheduler thread, and the result arrives on the main thread, where
     * messages and the adapter can be touched.
     */
    private void performSearch(final String str) {
        subscription = Observable
                .create(new Observable.OnSubscribe<List<MessageMeta>>() {
                    @Override
                    public void call(Subscriber<? super List<MessageMeta>> subscriber) {
                        List<MessageMeta> results = null;
                        try {

                            // Exceptions from the store go to onError and do not escape on the io
                            // thread.
                            results = mailService.searchDelayed(emailAccounts, str);
                        } catch (Exception ex) {
                            subscriber.onError(ex);
                            return;
                        }
                        subscriber.onNext(results);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<MessageMeta>>() {
                    @Override
                    public void call(List<MessageMeta> messages) {
                        // A null or empty result clears the list, so a search with no hits shows
                        // no rows.
                        SearchMailDelayActivtiy.this.messages.clear();
                        if (messages != null && messages.size() > 0) {
                            SearchMailDelayActivtiy.this.messages.addAll(messages);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }, new Action1<Throwable>() {
                    // Errors are ignored, which leaves the previous search's rows on screen.
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }

    /**
     * Debounce check run on an executor thread after the delay; it hands off to mHandler so the
     * search and the list update happen on the main thread.
     */
    class SearchTask implements Runnable {
        String query;

        public SearchTask(String query) {
            this.query = query;
        }

        @Override
        public void run() {
            // Empty input never searches, so clearing the box keeps the last results. A query that
            // no longer equals keyword belongs to older typing and is dropped.
            if (!TextUtils.isEmpty(query)) {
                if (query.equals(keyword)) {
                    mHandler.sendMessage(mHandler.obtainMessage(SearchMailDelayActivtiy.MSG_SEARCH, query));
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

            // Because of the trim, typing " ab " searches for ab.
            Editable et = editview.getText();
            keyword = et.toString().trim();

            // keyword is updated before scheduling, so any task still pending for older text will
            // no longer match.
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
                // Cancelling the previous subscription first stops a slower earlier query from
                // overwriting newer results.
                case SearchMailDelayActivtiy.MSG_SEARCH: {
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
