/*
 * Shows the mails that carry a delay reminder and lets the user cancel those reminders. A single
 * mail is cancelled by swiping it or from a long-press dialog, and several at once through an edit
 * mode with checkboxes. Every change reloads the list through loadDelayMails, which queries on an
 * I/O thread and hands the result to showMails on the main thread. In edit mode the in-memory
 * hasDelay flag of each listed mail doubles as its selection state, kept in step with
 * selectedMails. Only a cancellation writes the flag back through updateMeta.
 */
package com.lannoro.sigma.mail.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.letter.avatar.LetterAvatar;
import com.daimajia.swipe.SwipeLayout;
import com.lannoro.lib.util.DensityUtil;
import com.lannoro.lib.util.WindowUtils;
import com.lannoro.sigma.R;
import com.lannoro.sigma.activity.CustomActivity;
import com.lannoro.sigma.adapter.SwipeRecyclerBaseAdapter;
import com.lannoro.sigma.application.CustomApplication;
import com.lannoro.sigma.event.EventFilter;
import com.lannoro.sigma.mail.model.MessageMeta;
import com.lannoro.sigma.mail.remind.AlarmScheduler;
import com.lannoro.sigma.mail.store.MessageMetaQuery;
import com.lannoro.sigma.mail.util.MailUtils;
import com.lannoro.sigma.ui.CustomToolbar;
import com.lannoro.sigma.ui.DividerItemDecoration;
import com.lannoro.sigma.util.DateUtils2;
import com.lannoro.view.recyclerview.CustomRecyclerView;
import com.lannoro.view.recyclerview.adapter.CommonViewHolder;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MailDelayActivity extends CustomActivity {
    @Bind(R.id.line)
    View line;
    @Bind(R.id.mail_collect_view)
    CustomRecyclerView mRecyclerView;
    @Bind(R.id.search_layout)
    LinearLayout searchLayout;
    @Bind(R.id.cancel_delay)
    TextView cancelDelay;
    @Bind(R.id.select_all)
    TextView selectAll;
    @Bind(R.id.edit_mail_layout)
    RelativeLayout editMailLayout;
    @Bind(R.id.current_no_delay)
    LinearLayout currentNoDelay;

    /**
     * Renders mailList. Its convert reads editMode, so a mode change shows only once rows are
     * rebound, which the reload after each toggle triggers.
     */
    private SwipeRecyclerBaseAdapter<MessageMeta> mailAdapter;

    private LinearLayoutManager layoutManager;

    /**
     * Refilled in place by showMails and handed to the adapter. Its size is compared with
     * selectedMails to drive the select-all label.
     */
    private List<MessageMeta> mailList = new ArrayList<>();

    /**
     * Read by every row binding and click handler to choose between opening a mail and toggling
     * its selection.
     */
    public boolean editMode = false;

    private MessageMetaQuery mailManager;
    private Subscription delaySubscription;
    /**
     * Mails checked in edit mode, matched by trackId in isSelected; mails picked one at a time go
     * to the front. Cleared by showMails, the toolbar toggle and the cancel button, so it never
     * outlives a reload.
     */
    List<MessageMeta> selectedMails = new ArrayList<>();
    @Override
    protected void initViews() {
        setContentView(R.layout.activity_mail_delate);
        WindowUtils.setStatusBarColorRes(this, R.color.search_text);
        toolbar = (CustomToolbar) findViewById(R.id.toolbar);
        toolbar.setMainTitle(getString(R.string.mail_delate));
        toolbar.setMainTitleLeftText(getString(R.string.mail_back));
        toolbar.setMainTitleLeftDrawable(R.drawable.nav_back_white);
        toolbar.setToolbarBackground(R.color.search_text);
        toolbar.setMainTitleRightDrawable(R.drawable.list_icon_editw_nor);
        toolbar.setMainTitleColor(Color.parseColor("#FFFFFF"));
        toolbar.setMainTitleLeftColor(Color.parseColor("#FFFFFF"));
        setSupportActionBar(toolbar);
        toolbar.setMainTitleLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MailDelayActivity.this.finish();
            }
        });
        toolbar.setMainTitleRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is dropped both when entering and when leaving edit mode. The
                // reload below also resets every hasDelay flag to true, which unchecks all rows.
                selectedMails.clear();
                if (editMode) {
                    editMode = false;
                    toolbar.setMainTitleRightDrawable(R.drawable.list_icon_editw_nor);
                    editMailLayout.setVisibility(View.GONE);
                    toolbar.setMainTitleLeftVisible(View.VISIBLE);
                } else {
                    editMode = true;
                    toolbar.setMainTitleRightDrawable(R.drawable.list_icon_editw_sel);
                    editMailLayout.setVisibility(View.VISIBLE);
                    // The left back action is hidden while editing. It returns when edit mode
                    // ends, here or through the cancel button.
                    toolbar.setMainTitleLeftVisible(View.GONE);
                    cancelDelay.setVisibility(View.GONE);
                    selectAll.setText(getString(R.string.select_all));
                }
                // Reloading rebinds every row, so convert switches between avatar and checkbox and
                // enables or disables swiping for the new mode.
                loadDelayMails();
            }
        });
    }

    @Override
    protected void bindButterKnife() {
        super.bindButterKnife();
        // setupList uses mRecyclerView and searchLayout, so it must run after super has bound the
        // fields.
        setupList();
    }

    @Override
    protected void initData() {
        // Underlines the select-all and cancel labels by adding the underline flag to the flags
        // the paint already has.
        selectAll.getPaint().setFlags(selectAll.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mailManager = MessageMetaQuery.getInstance();
        cancelDelay.getPaint().setFlags(cancelDelay.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);

        cancelDelay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editMode = false;
                // When nothing is selected, nothing is stored or posted; the button still leaves
                // edit mode and reloads.
                if (selectedMails != null && selectedMails.size() > 0) {
                    // The event is posted once for the whole batch, before the per-mail updates.
                    post(new EventFilter(21, null));
                    for (MessageMeta meta : selectedMails) {
                        // For each selected mail the alarm is cancelled, then the cleared flag is
                        // written back with updateMeta. Until this write, the cleared flags set
                        // during selection exist only in memory.
                        AlarmScheduler.getInstance().cancelAlarm(meta, MailDelayActivity.this);
                        meta.setHasDelay(false);
                        mailManager.updateMeta(meta);
                    }
                }
                selectedMails.clear();
                editMailLayout.setVisibility(View.GONE);
                toolbar.setMainTitleLeftVisible(View.VISIBLE);
                toolbar.setMainTitleRightDrawable(R.drawable.list_icon_editw_nor);
                loadDelayMails();
            }
        });
        selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With an empty list the tap does nothing, since there is nothing to select.
                if (!mailList.isEmpty()) {
                    // The label text itself records whether everything is selected. When it shows
                    // the cancel-select-all string, all rows are checked and this branch unchecks
                    // them.
                    if (selectAll.getText().toString().equals(getString(R.string.cancel_select_all))) {
                        cancelDelay.setVisibility(View.GONE);
                        selectedMails.clear();
                        for (MessageMeta meta : mailList) {
                            // Setting hasDelay back to true is how a row shows as unchecked; no
                            // delay is stored here.
                            meta.setHasDelay(true);
                        }
                        mailAdapter.notifyDataSetChanged();
                        selectAll.setText(getString(R.string.select_all));
                    } else {
                        cancelDelay.setVisibility(View.VISIBLE);
                        selectedMails.clear();
                        // Example: with 4 listed mails, selectedMails ends up holding those 4 and
                        // every flag is false. All checkboxes then render checked and the cancel
                        // button appears.
                        selectedMails.addAll(mailList);
                        for (MessageMeta meta : mailList) {
                            meta.setHasDelay(false);
                        }
                        mailAdapter.notifyDataSetChanged();
                        selectAll.setText(getString(R.string.cancel_select_all));
                    }
                }
            }
        });
        loadDelayMails();
    }

    private void setupList() {
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MailDelayActivity.this, SearchMailDelayActivtiy.class);
                startActivity(intent);
            }
        });
        mRecyclerView.getRecyclerView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        mRecyclerView.setRefreshListener(new CustomRecyclerView.RefreshListener() {
            @Override
            public void onRefresh() {
                MailDelayActivity.this.onRefresh2();
            }
        });
        mRecyclerView.setMode(CustomRecyclerView.Mode.PULL_FROM_START);
        // Both text sizes are converted from dp once here and captured by the adapter, not
        // recomputed for each row.
        final int avatarTextSize = DensityUtil.dp2px(this, 3.0F);
        final int countTextSize = DensityUtil.dp2px(this, 11.0F);
        mailAdapter = new SwipeRecyclerBaseAdapter<MessageMeta>(this, R.layout.mail_delay_item, mailList) {
            @Override
            public int getSwipeLayoutId(int position) {
                return R.id.swipe;
            }

            @Override
            public void convert(CommonViewHolder viewHolder, final int position, final MessageMeta meta) {
                viewHolder.setText2(R.id.mail_time, DateUtils2.formatRelativeDate(meta.getReceivedDate(), MailDelayActivity.this));
                viewHolder.setText2(R.id.mail_title, meta.getTitle());
                // Line breaks are removed so the preview reads as one line; a null message shows
                // as empty text.
                viewHolder.setText2(R.id.mail_message, meta.getNewMessage() != null ? meta.getNewMessage().replace("\n", "") : "");
                viewHolder.setVisibility2(R.id.delete_iv, View.GONE);
                if (!TextUtils.isEmpty(meta.getFrom())) {
                    viewHolder.setText2(R.id.mail_from, meta.getFrom());
                } else {
                    viewHolder.setText2(R.id.mail_from, "");
                }

                ImageView mail_delay = viewHolder.getImageView(R.id.mail_delay);
                ImageView msg_count = viewHolder.getImageView(R.id.msg_count);
                // Unread threads always get a badge in the piv_bg_4 colour, and it shows the total
                // message count, not the unread count. Read threads get a badge only when they
                // hold more than one message. Example: unread 2 and count 5 gives a piv_bg_4 badge
                // reading 5, while unread 0 and count 1 hides the badge.
                if (meta.getUnreadMessageCount() > 0) {
                    int bgColor = ContextCompat.getColor(MailDelayActivity.this, R.color.piv_bg_4);
                    LetterAvatar letterAvatar = LetterAvatar.getInstance().generate(meta.getMessageCount() + "", bgColor, countTextSize);
                    msg_count.setVisibility(View.VISIBLE);
                    msg_count.setImageDrawable(letterAvatar);
                } else if (meta.getMessageCount() > 1) {
                    int bgColor = ContextCompat.getColor(MailDelayActivity.this, R.color.msg_count);
                    LetterAvatar letterAvatar = LetterAvatar.getInstance().generate(meta.getMessageCount() + "", bgColor, countTextSize);
                    msg_count.setVisibility(View.VISIBLE);
                    msg_count.setImageDrawable(letterAvatar);
                } else {
                    msg_count.setVisibility(View.GONE);
                }
                // Outside edit mode every loaded row shows the delay icon, because showMails sets
                // hasDelay true. In edit mode the icon disappears on checked rows.
                if (meta.hasDelay()) {
                    mail_delay.setVisibility(View.VISIBLE);
                } else {
                    mail_delay.setVisibility(View.GONE);
                }
                final ImageView mail_attachment = viewHolder.getImageView(R.id.mail_attachment);
                if (meta.hasAttachment()) {
                    mail_attachment.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE, unlike the other hidden icons, keeps the attachment slot's space,
                    // so row content does not shift.
                    mail_attachment.setVisibility(View.INVISIBLE);
                }
                ImageView mail_avatar = viewHolder.getImageView(R.id.mail_avatar);
                final CheckBox checkBox = (CheckBox) viewHolder.getView(R.id.itemCheck);
                // The checkbox ignores touches itself. Checking happens through the container
                // click handler, which sets both the box and the flag.
                checkBox.setClickable(false);
                checkBox.setFocusable(false);
                if (!editMode) {
                    String name = "";
                    if (!TextUtils.isEmpty(meta.getFrom())) {
                        // The avatar letter is the sender's first character; an empty sender gives
                        // an avatar with no letter.
                        name = name + meta.getFrom().charAt(0);
                    }
                    int userPhotoColor = meta.getUserPhotoColor();
                    LetterAvatar letterAvatar = LetterAvatar.getInstance().generate(name, ContextCompat.getColor(MailDelayActivity.this, MailUtils.getColor(userPhotoColor)), avatarTextSize);
                    mail_avatar.setImageDrawable(letterAvatar);
                    mail_avatar.setVisibility(View.VISIBLE);
                    checkBox.setVisibility(View.GONE);
                } else {
                    // while editing, a cleared delay flag marks the mail as checked
                    checkBox.setChecked(!meta.hasDelay());
                    checkBox.setVisibility(View.VISIBLE);
                    mail_avatar.setVisibility(View.GONE);
                }
                viewHolder.getView(R.id.container).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view4) {
                        // Outside edit mode a tap opens the mail thread, passing owner, title,
                        // trackId and avatar colour as extras.
                        if (!editMode) {
                            Intent intent = new Intent(MailDelayActivity.this, MailMessageActivtiy.class);
                            intent.putExtra("com.lannoro.sigma.extra.OwnerEmail", meta.getOwnerEmail());
                            intent.putExtra("com.lannoro.sigma.extra.Title", meta.getTitle());
                            intent.putExtra("com.lannoro.sigma.extra.TrackId", meta.getTrackId());
                            intent.putExtra("com.lannoro.sigma.extra.Color", meta.getUserPhotoColor());
                            startActivity(intent);
                            overridePendingTransition(R.anim.right_in, 0);
                        } else {
                            // A cleared flag means the row is currently checked, so this branch
                            // unchecks it.
                            if (!meta.hasDelay()) {
                                checkBox.setChecked(false);
                                meta.setHasDelay(true);
                                // The membership check ties the removal and the label and button
                                // updates to mails actually in the selection.
                                if (isSelected(meta)) {
                                    selectedMails.remove(meta);
                                    if (selectedMails.size() == 0 || selectedMails.size() != mailList.size()) {
                                        selectAll.setText(getString(R.string.select_all));
                                    }
                                    // The bulk cancel button stays visible while at least one mail
                                    // is still selected.
                                    if (selectedMails.size() > 0) {
                                        cancelDelay.setVisibility(View.VISIBLE);
                                    } else {
                                        cancelDelay.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                checkBox.setChecked(true);
                                meta.setHasDelay(false);
                                // isSelected prevents a second entry with the same trackId.
                                if (!isSelected(meta)) {
                                    selectedMails.add(0, meta);
                                    // Example: with 3 listed mails and 2 already selected,
                                    // checking the third brings selectedMails to 3 and flips the
                                    // label to cancel-select-all.
                                    if (selectedMails.size() == mailList.size()) {
                                        selectAll.setText(getString(R.string.cancel_select_all));
                                    }
                                    cancelDelay.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                });

                viewHolder.getView(R.id.container).setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view4) {
                            showDeleteDialog(meta);
                        // Returning true consumes the long press, so on release the container's
                        // click listener does not run.
                        return true;
                    }
                });
                final SwipeLayout swipeLayout = (SwipeLayout) viewHolder.getView(R.id.swipe);
                swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
                // The cancel action can be swiped open only outside edit mode, so a single mail
                // cannot be swiped while a bulk selection is being made.
                if (!editMode) {
                    swipeLayout.setRightSwipeEnabled(true);
                } else {
                    swipeLayout.setRightSwipeEnabled(false);
                }
                swipeLayout.setClickToClose(true);
                // The right-edge drag reveals the view tagged Bottom1 in the row layout.
                swipeLayout.addDrag(SwipeLayout.DragEdge.Right,
                        swipeLayout.findViewWithTag("Bottom1"));


                // Per-row cancel: it clears the alarm and the stored flag, closes the swiped row,
                // reloads, then posts event 25 carrying the mail.
                viewHolder.getView(R.id.cancel_delay_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlarmScheduler.getInstance().cancelAlarm(meta, MailDelayActivity.this);
                        meta.setHasDelay(false);
                        mailManager.updateMeta(meta);
                        swipeHelper.closeItem(position);
                        loadDelayMails();
                        post(new EventFilter(25, meta));
                    }
                });

                // Registers this row and its position with the adapter's swipe helper, the same
                // helper that closeItem uses above.
                swipeHelper.bindView(viewHolder.itemView, position);
            }
        };
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, 1,
                R.drawable.divider, 0));
        layoutManager = new LinearLayoutManager(mContext);
        this.mRecyclerView.setLayoutManager(layoutManager);
        this.mRecyclerView.setAdapter(mailAdapter);
    }

    /**
     * Item 0 cancels this mail's delay with the same steps as the swipe action, except for closing
     * a row. Item 1 or dismissing the dialog does nothing.
     */
    public void showDeleteDialog(final MessageMeta meta) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(R.string.clip_title);
        builder.setItems(new String[]{getString(R.string.cancel_delate_mail_button), getString(R.string.cancel)},
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                AlarmScheduler.getInstance().cancelAlarm(meta, MailDelayActivity.this);
                                meta.setHasDelay(false);
                                mailManager.updateMeta(meta);
                                loadDelayMails();
                                post(new EventFilter(25, meta));
                                break;
                            default:
                        }
                    }
                }
        );
        builder.setCancelable(true);
        builder.create().show();
    }

    /**
     * A linear scan that compares trackId, so membership follows the mail's id rather than object
     * identity. An empty selection returns false.
     */
    public boolean isSelected(MessageMeta meta) {
        boolean contain = false;
        for (MessageMeta mail : selectedMails) {
            if (mail.getTrackId().equals(meta.getTrackId())) {
                contain = true;
                return contain;
            }
        }
        return contain;
    }

    /**
     * Pull-to-refresh repeats the full load.
     */
    protected void onRefresh2() {
        loadDelayMails();
    }

    @Override
    protected void onDestroy() {
        // Each load unsubscribes the previous one, so only the most recently started load is
        // still subscribed here.
        if (null != delaySubscription) {
            delaySubscription.unsubscribe();
        }
        super.onDestroy();
    }

    private void loadDelayMails() {
        // Only one load is active at a time. Unsubscribing the previous one keeps its result from
        // reaching showMails after a newer load has started.
        if (null != delaySubscription) {
            delaySubscription.unsubscribe();
        }
        delaySubscription = Observable.create(new Observable.OnSubscribe<List<MessageMeta>>() {
            @Override
            public void call(Subscriber<? super List<MessageMeta>> subscriber) {
                List<MessageMeta> tempList = new ArrayList<>();
                // Queries delayed mails for every account name in the current session; subscribeOn
                // below runs this on the I/O scheduler, off the main thread.
                tempList = mailManager.listDelayedByOwners(CustomApplication.getSession().getActiveNames());
                subscriber.onNext(tempList);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<MessageMeta>>() {
                    @Override
                    public void call(List<MessageMeta> result) {
                        handleResult(result);
                    }

                    public void handleResult(List<MessageMeta> result) {
                        showMails(result);
                    }
                });
    }

    @Override
    public void finish() {
        // Every finish, including the toolbar back action, plays the right_out exit animation.
        super.finish();
        overridePendingTransition(0, R.anim.right_out);
    }

    private void showMails(List<MessageMeta> list) {
        // A null result is treated as an empty list, so the empty-state view is shown.
        if (null == list) {
            list = new ArrayList<MessageMeta>();
        }
        mailList.clear();
        // Any reload drops the current selection and resets the bulk controls, so selectedMails
        // never holds objects from an earlier load.
        selectedMails.clear();
        cancelDelay.setVisibility(View.GONE);
        selectAll.setText(getString(R.string.select_all));
        if (list.isEmpty()) {
            mRecyclerView.setVisibility(View.GONE);
            currentNoDelay.setVisibility(View.VISIBLE);
            // The edit toggle is hidden when there is nothing to edit.
            toolbar.setMainTitleRightVisible(View.GONE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            currentNoDelay.setVisibility(View.GONE);
            toolbar.setMainTitleRightVisible(View.VISIBLE);
            for (MessageMeta meta : list) {
                // All loaded mails start unchecked by setting hasDelay to true. Edit-mode
                // selection then clears these flags in memory only.
                meta.setHasDelay(true);
            }
        }
        // The list is refilled in place, then the adapter is told that the whole data set changed.
        mailList.addAll(list);
        mailAdapter.notifyDataSetChanged();
    }
}
