/*
 * Shows the recycle bin of mail conversations: MessageMeta rows flagged as recycled for the
 * session's active accounts fill a swipeable list, with a guide overlay shown until the user
 * dismisses it once. Each row can be restored through MailManager, or deleted for good, either by
 * swiping to reveal buttons or from a long-press menu. Deleting for good removes the expunged
 * MailMessageInfo rows and their stored files locally, reloads the list, then sends the same
 * messages to MailManager.deleteMessages. setupRecyclerView must run before initData, because
 * refreshing needs both the adapter and the bound views.
 */
package com.lannoro.sigma.mail.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;

import com.daimajia.swipe.SwipeLayout;
import com.letter.avatar.LetterAvatar;
import com.lannoro.lib.util.DensityUtil;
import com.lannoro.sigma.R;
import com.lannoro.sigma.activity.CustomActivity;
import com.lannoro.sigma.adapter.SwipeRecyclerBaseAdapter;
import com.lannoro.sigma.application.CustomApplication;
import com.lannoro.sigma.dialog.DialogUtils;
import com.lannoro.sigma.event.EventFilter;
import com.lannoro.sigma.helper.SettingPrefs;
import com.lannoro.sigma.mail.remind.MailCallback;
import com.lannoro.sigma.mail.remind.MailManager;
import com.lannoro.sigma.mail.store.MailFileStore;
import com.lannoro.sigma.mail.store.MailMessageInfoQuery;
import com.lannoro.sigma.mail.store.MessageMetaQuery;
import com.lannoro.sigma.mail.model.MailFile;
import com.lannoro.sigma.mail.model.MailMessageInfo;
import com.lannoro.sigma.mail.model.MessageMeta;
import com.lannoro.sigma.mail.util.MailUtils;
import com.lannoro.sigma.ui.CustomToolbar;
import com.lannoro.sigma.ui.DividerItemDecoration;
import com.lannoro.sigma.util.DateUtils2;
import com.lannoro.view.recyclerview.CustomRecyclerView;
import com.lannoro.view.recyclerview.adapter.CommonViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RecycleMailActivity extends CustomActivity {

    @Bind(R.id.recycle_mail_view) CustomRecyclerView mRecyclerView;
    @Bind(R.id.current_no_recycle) LinearLayout currentNoRecycle;
    @Bind(R.id.show_guide) ImageView showGuide;
    @Bind(R.id.get_it) Button getIt;

    private MessageMetaQuery messageMetaStore;
    private SwipeRecyclerBaseAdapter adapter;
    private LinearLayoutManager layoutManager;
    private MailMessageInfoQuery mailStore;
    /**
     * Passed by reference to the adapter, so every reload clears and refills this same list
     * instead of replacing it.
     */
    private List<MessageMeta> messageMetas = new ArrayList<>();

    /**
     * The toolbar's left title area shows the back icon and text and calls finish on tap, which
     * runs the overridden finish below.
     */
    @Override protected void initViews() {
        setContentView(R.layout.activity_recycle_mail);
        toolbar = (CustomToolbar) findViewById(R.id.toolbar);
        toolbar.setMainTitle(getString(R.string.recycle_mail_box));
        toolbar.setMainTitleLeftDrawable(R.drawable.nav_back);
        setSupportActionBar(toolbar);
        toolbar.setMainTitleLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setMainTitleLeftText(getString(R.string.mail_back));
    }

    /**
     * After the base class binds the fields, the guide image and its button appear only while the
     * stored flag is false; tapping the button stores true, so later visits skip straight to
     * hiding them.
     */
    @Override protected void bindButterKnife() {
        super.bindButterKnife();
        boolean show_recycle_guide = SettingPrefs.getShowRecycleGuide(this);
        if (!show_recycle_guide) {
            String language = SettingPrefs.getUsedSelectLanguage(this);
            // Only the exact value en_GB picks the English guide image; any other value, empty or
            // null, gets the default image.
            if (!TextUtils.isEmpty(language) && language.equals("en_GB")) {
                showGuide.setImageResource(R.drawable.guide_recycle_en);
            } else {
                showGuide.setImageResource(R.drawable.guide_recycle);
            }
            showGuide.setVisibility(View.VISIBLE);
            getIt.setVisibility(View.VISIBLE);
            getIt.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    SettingPrefs.setShowRecycleGuide(RecycleMailActivity.this, true);
                    showGuide.setVisibility(View.GONE);
                    getIt.setVisibility(View.GONE);
                }
            });
        } else {
            showGuide.setVisibility(View.GONE);
            getIt.setVisibility(View.GONE);
        }
        // Runs here rather than in initViews because it needs the bound mRecyclerView.
        setupRecyclerView();
    }

    @Override protected void initData() {
        messageMetaStore = MessageMetaQuery.getInstance();
        mailStore = MailMessageInfoQuery.getInstance();
        refreshMessages();
    }

    /**
     * loadMessages also switches between the list and the empty placeholder, so visibility is
     * right before the adapter redraws.
     */
    private void refreshMessages() {
        messageMetas.clear();
        messageMetas.addAll(loadMessages());
        adapter.notifyDataSetChanged();
        mRecyclerView.finishRefreshing();
    }

    /*message swipe item*/
    private void setupRecyclerView() {
        // OVER_SCROLL_NEVER turns off the edge glow on the inner RecyclerView.
        mRecyclerView.getRecyclerView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        mRecyclerView.setRefreshListener(new CustomRecyclerView.RefreshListener() {
            @Override public void onRefresh() {
                reloadMessages();
            }
        });
        mRecyclerView.setMode(CustomRecyclerView.Mode.PULL_FROM_START);
        adapter = new SwipeRecyclerBaseAdapter<MessageMeta>(this, R.layout.mail_recycle_item_content,
                messageMetas) {
            // Pixel values computed once per adapter from 3dp and 11dp; radius goes to the sender
            // avatar builder and textSize to the count badge builder.
            int radius = DensityUtil.dp2px(RecycleMailActivity.this, 3.0f);
            int textSize = DensityUtil.dp2px(RecycleMailActivity.this, 11.0f);

            // Every row uses the same swipe layout id, so the position is not consulted.
            @Override public int getSwipeLayoutId(int position) {
                return R.id.swipe;
            }

            @Override public void convert(CommonViewHolder holder, final int position,
                    final MessageMeta meta) {
                holder.setText2(R.id.mail_time,
                        DateUtils2.formatRelativeDate(meta.getReceivedDate(), RecycleMailActivity.this));
                holder.setText2(R.id.mail_title, meta.getTitle());
                holder.setText2(R.id.mail_message, meta.getNewMessage());
                ImageView msgCount = holder.getImageView(R.id.msg_count);
                // With unread messages the badge uses the piv_bg_4 color; otherwise it shows in
                // the msg_count color only when there is more than one message. Either way the
                // number drawn is the total count, not the unread count. Example: 3 messages with
                // 1 unread shows 3 in piv_bg_4, while 1 message with 0 unread hides the badge.
                if (meta.getUnreadMessageCount() > 0) {
                    int msgCountColor = ContextCompat.getColor(RecycleMailActivity.this, R.color.piv_bg_4);
                    LetterAvatar countAvatar = LetterAvatar.builder().buildRoundRect(meta.getMessageCount() + "", msgCountColor, textSize);
                    msgCount.setVisibility(View.VISIBLE);
                    msgCount.setImageDrawable(countAvatar);
                } else if (meta.getMessageCount() > 1) {
                    int msgCountColor = ContextCompat.getColor(RecycleMailActivity.this, R.color.msg_count);
                    LetterAvatar countAvatar = LetterAvatar.builder().buildRoundRect(meta.getMessageCount() + "", msgCountColor, textSize);
                    msgCount.setVisibility(View.VISIBLE);
                    msgCount.setImageDrawable(countAvatar);
                } else {
                    msgCount.setVisibility(View.GONE);
                }
                // Setting an empty string explicitly clears text left over from a previously bound
                // row.
                if (!TextUtils.isEmpty(meta.getFrom())) {
                    holder.setText2(R.id.mail_from, meta.getFrom());
                } else {
                    holder.setText2(R.id.mail_from, "");
                }
                ImageView attach = holder.getImageView(R.id.mail_attachment);
                if (meta.hasAttachment()) {
                    attach.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the icon's space, so row layout does not
                    // shift between mails with and without attachments.
                    attach.setVisibility(View.INVISIBLE);
                }
                /*加载邮件发件人头像*/
                ImageView headImages = holder.getImageView(R.id.mail_avatar);
                // With no sender the avatar is drawn with an empty label.
                String title = "";
                if (!TextUtils.isEmpty(meta.getFrom())) {
                    title = title + meta.getFrom().charAt(0);
                }
                // The stored color index is mapped by MailUtils.getColor to a color resource
                // before being resolved.
                int color = meta.getUserPhotoColor();
                headImages.setImageDrawable(
                        LetterAvatar.builder().buildRoundRect(title, ContextCompat.getColor(RecycleMailActivity.this, MailUtils.getColor(color)), radius));
                /*消息信息*/
                holder.getView(R.id.container).setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // Passes owner, title and track id, the same three keys the stores are
                        // queried by, plus the avatar color, and sets the Recycle extra to true.
                        Intent intent = new Intent(RecycleMailActivity.this, MailMessageActivtiy.class);
                        intent.putExtra("com.lannoro.sigma.extra.OwnerEmail", meta.getOwnerEmail());
                        intent.putExtra("com.lannoro.sigma.extra.Title", meta.getTitle());
                        intent.putExtra("com.lannoro.sigma.extra.TrackId", meta.getTrackId());
                        intent.putExtra("com.lannoro.sigma.extra.Color", meta.getUserPhotoColor());
                        intent.putExtra("com.lannoro.sigma.extra.Recycle", true);
                        startActivity(intent);
                        overridePendingTransition(R.anim.right_in, 0);
                    }
                });

                holder.getView(R.id.container).setOnLongClickListener(new View.OnLongClickListener() {
                    @Override public boolean onLongClick(View v) {
                        // Returning true consumes the long press, so the click listener above does
                        // not also open the message.
                        showMessageMenu(meta, position);
                        return true;
                    }
                });

                SwipeLayout swipeLayout = (SwipeLayout) holder.getView(R.id.swipe);
                // LayDown keeps the bottom views fixed under the sliding surface, and
                // click-to-close closes an open row when its surface is tapped.
                swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
                swipeLayout.setClickToClose(true);
                // left swipe
                swipeLayout.addDrag(SwipeLayout.DragEdge.Left,
                        swipeLayout.findViewWithTag("Bottom0"));
                // The left-edge bottom view holds the restore action; the row at this position is
                // closed through swipeHelper after the restore request is sent.
                holder.getView(R.id.mail_cancel_delate_layout).setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        restoreMessage(meta);
                        swipeHelper.closeItem(position);
                    }
                });
                // right swipe
                swipeLayout.addDrag(SwipeLayout.DragEdge.Right,
                        swipeLayout.findViewWithTag("Bottom1"));
                // The right-edge bottom view only opens the delete confirmation; the row is closed
                // right away, before the user answers.
                holder.getView(R.id.delete_layout).setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        confirmDelete(meta);
                        swipeHelper.closeItem(position);
                    }
                });
                swipeHelper.bindView(holder.itemView, position);
            }
        };


        // Adds a divider between rows using the divider drawable.
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this,
                1, R.drawable.divider, 0));
        layoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Items are ordered restore, delete, cancel: which 0 restores, 1 asks for confirmation before
     * deleting, and 2 matches no case, so the dialog just closes.
     */
    public void showMessageMenu(final MessageMeta meta, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(R.string.clip_title);
        final String[] cities = {getString(R.string.cancel_delate_mail_left_button),
                getString(R.string.delete), getString(R.string.cancel)};

        builder.setItems(cities, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        restoreMessage(meta);
                        break;
                    case 1:
                        confirmDelete(meta);
                        break;
                }
            }
        });
        builder.setCancelable(true);
        builder.create().show();
    }

    /**
     * Called from the pull-to-refresh listener; it runs the same steps as refreshMessages.
     */
    private void reloadMessages() {
        messageMetas.clear();
        messageMetas.addAll(loadMessages());
        adapter.notifyDataSetChanged();
        mRecyclerView.finishRefreshing();
    }

    /**
     * The callback value is cast to Boolean. On true the meta leaves the shared list and, if it
     * was the last one, the placeholder replaces the list. On false nothing changes.
     */
    public void restoreMessage(final MessageMeta meta) {
        MailManager.getInstance().restoreMeta(LOG_TAG, meta.getId(), new MailCallback() {
            @Override public void onSuccess(Object o) {
                onRestoreResult((Boolean) o);
            }

            private void onRestoreResult(Boolean result) {
                if (result) {
                    messageMetas.remove(meta);
                    adapter.notifyDataSetChanged();
                    if (messageMetas.size() == 0) {
                        mRecyclerView.setVisibility(View.GONE);
                        currentNoRecycle.setVisibility(View.VISIBLE);
                    }
                    // 刷新邮件列表界面
                    post(new EventFilter(21, null));
                }
            }
        });
    }

    /**
     * Queries recycled metas for all of the session's active owner names, and as a side effect
     * toggles the list and the placeholder, so it needs bound views.
     */
    public List<MessageMeta> loadMessages() {
        List<MessageMeta> messages = new ArrayList<>();
        messages = messageMetaStore.listRecycledByOwners(CustomApplication.getSession().getActiveNames());
        if (messages.isEmpty()) {
            mRecyclerView.setVisibility(View.GONE);
            currentNoRecycle.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            currentNoRecycle.setVisibility(View.GONE);
        }
        return messages;
    }

    /**
     * Deletion runs only from the listener passed to the alert dialog, and the toast appears right
     * after the local delete, before any server reply.
     */
    private void confirmDelete(final MessageMeta meta) {
        DialogUtils.showAlertDialog(this, getString(R.string.delete_mail_title),
                getString(R.string.delete_mail_msg), new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        deleteRecycledMessage(meta);
                        DialogUtils.showToast(RecycleMailActivity.this, R.string.has_deleta_mail);
                    }
                });
    }

    /*Delete mail*/
    private void deleteRecycledMessage(MessageMeta meta) {
        // check whether all items are deleted
        List<MailMessageInfo> infos = mailStore.listByOwnerTrackTitle(
                meta.getOwnerEmail(), meta.getTrackId(), meta.getTitle());
        // The conversation row is removed outright when every message for its owner, track and
        // title is expunged, or when the remaining messages already have their own (not recycled)
        // row. Otherwise the row stays and only its recycle flag is cleared.
        // Example: 3 messages with 2 expunged keeps the row, while 3 of 3 deletes it. With no
        // messages at all, both counts are 0 and the row is deleted.
        List<MailMessageInfo> deleteList = collectDeletedMessages(meta);
        ArrayList<MailMessageInfo> netDeleteList = (ArrayList<MailMessageInfo>) deleteList;
        if (deleteList.size() == infos.size()
                || !messageMetaStore.listNotRecycled(meta.getOwnerEmail(), meta.getTrackId(), meta.getTitle()).isEmpty()) {
            messageMetaStore.deleteMeta(meta);
        } else {
            meta.setHasRecycle(false);
            messageMetaStore.updateMeta(meta);
        }
        // For each expunged message the info row is removed, then its stored files are looked up
        // by owner, uid and folder, deleted from disk when present, and their records removed in
        // one call.
        for (MailMessageInfo mailMessageInfo : deleteList) {
            mailStore.deleteInfo(mailMessageInfo);
            if (String.valueOf(mailMessageInfo.getMailUid()).length() > 0) {
                List<MailFile> mailFiles = new ArrayList<>();
                MailFileStore fileStore = MailFileStore.getInstance();
                mailFiles = fileStore.queryByUidAndFolder(mailMessageInfo.getOwnerEmail(),
                        mailMessageInfo.getMailUid(), mailMessageInfo.getFolderName());
                if (mailFiles != null && mailFiles.size() > 0) {
                    for (MailFile mailFile : mailFiles) {
                        File file = new File(mailFile.getFilePath());
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                    fileStore.deleteAll(mailFiles);
                }
            }
        }
        // The list is reloaded only after the meta has been deleted or updated, so the row
        // disappears in either case because its recycle flag is gone.
        refreshMessages();
        notifyServer(netDeleteList);
    }

    /**
     * Without a network connection nothing is sent, and the local deletion stands. With one, the
     * loading indicator stays up until onFinish.
     */
    private void notifyServer(ArrayList<MailMessageInfo> infos) {
        if (checkNetwork()) {
            showLoading();
            MailManager.getInstance().deleteMessages(LOG_TAG, mContext, infos, new MailCallback() {
                @Override public void onSuccess(Object o) {
                    handleResponse(((JSONObject) o));
                }

                @Override public void onError(Throwable t) {
                }

                @Override public void onFinish() {
                    hideLoading();
                }

                private void handleResponse(JSONObject response) {
                    // A response whose success key is false or missing counts as a failure, and
                    // errorMessageId is read as a comma-separated list.
                    if (!response.optBoolean("success", false)) {
                        String errors = response.optString("errorMessageId", "");
                        if (!TextUtils.isEmpty(errors) && errors.contains(",")) {
                            String error[] = errors.split(",");
                            for (String tip : error) {
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Re-reads the messages for the meta's owner, track and title, and keeps those whose expunged
     * flag is set. The result is empty when there are no messages or none are expunged.
     */
    private List<MailMessageInfo> collectDeletedMessages(MessageMeta meta) {
        List<MailMessageInfo> deleteList = new ArrayList<>();
        List<MailMessageInfo> infos = mailStore.listByOwnerTrackTitle(
                meta.getOwnerEmail(), meta.getTrackId(), meta.getTitle());
        if (infos.size() > 0) {
            for (MailMessageInfo info : infos) {
                if (info.isExpunged()) {
                    deleteList.add(info);
                }
            }
        }
        return deleteList;
    }

    /**
     * Each call posts EventFilter code 49 and plays right_out as the exit animation, including the
     * call from the toolbar's back area.
     */
    @Override public void finish() {
        super.finish();
        post(new EventFilter(49, null));
        overridePendingTransition(0, R.anim.right_out);
    }
}
