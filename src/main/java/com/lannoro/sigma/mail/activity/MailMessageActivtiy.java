/*
 * Shows one mail thread, the messages that share an owner address, title and track id, as a
 * chat-style list, and lets the user reply with text, picked files and an optional delay or
 * reminder time. The launching Intent is read in bindButterKnife, and initData then uses those
 * values to load the thread from the local store into messageList, which backs the adapter and is
 * reversed from store order before display. Sending stores a pending local copy, updates the
 * thread's meta row, appends the row and hands the mail to MailManager unless a delay is set. Send
 * results come back as event 17 and sync broadcasts reload rows. finish clears unread state and
 * posts thread events before closing.
 */
package com.lannoro.sigma.mail.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import butterknife.Bind;

import com.lannoro.frame.activity.ActivityConfig;
import com.lannoro.lib.util.NetworkUtils;
import com.lannoro.lib.util.PermissionUtils;
import com.lannoro.sigma.R;
import com.lannoro.sigma.activity.CustomActivity;
import com.lannoro.sigma.dialog.DelaySendPopup;
import com.lannoro.sigma.dialog.DialogUtils;
import com.lannoro.sigma.dialog.RemindPopup;
import com.lannoro.sigma.event.EventFilter;
import com.lannoro.sigma.helper.SettingPrefs;
import com.lannoro.sigma.imageloader.GalleryUtils;
import com.lannoro.sigma.mail.adapter.MailMessageAdapter;
import com.lannoro.sigma.mail.intentservice.DownloadMailFileService;
import com.lannoro.sigma.mail.model.MailAccountInfo;
import com.lannoro.sigma.mail.model.MailContactInfo;
import com.lannoro.sigma.mail.model.MailFile;
import com.lannoro.sigma.mail.model.MailFileInfo;
import com.lannoro.sigma.mail.model.MailFolderInfo;
import com.lannoro.sigma.mail.model.MailMessageInfo;
import com.lannoro.sigma.mail.model.MailSenderInfo;
import com.lannoro.sigma.mail.model.MessageMeta;
import com.lannoro.sigma.mail.remind.MailCallback;
import com.lannoro.sigma.mail.remind.MailManager;
import com.lannoro.sigma.mail.remind.MailRemindManager;
import com.lannoro.sigma.mail.store.MailAccountStore;
import com.lannoro.sigma.mail.store.MailContactStore;
import com.lannoro.sigma.mail.store.MailFileStore;
import com.lannoro.sigma.mail.store.MailFolderStore;
import com.lannoro.sigma.mail.store.MailMessageInfoQuery;
import com.lannoro.sigma.mail.store.MessageMetaQuery;
import com.lannoro.sigma.mail.util.MailUtils;
import com.lannoro.sigma.ui.CustomToolbar;
import com.lannoro.sigma.ui.HorizontalListView;
import com.lannoro.sigma.util.ClipboardHelper;
import com.lannoro.sigma.util.FileUtils;
import com.lannoro.sigma.util.InputUtils;
import com.lannoro.view.adapter.CommonAdapter;
import com.lannoro.view.adapter.ViewHolder;
import com.lannoro.view.recyclerview.CustomRecyclerView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * Also acts as the click listener for the camera, gallery, delay and reminder buttons, which
 * initRecyclerView registers and onClick dispatches by view id.
 */
public class MailMessageActivtiy extends CustomActivity implements View.OnClickListener {

    /**
     * These fields stay null until the generated binder has run, and unbind sets them back to
     * null.
     */
    @Bind(R.id.bottom_edittext) EditText bottomEdittext;
    @Bind(R.id.select_mail_file_linearlayout) LinearLayout horizontalLinearlayout;
    @Bind(R.id.parent_view) LinearLayout parentView;
    @Bind(R.id.select_mail_file_listview) HorizontalListView horizontalListView;
    @Bind(R.id.recycler_view) CustomRecyclerView mRecyclerView;
    @Bind(R.id.send_mail) ImageView sendMail;
    @Bind(R.id.send_mail_layout) LinearLayout sendMailLayout;
    @Bind(R.id.enter_bar) LinearLayout enterBar;
    @Bind(R.id.send_layout) LinearLayout send_layout;
    @Bind(R.id.show_guide) ImageView showGuide;
    @Bind(R.id.get_it) Button getIt;
    @Bind(R.id.photo_item) ImageView photoItem;
    @Bind(R.id.picture_item) ImageView pictureItem;
    @Bind(R.id.delay_item) ImageView delayItem;
    @Bind(R.id.remind_item) ImageView remindItem;

    /**
     * ownerEmail, title and trackId come from Intent extras and together select the thread in
     * nearly every store query here; any of them is null when its extra is absent.
     */
    private String ownerEmail;
    private String title;
    private String trackId;
    /**
     * String form of the long UID extra; when non-empty, loadMessages returns the whole thread
     * instead of a page and initData scrolls to that message.
     */
    private String mailUid;
    /**
     * Stays null unless the account row exists and has a non-empty email; it is passed to the
     * adapter unchanged.
     */
    private String signature;
    /**
     * Read from an extra and false when the extra is absent; when true the input bar is hidden,
     * the long-press menu offers only copy, and loading uses the whole thread.
     */
    private boolean recycleMode;
    private LinearLayoutManager layoutManager;
    private MailAccountInfo accountInfo;
    private MailMessageInfoQuery mailStore;
    private MessageMetaQuery messageMetaStore;
    /**
     * Before MailUtils.getColor maps it, the raw value is 0 when the owner's own address has no
     * contact entry.
     */
    private int contactColor; // 联系人名字对应的颜色值
    /**
     * Handed to the adapter at construction; every change below is made on this same list and
     * followed by the matching notify call.
     */
    private List<MailMessageInfo> messageList = new ArrayList<>();
    private MailMessageAdapter messageAdapter;
    /**
     * selectedFilePaths and selectedFiles describe the same selection, paths for sending and infos
     * for the thumbnail strip; the delete handler rebuilds the paths from selectedFiles so both
     * keep the same order.
     */
    public ArrayList<String> selectedFilePaths = new ArrayList<>();
    public ArrayList<MailFileInfo> selectedFiles = new ArrayList<>();
    private CommonAdapter<MailFileInfo> fileAdapter;
    /**
     * Overwritten in sendMessage with the reply target's inline files; a local of the same name
     * further down shadows it.
     */
    List<MailFile> mailFiles = new ArrayList<>();
    private MailAccountStore accountManager;
    private MailFileStore mailFileManager;
    /**
     * Set once a send or resend has started in this session; finish posts event 16 when it is true
     * and event 22 otherwise.
     */
    private boolean sentFlag;
    /**
     * Non-null exactly while registered, which keeps onResume from registering a second receiver
     * and onPause from unregistering one that is not registered.
     */
    private SyncReceiver syncReceiver;

    @Override protected void onCreate(Bundle savedInstanceState) {
        initActivity(savedInstanceState, ActivityConfig.create().setEventBusEnabled(true));
    }

    @Override protected void initViews() {
        setContentView(R.layout.activity_mail_message);
        toolbar = (CustomToolbar) findViewById(R.id.toolbar);
        // Blank for now; bindButterKnife later sets the thread title read from the Intent.
        toolbar.setMainTitle("");
        toolbar.setMainTitleLeftDrawable(R.drawable.nav_back);
        setSupportActionBar(toolbar);
        toolbar.setMainTitleLeftClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
        toolbar.setMainTitleLeftText(getString(R.string.mail_back));
        toolbar.setMainTitleRightDrawable(R.drawable.nav_icon_people);
        toolbar.setMainTitleRightClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Does nothing on an empty thread; otherwise the last row, the bottom of the list,
                // is passed on as the reference message.
                if (messageList.size() > 0) {
                    Intent intent = new Intent(MailMessageActivtiy.this, MailSendReceiverActivity.class);
                    MailMessageInfo mailMessageInfo = messageList.get(messageList.size() - 1);
                    intent.putExtra("MailMessageInfo", (Serializable) mailMessageInfo);
                    intent.putExtra("com.lannoro.sigma.extra.Title", title);
                    intent.putExtra("com.lannoro.sigma.extra.OwnerEmail", ownerEmail);
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_open, 0);
                }
            }
        });
    }

    @Override protected void onDestroy() {
        // Every MailManager request in this class is tagged with LOG_TAG, so this targets the
        // requests started here, including send, recycle and mark-read.
        MailManager.getInstance().cancelRequests(LOG_TAG);
        super.onDestroy();
    }

    @Override protected void bindButterKnife() {
        // The super call must come first because the guide views used below are only bound once it
        // has run.
        super.bindButterKnife();

        // The guide stays visible until getIt is tapped, which saves the flag so the guide is
        // never shown again; only the exact language code en_GB gets the English image, and empty
        // or other codes get the default one.
        if (!SettingPrefs.getShowChatGuide(this)) {
            String language = SettingPrefs.getUsedSelectLanguage(this);
            if (!TextUtils.isEmpty(language) && language.equals("en_GB")) {
                showGuide.setImageResource(R.drawable.guide_chat_en);
            } else {
                showGuide.setImageResource(R.drawable.guide_chat);
            }
            showGuide.setVisibility(View.VISIBLE);
            getIt.setVisibility(View.VISIBLE);


            getIt.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    SettingPrefs.setShowChatGuide(MailMessageActivtiy.this, true);
                    showGuide.setVisibility(View.GONE);
                    getIt.setVisibility(View.GONE);
                }
            });
        } else {
            showGuide.setVisibility(View.GONE);
            getIt.setVisibility(View.GONE);
        }

        ownerEmail = getIntent().getStringExtra("com.lannoro.sigma.extra.OwnerEmail");
        title = getIntent().getStringExtra("com.lannoro.sigma.extra.Title");
        trackId = getIntent().getStringExtra("com.lannoro.sigma.extra.TrackId");

        // hasExtra keeps the field's default of false when the launcher sent no value.
        if (getIntent().hasExtra("com.lannoro.sigma.extra.Recycle")) {
            recycleMode = getIntent().getBooleanExtra("com.lannoro.sigma.extra.Recycle", false);
        }
        
        if (getIntent().hasExtra("com.lannoro.sigma.extra.MailUID")) {
            // getLongExtra returns 0 when the value is not a long, so a present but mistyped extra
            // becomes "0"; for example 123L becomes "123".
            mailUid = String.valueOf(getIntent().getLongExtra("com.lannoro.sigma.extra.MailUID", 0L));
        }
        
        // getContactColor is called with the owner's own address, so the color belongs to the
        // owner's contact entry, if one exists.
        contactColor = MailUtils.getColor(getContactColor(ownerEmail));
        toolbar.setMainTitle(title);
        // In recycle mode the input bar is hidden, so nothing can be sent from a recycled thread.
        if (recycleMode) {
            enterBar.setVisibility(View.GONE);
        } else {
            enterBar.setVisibility(View.VISIBLE);
        }
    }

    @Override protected void initEvents() {

        // Sending starts disabled; the text watcher or a file selection enables it.
        sendMail.setImageResource(R.drawable.chat_btn_sent_nor);
        sendMailLayout.setClickable(false);
        sendMailLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Without a network nothing is sent and the delay and reminder flags are kept, yet
                // the icons and background below are reset in both branches, while delayTime and
                // remindTime are only cleared inside sendMessage.
                boolean isNetworkConnected = NetworkUtils.isNetworkAvailable(MailMessageActivtiy.this);
                if(isNetworkConnected){
                    sendMessage();
                    delayScheduled = false;
                    remindScheduled = false;
                }else{
                    DialogUtils.showCustomToast(MailMessageActivtiy.this,getString(R.string.message_network_error));
                }
                send_layout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
                delayItem.setImageResource(R.drawable.chat_icon_delay_nor);
                remindItem.setImageResource(R.drawable.chat_btn_alarm_nor);
            }
        });
        bottomEdittext.addTextChangedListener(textWatcher);
    }

    @Override protected void initData() {
        super.initData();
        // Each store is a shared instance from getInstance; the references are cached here for the
        // later queries.
        setToolbarTitle(title);
        accountManager = MailAccountStore.getInstance();
        mailStore = MailMessageInfoQuery.getInstance();
        messageMetaStore = MessageMetaQuery.getInstance();
        mailFileManager = MailFileStore.getInstance();
        
        // signature is set only when the account exists and its email is non-empty; otherwise it
        // stays null.
        accountInfo = accountManager.queryByEmail(ownerEmail);
        if (null != accountInfo) {
            String accountName = accountInfo.getEmail();
            if (!TextUtils.isEmpty(accountName)) {
                signature = accountName;
            }
        }
        
        // initRecyclerView must run first because reloadAllMessages uses messageAdapter, whose
        // item count is the page offset, and layoutManager.
        initRecyclerView();
        reloadAllMessages();
        // The loop does not stop at a match, so the last row with that UID decides the scroll; a
        // match at index 5 puts index 4 at the top with no offset, leaving one row of context
        // above it.
        if (!TextUtils.isEmpty(mailUid)) {
            ListIterator<MailMessageInfo> mailMessageInfoListIterator = messageList.listIterator();
            while (mailMessageInfoListIterator.hasNext()) {
                MailMessageInfo next = mailMessageInfoListIterator.next();
                if (String.valueOf(next.getMailUid()).equals(mailUid)) {
                    layoutManager.scrollToPositionWithOffset(messageList.indexOf(next) - 1, 0);
                }
            }
        }
    }

    /**
     * Pull-to-refresh handler. In paging mode it fetches the next page and inserts each row at
     * index 0 with its own notify, which reverses the page: [t0, t1] becomes [t1, t0, old rows].
     * In whole-thread mode it replaces the list with the reversed store result.
     */
    private void reloadMessages(){
        List<MailMessageInfo> tempList = this.loadMessages();
        // An empty page stops the refresh indicator at once; the call at the end repeats it for
        // every other case.
        if(tempList!=null && tempList.size()==0){
            mRecyclerView.finishRefreshing();
        }
        if (TextUtils.isEmpty(mailUid) && !recycleMode) {
            for (int i = 0; i < tempList.size(); i++) {
                messageList.add(0, tempList.get(i));
                messageAdapter.notifyItemInserted(0);
            }
        } else {
            messageList.clear();
            Collections.reverse(tempList);
            messageList.addAll(tempList);
            messageAdapter.notifyDataSetChanged();
        }
        mRecyclerView.finishRefreshing();
    }

    /**
     * Wires the bottom-bar buttons, pull-to-refresh and the message adapter; initData calls it
     * before any loading.
     */
    private void initRecyclerView() {
        photoItem.setOnClickListener(this);
        pictureItem.setOnClickListener(this);
        delayItem.setOnClickListener(this);
        remindItem.setOnClickListener(this);

        mRecyclerView.getRecyclerView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        mRecyclerView.setRefreshListener(new CustomRecyclerView.RefreshListener() {

            @Override public void onRefresh() {
                reloadMessages();
            }
        });
        // Pulling from the start of the list is what triggers reloadMessages above.
        mRecyclerView.setMode(CustomRecyclerView.Mode.PULL_FROM_START);
        // imageLoader is an inherited field; recycleMode, signature and contactColor are fixed at
        // construction, so they must be set before this line runs.
        messageAdapter = new MailMessageAdapter(this, ownerEmail, mailFileManager, imageLoader, recycleMode, signature, contactColor, messageList);
        messageAdapter.setActionListener(new MailMessageAdapter.OnMessageActionListener() {

            // Opens the menu for the pressed row and returns false.
            @Override public boolean onMessageLongClick(MailMessageInfo information, int position) {

                showMessageMenu(information, position);
                return false;
            }

            // Resending goes through onMailReceived, which reuses the stored message; without a
            // network only a toast is shown.
            @Override public void onResendClick(MailMessageInfo information, int position) {

                boolean isNetworkConnected = NetworkUtils.isNetworkAvailable(MailMessageActivtiy.this);
                if(isNetworkConnected){
                    onMailReceived(information);
                }else{
                    DialogUtils.showCustomToast(MailMessageActivtiy.this,getString(R.string.message_network_error));
                }
            }
        });
        layoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(messageAdapter);
    }


    /**
     * Returns the photo color of the first contact matching the address under ownerEmail; 0 when
     * the address is null or no contact matches.
     */
    public int getContactColor(final String address) {
        // get the color of contact
        int color = 0;
        if (address != null) {
            List<MailContactInfo> matchingContactList = MailContactStore.getInstance().queryByOwnerAndEmail(ownerEmail, address);
            if (null != matchingContactList && matchingContactList.size() > 0) {
                MailContactInfo contactInfo = matchingContactList.get(0);
                color = contactInfo.getUserPhotoColor();
            }
        }
        return color;
    }

    /**
     * Builds a long-press menu whose choice index drives the switch below, so the string order
     * must stay copy, collect toggle, forward, delete. In recycle mode only index 0 exists and
     * cases 1 to 3 cannot be reached.
     */
    public void showMessageMenu(final MailMessageInfo info, final int position) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(R.string.clip_title);

        String[] choices = null;
        if (recycleMode) {
            choices = new String[] { getString(R.string.mail_copy), };
        } else {
            // The second entry's label follows the current collect flag, so the same index means
            // collect or cancel collection.
            if (info.isHasCollect()) {
                choices = new String[] {
                    getString(R.string.mail_copy),
                    getString(R.string.cancel_mail_collection),
                    getString(R.string.forward_mail),
                    getString(R.string.delete_mail),
                };
            } else {
                choices = new String[] {
                    getString(R.string.mail_copy),
                    getString(R.string.mail_collection),
                    getString(R.string.forward_mail),
                    getString(R.string.delete_mail),
                };
            }
        }

        builder.setItems(choices, new DialogInterface.OnClickListener() {

            @Override public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // copy
                        ClipboardHelper cb = ClipboardHelper.getInstance(mContext);
                        cb.copyToClipboard(info.getMessage());
                        DialogUtils.showCustomToast(MailMessageActivtiy.this, getString(R.string.copy_ok));
                        break;
                    case 1:
                        // collect and cancel collect
                        if (info.isHasCollect()) {
                            info.setHasCollect(false);
                            mailStore.updateInfo(info);
                            messageAdapter.notifyItemChanged(position);
                            DialogUtils.showCustomToast(MailMessageActivtiy.this, getString(R.string.cancel_collect_ok));
                        } else {
                            info.setHasCollect(true);
                            mailStore.updateInfo(info);
                            messageAdapter.notifyItemChanged(position);
                            DialogUtils.showCustomToast(MailMessageActivtiy.this, getString(R.string.collect_ok));
                        }
                        break;
                    case 2:
                        // forward
                        if (info.isHasAttachment()) {
                            if (PermissionUtils.checkAndRequest(MailMessageActivtiy.this,
                                                                1003,
                                                                new String[]{"android.permission.READ_EXTERNAL_STORAGE"})) {
                                List<MailFile> mailFileInfoList = mailFileManager.queryAttachments(info.getOwnerEmail(), info.getMessageID(), info.getFolderName());
                                boolean isNetworkConnected = NetworkUtils.isNetworkAvailable(MailMessageActivtiy.this);
                                if(isNetworkConnected){
                                    // Downloads are only started for attachments whose local file
                                    // is missing, and forwarding begins right after without
                                    // waiting for them; offline, nothing is forwarded.
                                    for(MailFile fileInfo:mailFileInfoList){
                                        File file = new File(fileInfo.getFilePath());
                                        if(!file.exists()){
                                            DownloadMailFileService.startDownload(MailMessageActivtiy.this,fileInfo,true);
                                        }
                                    }
                                    forwardMessage(mailFileInfoList, info);
                                } else {
                                    DialogUtils.showCustomToast(MailMessageActivtiy.this,getString(R.string.message_network_error));
                                }
                            }
                        } else {
                            forwardMessage(new ArrayList<MailFile>(), info);
                        }
                        break;
                    case 3:
                        // delete
                        if (info.getDelaySendTime() != null || info.getRemindTime() != null) {
                            if (info.getDelaySendTime() != null) {
                                MailRemindManager.getInstance().handleReminderAlarm(info, MailMessageActivtiy.this, 1);
                            } else {
                                MailRemindManager.getInstance().handleReminderAlarm(info, MailMessageActivtiy.this, 2);
                            }
                        }
                        deleteMailMessage(info);
                        break;
                }
            }
        });
        builder.setCancelable(true);
        builder.create().show();
    }

    /**
     * The row leaves the list first, while the visible list is read from the store before the
     * server call, so it still contains the deleted message; a size of 1 therefore means the
     * thread is now empty. That case posts event 8 and closes the screen; otherwise event 22 is
     * posted with the thread's first non-recycled meta. A false response posts nothing and leaves
     * the row removed.
     */
    private void deleteMailMessage(MailMessageInfo info) {

        removeMessage(info);
        final List<MailMessageInfo> messageInfoList = mailStore.listVisibleByOwnerTitleTrack(ownerEmail, title, trackId);
        MailManager.getInstance().recycleMessage(LOG_TAG, info, new MailCallback() {

            @Override public void onSuccess(Object response) {
                handleDeleteResult((Boolean)response);
            }

            public void handleDeleteResult(Boolean response) {

                if (response) {
                    if (messageInfoList.size() == 1) {
                        MailMessageActivtiy.this.post(new EventFilter(8, null));
                        MailMessageActivtiy.this.finish();
                    } else {
                        List<MessageMeta> metaList = messageMetaStore.listNotRecycled(ownerEmail, trackId, title);
                        if(null!=metaList && metaList.size()>0){
                            MailMessageActivtiy.this.post(new EventFilter(22, metaList.get(0)));
                        }
                    }
                }
            }
        });
    }

    /**
     * Request code 1004 makes onActivityResult reload the whole list when the forward screen
     * returns.
     */
    private void forwardMessage(List<MailFile> mailFileInfoList, MailMessageInfo info) {
        Intent intent = new Intent(MailMessageActivtiy.this, ForwardMailActivity.class);
        intent.putExtra("com.lannoro.sigma.extra.OwnerEmail", ownerEmail);
        intent.putExtra("com.lannoro.sigma.extra.Title", title);
        intent.putExtra("com.lannoro.sigma.extra.Content", info);
        intent.putExtra("com.lannoro.sigma.extra.TrackId", trackId);
        intent.putExtra("com.lannoro.sigma.extra.MESSAGE_MAIL_FILE_LIST", (Serializable)mailFileInfoList);
        startActivityForResult(intent, 1004);
    }

    /**
     * messageList is cleared before loadMessages runs, and loadMessages reads the adapter's item
     * count as the page offset, so the order of these two steps decides which page is fetched; the
     * view then scrolls to the last row.
     */
    private void reloadAllMessages() {
        messageList.clear();
        List<MailMessageInfo> messages = this.loadMessages();
        Collections.reverse(messages);
        messageList.addAll(messages);
        messageAdapter.notifyDataSetChanged();
        layoutManager.scrollToPositionWithOffset(messageAdapter.getItemCount() - 1, 0);
        mRecyclerView.finishRefreshing();
    }

    /**
     * Paging mode, with no UID and not recycled, asks for 10 rows starting at the adapter's
     * current item count, so 20 shown rows give offset 20; otherwise the whole thread is returned.
     */
    private List<MailMessageInfo> loadMessages() {
        List<MailMessageInfo> list = new ArrayList<MailMessageInfo>();
        
        if (TextUtils.isEmpty(mailUid) && !recycleMode) { 
            list = mailStore.listVisiblePage(ownerEmail, title, trackId, 10, messageAdapter.getItemCount());
        } else {
            list = mailStore.listByOwnerTrackTitle(ownerEmail, trackId, title);
        }
        
        return list;
    }

    /**
     * The insert position is read before the add, so it equals the index the new row gets when the
     * data count matches the list size; the view then scrolls to the end.
     */
    private void addMessage(MailMessageInfo info) {
        int position = messageAdapter.getDataItemCount();
        messageList.add(info);
        messageAdapter.notifyItemInserted(position);
        layoutManager.scrollToPositionWithOffset(messageAdapter.getItemCount() - 1, 0);
    }

    /**
     * Matches on message ID, skipping rows with an empty ID, and removes only the first match;
     * nothing happens when no row matches.
     */
    private void removeMessage(MailMessageInfo info) {
        int position = -1;
        for (MailMessageInfo mailMessageInfo : messageList) {
            if (!TextUtils.isEmpty(mailMessageInfo.getMessageID()) && mailMessageInfo.getMessageID().equals(info.getMessageID())) {
                position = messageList.indexOf(mailMessageInfo);
                break;
            }
        }

        if(position!=-1){
            messageList.remove(position);
            messageAdapter.notifyItemRemoved(position);
        }
    }

    /**
     * Scans the stored thread in store order and returns the first message whose folder type is
     * not 2; null when the thread is empty or every message has folder type 2. sendMessage treats
     * a non-null result as the message to reply to.
     */
    public MailMessageInfo findDraftMessage() {
        List<MailMessageInfo> localMessages = new ArrayList<MailMessageInfo>();
        List<MailMessageInfo> infoList = mailStore.listByOwnerTrackTitle(ownerEmail, trackId, title);
        if (!infoList.isEmpty()) {
            // first message that is not in the sent folder (folder type 2)
            for (MailMessageInfo info : infoList) {
                boolean isSent = (info.getFolderType() == 2);
                if (!isSent) {
                    return info;
                }
            }
        }

        return null;
    }

    /**
     * Nothing happens with neither text nor files, or when the list is empty, because the header
     * fields are copied from an existing message.
     */
    private void sendMessage() {
        String content = bottomEdittext.getText().toString().trim();
        if (TextUtils.isEmpty(content) && selectedFilePaths.isEmpty()) {
            return;
        }

        if (messageList.isEmpty()) {
            return;
        }

        MailMessageInfo draftInfo = findDraftMessage();
        String from;
        String to;
        String cc;
        String folder;
        String subject;
        // This local shadows the field, so from here on trackId means the track id of the message
        // the headers come from.
        String trackId;
        boolean replyMessage = false;
        MailSenderInfo mailSenderInfo = new MailSenderInfo();
        List<MailFile> attachmentFiles = new ArrayList<MailFile>();
        List<MailFile> inlineAttachments = new ArrayList<MailFile>();
        List<MailFile> inlineAttachmentsUpdate = new ArrayList<MailFile>();

        // reply message
        if (draftInfo != null) {
            // Replies go to the other party: for From "a@x" and owner "me@y", to is "a@x"; when
            // From contains the owner address, to falls back to the message's TO, or "" when that
            // is null. For CC "c@z" and TO "me@y", cc becomes "c@z,me@y"; without CC it is just
            // TO.
            from = draftInfo.getOwnerEmail();
            to = (null!=draftInfo.getFrom() && !draftInfo.getFrom().contains(from)) ?
                    draftInfo.getFrom() : (null!=draftInfo.getRecipientTO() ? draftInfo.getRecipientTO() : "");
            cc = !TextUtils.isEmpty(draftInfo.getRecipientCC()) ?
                    draftInfo.getRecipientCC() + "," + draftInfo.getRecipientTO() : draftInfo.getRecipientTO();
            folder = draftInfo.getFolderName();
            subject = MailUtils.stripReplyPrefix(draftInfo.getSubject());
            trackId = draftInfo.getTrackId();
            replyMessage = true;
        } else {
            // Without a reply target, every header is copied from the first row in the list.
            from = messageList.get(0).getOwnerEmail();
            to = messageList.get(0).getRecipientTO();
            cc = messageList.get(0).getRecipientCC();
            folder = messageList.get(0).getFolderName();
            subject = messageList.get(0).getSubject();
            trackId = messageList.get(0).getTrackId();
        }


        if (replyMessage) {
            if(draftInfo.isHasAttachment()){
                // Inline files of the reply target are carried into the reply. A missing file is
                // downloaded when online; if storage permission is not yet held, the method
                // returns before anything is stored, and request code 1006 has no case in
                // onRequestPermissionsResult. Offline, a missing file is still added.
                mailFiles = mailFileManager.queryInlineFiles(draftInfo.getOwnerEmail(),draftInfo.getMessageID(),draftInfo.getFolderName());
                for(MailFile attachFileInfo:mailFiles){
                    File file = new File(attachFileInfo.getFilePath());
                    if(!file.exists()){
                        boolean isNetworkConnected = NetworkUtils.isNetworkAvailable(MailMessageActivtiy.this);
                        if(isNetworkConnected){
                            if (PermissionUtils.checkAndRequest(MailMessageActivtiy.this,
                                                                1006,
                                                                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})) {
                                attachFileInfo.setDownloading(true);
                                mailFileManager.update(attachFileInfo);
                                DownloadMailFileService.startDownload(MailMessageActivtiy.this,attachFileInfo,true);
                            } else {
                                return;
                            }
                        }
                    }
                    inlineAttachments.add(attachFileInfo);
                }
            }
        } 

        String sendMessageId = MailUtils.generateAddress(from);
        mailSenderInfo.setFromAddress(from);
        mailSenderInfo.setToAddress(to);
        mailSenderInfo.setCcAddress(cc);
        mailSenderInfo.setSubject(subject);
        mailSenderInfo.setSendMessageId(sendMessageId);
        mailSenderInfo.setSigmaId(MailUtils.generateMessageId());
        mailSenderInfo.setTrackId(trackId);
        mailSenderInfo.setFolderName(folder);
        // The mail is always flagged as HTML.
        mailSenderInfo.setHtml(true);

        mailSenderInfo.setAttachFileNames(toStringArray(selectedFilePaths));
        mailSenderInfo.setContent(content);

        // The local copy is flagged pending so the adapter can show it as unsent until event 17
        // clears the flag in updateMessageStatus.
        MailMessageInfo info = new MailMessageInfo(ownerEmail, false, mailSenderInfo, replyMessage);
        info.setPending(true);
        // The copy is filed under the first folder of type 2, the same type findDraftMessage
        // treats as sent.
        List<MailFolderInfo> folderInfos = MailFolderStore.getInstance().queryByOwnerAndType(info.getOwnerEmail(), 2);
        if (null != folderInfos && folderInfos.size() > 0) {
            info.setFolderName(folderInfos.get(0).getShortName());
        }

        // Pending delay and reminder times are used once: they move into this message and are
        // cleared, so the next message starts without them.
        if (null != delayTime) {
            info.setDelaySendTime(delayTime);
            delayTime = null;
        }
        if (null != remindTime) {
            info.setRemindTime(remindTime);
            remindTime = null;
        }

        if (draftInfo != null) {
            info.setReplyForderName(draftInfo.getFolderName());
            info.setReplyMailUid(draftInfo.getMailUid());
        }
        // The row is inserted before any file records are built, and each record below is keyed by
        // the new message's ID, sigma id and received date.
        mailStore.insertInfo(info);
        
        // Each picked path becomes an attachment record; image file names get image/jpeg, every
        // other file application/octet-stream.
        if(toStringArray(selectedFilePaths).length>0){
            info.setHasAttachment(true);
            for (String filePath : selectedFilePaths) {  
                String fileName = getFileName(filePath);
                String contentType = "application/octet-stream";
                if (FileUtils.isImageFile(fileName)) {
                    contentType = "image/jpeg";
                }
                MailFile mailFileInfo = new MailFile(info.getMessageID(), contentType, 100, fileName, filePath,info.getOwnerEmail(),info.getFolderName(),info.getSigmaId(),info.getReceivedDate());
                mailFileInfo.setAttachment(true);
                attachmentFiles.add(mailFileInfo);
            }
            mailFileManager.insertAll(attachmentFiles);
        }

        // Each inline file of the reply target is copied into a new record under the new message,
        // keeping its content ID, inline flag and unique ID.
        for(MailFile inlineFileInfo : inlineAttachments){
            info.setHasAttachment(true);
            MailFile inlineAttachment = new MailFile(info.getMessageID(),inlineFileInfo.getContentType(), 100,inlineFileInfo.getFileName(), inlineFileInfo.getFilePath(),info.getOwnerEmail(),info.getFolderName(),info.getSigmaId(),info.getReceivedDate());
            inlineAttachment.setContentID(inlineFileInfo.getContentID());
            inlineAttachment.setInline(inlineFileInfo.isInline());
            inlineAttachment.setUniqueID(inlineFileInfo.getUniqueID());
            inlineAttachmentsUpdate.add(inlineAttachment);
        }
        if(!inlineAttachmentsUpdate.isEmpty()){
            mailFileManager.insertAll(inlineAttachmentsUpdate);
        }

        // The attachment flag was set after insertInfo, so it is saved with this extra update.
        if (info.isHasAttachment()) {
            mailStore.updateInfo(info);
        }
        // isNewMessage true raises the thread's message count by one; the row is then appended at
        // the bottom.
        saveMessageMeta(info, true);
        addMessage(info);

        // With no delay the mail goes out now: a reply uses send type 1 with the target's folder,
        // UID and both file lists, otherwise type 0 with only the picked files. A delayed message
        // is only handed to the scheduler.
        if (info.getDelaySendTime() == null) {
            if (draftInfo != null) {
                List<MailFile> mailFiles = new ArrayList<>();
                mailFiles.addAll(attachmentFiles);
                mailFiles.addAll(inlineAttachmentsUpdate);
                sendMailWithFiles(mailSenderInfo, mailFiles, replyMessage, 1, draftInfo.getFolderName(), draftInfo.getMailUid());
            } else {
                sendMailWithFiles(mailSenderInfo, attachmentFiles, replyMessage, 0, "",0L);
            }

            if (null != info.getRemindTime()) {
                MailRemindManager.getInstance().scheduleSendDelay(this, info);
            }
        } else {
            MailRemindManager.getInstance().scheduleReceiveDelay(this, info);
        }
        // Clearing the text also fires the text watcher, which disables the send button again.
        bottomEdittext.setText("");
        selectedFilePaths.clear();
        horizontalLinearlayout.setVisibility(View.GONE);
        selectedFiles.clear();

        sentFlag = true;
    }

    /**
     * Both callers pass LOG_TAG, so onDestroy's cancel applies. Any non-empty messageId in the
     * reply posts event 17, and a failure posts it again after the toast:
     * {"success":false,"messageId":"m1"} gives two events for m1, while an empty id is ignored by
     * the event handler.
     */
    private void sendMailWithFiles(MailSenderInfo senderInfo, List<MailFile> attachmentFileInfo, boolean replyMessage, int sendType, String folderName, long replyUid) {

        MailManager.getInstance().sendMessage(LOG_TAG, mContext, senderInfo, attachmentFileInfo, replyMessage, sendType, folderName,replyUid,new MailCallback() {
            @Override
            public void onSuccess(Object response) {
                handleSendResult((JSONObject) response);
            }

            @Override
            public void onError(Throwable throwable) {}

            @Override
            public void onFinish() {}

            public void handleSendResult(JSONObject response) {
                JSONObject reault = response;
                boolean success = reault.optBoolean("success", false);
                String messageId = reault.optString("messageId");
                if (!TextUtils.isEmpty(messageId)) {
                    MailMessageActivtiy.this.post(new EventFilter(17, messageId));
                }
                if (!success) {
                    showToast(getString(R.string.send_mail_fail));
                    MailMessageActivtiy.this.post(new EventFilter(17, messageId));
                }
            }
        });
    }

    /**
     * Text after the last slash: "/sdcard/DCIM/a.jpg" gives "a.jpg"; with no slash lastIndexOf is
     * -1, so the whole string is returned.
     */
    private String getFileName(String filePath) {
        return filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
    }

    /**
     * Resends an existing message: clears the failed flag, marks it pending and local, gives it
     * the current time, and saves it. isNewMessage false leaves the thread's message count
     * unchanged, and remove then add moves the row to the bottom.
     */
    private void onMailReceived(MailMessageInfo mailMessageInfo) {

        List<MailFile> mailfiles = mailFileManager.queryAttachments(mailMessageInfo.getOwnerEmail(),mailMessageInfo.getMessageID(),mailMessageInfo.getFolderName());
        mailMessageInfo.setSendFailed(false);
        mailMessageInfo.setPending(true);
        mailMessageInfo.setLocal(true);
        mailMessageInfo.setReceivedDate(new Date());
        mailStore.updateInfo(mailMessageInfo);
        saveMessageMeta(mailMessageInfo, false);
        removeMessage(mailMessageInfo);
        addMessage(mailMessageInfo);

        MailSenderInfo senderInfo = new MailSenderInfo(mailMessageInfo, ownerEmail);
        ArrayList<String> fileList = new ArrayList<>();
        for(MailFile fileInfo:mailfiles){
            fileList.add(fileInfo.getFilePath());
        }
        senderInfo.setAttachFileNames(toStringArray(fileList));
        String folderName;
        if (!TextUtils.isEmpty(mailMessageInfo.getReplyForderName())) {
            folderName = mailMessageInfo.getReplyForderName();
        } else {
            folderName = "";
        }

        // Resends always use send type 1; the reply flag comes from getHasDescription, and the
        // folder is "" when no reply folder was stored.
        sendMailWithFiles(
                senderInfo,
                mailfiles,
                mailMessageInfo.getHasDescription(),
                1,
                folderName,
                mailMessageInfo.getReplyMailUid()
        );
        sentFlag = true;
    }

    /**
     * Copies the list in order into a new array; an empty list gives a zero-length array.
     */
    public String[] toStringArray(ArrayList<String> list) {

        String[] result = new String[list.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = list.get(i);
        }
        return result;
    }

    /**
     * Refreshes the thread's preview: every non-recycled meta row gets the message text cut to 50
     * characters, so an 80-character text keeps its first 50, plus the message's date and an
     * unread count of 0. When the thread has no meta row yet, a new one built from the message is
     * inserted instead.
     */
    private void saveMessageMeta(MailMessageInfo info, boolean isNewMessage) {

        MessageMeta meta = new MessageMeta(info);
        final List<MessageMeta> metaList = messageMetaStore.listNotRecycled(ownerEmail, meta.getTrackId(), meta.getTitle());
        if (!metaList.isEmpty()) {
            for (MessageMeta messageMeta : metaList) {
                String infoNewMessage = TextUtils.isEmpty(meta.getNewMessage()) || (meta.getNewMessage().length() <= 50) ?
                        meta.getNewMessage() : meta.getNewMessage().substring(0, 50);
                messageMeta.setNewMessage(infoNewMessage);
                messageMeta.setReceivedDate(meta.getReceivedDate());
                if(isNewMessage){
                    messageMeta.setMessageCount(messageMeta.getMessageCount() + 1);
                }
                messageMeta.setUnreadMessageCount(0);
                messageMetaStore.updateMeta(messageMeta);
            }
        } else {
            messageMetaStore.insertMeta(meta);
        }
    }

    /**
     * Walks from the end, where new rows are appended, and stops at the first row with this ID. It
     * clears pending, copies the attachment and failed flags from the first stored row with that
     * ID, and refreshes only that row.
     */
    private void updateMessageStatus(String messageId) {

        if (!messageList.isEmpty()) {
            synchronized (messageList) {
                for (int index = messageList.size() - 1; index >= 0; index--) {
                    MailMessageInfo info = messageList.get(index);
                    if (messageId.equals(info.getMessageID())) {
                        info.setPending(false);
                        List<MailMessageInfo> dbInfoList = mailStore.listByMessageId(ownerEmail, messageId, info.getFolderName());
                        MailMessageInfo dbInfo = dbInfoList.get(0);
                        info.setHasAttachment(dbInfo.isHasAttachment());
                        info.setSendFailed(dbInfo.isSendFailed());

                        // Only owners whose address contains one of these two domain strings have
                        // the row marked loaded and saved back to the store.
                        if (null != info.getOwnerEmail() && (info.getOwnerEmail().contains("yahoo.com") || info.getOwnerEmail().contains("sina.cn"))) {
                            info.setLoaded(true);
                            mailStore.updateInfo(info);
                        }

                        messageList.set(index, info);
                        messageAdapter.notifyItemChanged(index);

                        break;
                    }
                }
            }
        }
    }

    /**
     * On touch-down outside the focused text field the keyboard is hidden; the event is always
     * passed on to the normal dispatch.
     */
    @Override public boolean dispatchTouchEvent(MotionEvent ev) {
        if(ev.getAction() == MotionEvent.ACTION_DOWN){
            View v = getCurrentFocus();
            if (InputUtils.isOutsideEditText(v, ev)) {
                InputUtils.hideKeyboard(v.getWindowToken(), this);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Sends the whole current list to the server together with the account; only onFinish has an
     * effect, hiding the loading indicator.
     */
    private void syncMessageFlags() {
        MailManager.getInstance().markMessagesRead(LOG_TAG, accountInfo, messageList, new MailCallback() {
            @Override
            public void onSuccess(Object response) {
                handleSyncResult((Boolean)response);
            }

            @Override
            public void onFinish() {
            	hideLoading();
            }

            public void handleSyncResult(Boolean response) {}
        });
    }

    /**
     * Any message flagged unread triggers one sync call with the whole list; the flags are
     * cleared on the in-memory objects first. Only the thread's first non-recycled meta gets its
     * unread count reset. This has to run before super.finish().
     */
    @Override public void finish() {
        boolean hadUnread = false;
        for (MailMessageInfo info : messageList) {
            if (info.isUnread()) {
                info.setUnread(false);
                hadUnread = true;
            }
        }

        if (hadUnread) {
            syncMessageFlags();
        }
        
        final List<MessageMeta> metaList = messageMetaStore.listNotRecycled(ownerEmail, trackId, title);
        if (!metaList.isEmpty()) {
            MessageMeta messageMeta = metaList.get(0);
            messageMeta.setUnreadMessageCount(0);
            messageMetaStore.updateMeta(messageMeta);

            // A delay time already in the past clears the thread's delay flag and posts event 25
            // with the meta.
            if (null != messageMeta.getDelayTime()) {
                Date now = Calendar.getInstance().getTime();
                if (now.after(messageMeta.getDelayTime())) {
                    messageMeta.setHasDelay(false);
                    messageMetaStore.updateMeta(messageMeta);
                    post(new EventFilter(25,messageMeta));
                }
            }
            // Event 16 is posted after any send or resend in this session, event 22 otherwise,
            // both with the same first meta row.
            if (sentFlag) {
                post(new EventFilter(16, metaList.get(0)));
            } else {
                post(new EventFilter(22, metaList.get(0)));
            }
        }
        super.finish();
        overridePendingTransition(0, R.anim.right_out);
    }

    /**
     * A delay or reminder time picked for the next message; sendMessage moves it into the message
     * and resets it. The two flags below drive the toggle behaviour of the delay and reminder
     * buttons.
     */
    private Date delayTime;
    private Date remindTime;
    private boolean delayScheduled = false;
    private boolean remindScheduled = false;

    /**
     * The camera and gallery buttons are refused once 10 files are selected. Delay and reminder
     * cannot both be set: pressing either while the other is set only offers to remove the other
     * one, and pressing one that is already set offers to remove it.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.photo_item:
                if(selectedFiles.size()<10){
                    photoItem.setImageResource(R.drawable.chat_icon_cam_sel);
                    pickFiles(10, selectedFilePaths, true);
                    photoItem.setImageResource(R.drawable.chat_icon_cam_nor);
                }else {
                    DialogUtils.showCustomToast(mContext,mContext.getString(R.string.select_max_tips));
                }
                break;
            case R.id.picture_item:
                if(selectedFiles.size()<10){
                    pictureItem.setImageResource(R.drawable.chat_icon_img_sel);
                    pickFiles(10, selectedFilePaths, false);
                    pictureItem.setImageResource(R.drawable.chat_icon_img_nor);
                }else {
                    DialogUtils.showCustomToast(mContext,mContext.getString(R.string.select_max_tips));
                }
                break;
            case R.id.delay_item:
                if (remindScheduled) {
                    DialogUtils.showAlertDialog(this, getString(R.string.delete_remind_send), "", new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialogInterface, int what) {
                            remindTime = null;
                            remindScheduled = false;
                            remindItem.setImageResource(R.drawable.chat_btn_alarm_nor);
                            send_layout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
                        }
                    });
                    return;
                }

                if (delayScheduled) {
                    DialogUtils.showAlertDialog(this, getString(R.string.delete_schedule_send), "", new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialogInterface, int what) {
                            delayTime = null;
                            delayScheduled = false;
                            delayItem.setImageResource(R.drawable.chat_icon_delay_nor);
                            send_layout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
                        }
                    });
                } else {
                    delayItem.setImageResource(R.drawable.chat_icon_delay_sel);
                    remindItem.setImageResource(R.drawable.chat_btn_alarm_nor);
                    // The bar is only tinted through setDate when a valid time is picked; an
                    // invalid time shows a tip, and closing the popup with no delay time resets
                    // the icon and background.
                    new DelaySendPopup(mContext, new DelaySendPopup.DelaySendListener() {
                        @Override
                        public void onTimeSelected(Date time) {
                            setDate(time);
                        }

                        @Override
                        public void onTimeInvalid() {
                            send_layout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
                            DialogUtils.showCustomToast(mContext, mContext.getString(R.string.scheduled_tip));
                        }
                    })
                    .setDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            if (null == delayTime) {
                                send_layout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
                                delayItem.setImageResource(R.drawable.chat_icon_delay_nor);
                            }
                        }
                    })
                    .showAtLocation(parentView, Gravity.CENTER, 5, 5);
                }
                break;
            case R.id.remind_item:
                if (delayScheduled) {
                    DialogUtils.showAlertDialog(this, getString(R.string.delete_schedule_send), "", new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialogInterface, int what) {
                            delayTime = null;
                            delayScheduled = false;
                            delayItem.setImageResource(R.drawable.chat_icon_delay_nor);
                            send_layout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
                        }
                    });
                    return;
                }

                if (remindScheduled) {
                    remindScheduled = false;
                    DialogUtils.showAlertDialog(this, getString(R.string.delete_remind_send), "", new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialogInterface, int what) {
                            remindTime = null;
                            remindItem.setImageResource(R.drawable.chat_btn_alarm_nor);
                            send_layout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
                        }
                    });
                } else {
                    remindItem.setImageResource(R.drawable.chat_btn_alarm_sel);
                    delayItem.setImageResource(R.drawable.chat_icon_delay_nor);
                    // Each of the three presets passes its time to setRemindTime; closing the
                    // popup with no reminder time resets the icon and background.
                    new RemindPopup(mContext, new RemindPopup.RemindListener() {
                        @Override public void onOneDaySelected(Date time) {
                            setRemindTime(time);
                        }

                        @Override public void onThreeDaysSelected(Date time) {
                            setRemindTime(time);
                        }

                        @Override public void onOneWeekSelected(Date time) {
                            setRemindTime(time);
                        }
                    })
                    .setDismissListener(new PopupWindow.OnDismissListener() {
                        @Override public void onDismiss() {
                            if (null == remindTime) {
                                send_layout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
                                remindItem.setImageResource(R.drawable.chat_btn_alarm_nor);
                            }
                        }
                    })
                    .showAtLocation(parentView, Gravity.BOTTOM, 5, 5);

                }
                break;
            default:
                break;
        }
    }

    /**
     * Marks a reminder as chosen for the next message, tints the input bar, and focuses the editor
     * with the keyboard shown so the user can type right away.
     */
    private void setRemindTime(Date time) {
        remindScheduled = true;
        send_layout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.bg_color));
        bottomEdittext.requestFocus();
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        remindTime = null;
        remindTime = time;
    }

    /**
     * Same steps as setRemindTime for a delay time, and it also switches the delay icon to
     * selected.
     */
    private void setDate(Date time) {
        delayScheduled = true;
        delayItem.setImageResource(R.drawable.chat_icon_delay_sel);
        send_layout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.bg_color));
        bottomEdittext.requestFocus();
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        delayTime = null;
        delayTime = time;
    }

    /**
     * The camera path needs storage and camera permission (code 1002) and prepends the existing
     * paths one at a time, which reverses them: existing [a, b] and new [p] give [b, a, p]. The
     * gallery path needs storage permission (code 1001), passes the current paths to the picker,
     * and lets its result replace the selection.
     */
    private void pickFiles(final int maxCount, final ArrayList<String> localCopy, boolean takePhoto) {

        if (takePhoto) {
            if (PermissionUtils.checkAndRequest(
                    this, 1002,
                    new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA"}
            )) {
                GalleryUtils.takePhoto(
                        this, new GalleryUtils.OnPhotosSelectedListener() {
                            @Override
                            public void onPhotosSelected(List<String> selectedPhotos) {
                                for (String selectedPhotoPath : selectedFilePaths) {
                                    selectedPhotos.add(0, selectedPhotoPath);
                                }
                                setSelectedFiles(selectedPhotos);
                            }
                        }
                );
            }
        } else {
            if (PermissionUtils.checkAndRequest(this, 1001, new String[]{"android.permission.READ_EXTERNAL_STORAGE"})) {
                GalleryUtils.selectPhotos(
                        this,
                        maxCount > 1,
                        maxCount,
                        localCopy,
                        new GalleryUtils.OnPhotosSelectedListener() {
                            @Override
                            public void onPhotosSelected(List<String> selectedPhotos) {
                                setSelectedFiles(selectedPhotos);
                            }
                        }
                );
            }
        }
    }

    /** 显示已经选中的文件 */
    protected void setSelectedFiles(List<String> list) {

        // An empty result is ignored, so the previous selection and strip stay as they were.
        if (!list.isEmpty()) {
            selectedFilePaths.clear();
            selectedFilePaths.addAll(list);
            if (list.size() > 0) {
                sendMail.setImageResource(R.drawable.chat_btn_sent_sel);
                sendMailLayout.setClickable(true);
                horizontalLinearlayout.setVisibility(View.VISIBLE);

                // selectedFiles is rebuilt from the paths, and a new adapter is created for the
                // strip on every selection.
                selectedFiles.clear();
                for (String photo : selectedFilePaths) {
                    MailFileInfo mailFileInfo = new MailFileInfo();
                    String fileName = getFileName(photo);
                    mailFileInfo.setMailFileAddress(photo);
                    mailFileInfo.setMailFileDrawable(MailUtils.getChatFileIcon(fileName));
                    if (FileUtils.isImageFile(fileName)) {
                        mailFileInfo.setDrawableType(true);
                    } else {
                        mailFileInfo.setDrawableType(false);
                    }

                    selectedFiles.add(mailFileInfo);
                }

                fileAdapter = new CommonAdapter<MailFileInfo>(this, R.layout.send_mail_file_item, selectedFiles) {

                    @Override
                    public void convert(ViewHolder holder, final int position, MailFileInfo mailFileInfo) {
                        ImageView image = holder.getView(R.id.list_item);
                        // Only image files are loaded from their path as thumbnails.
                        if (mailFileInfo.isDrawableType()) {
                            imageLoader.load(mailFileInfo.getMailFileAddress(), image);
                        } else {
                            imageLoader.load("", image);
                        }
                        image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The position captured when the row was bound picks the file to
                                // preview.
                                MailFileInfo mailFileInfo = selectedFiles.get(position);
                                Intent intent = new Intent(MailMessageActivtiy.this, PreviewMailImageActivity.class);
                                MailFile mailFileInfo1 = new MailFile();
                                mailFileInfo1.setFilePath(mailFileInfo.getMailFileAddress());
                                intent.putExtra("com.lannoro.sigma.extra.MESSAGE_MAIL_FILE", mailFileInfo1);
                                startActivity(intent);
                                overridePendingTransition(R.anim.activity_open, 0);
                            }
                        });

                        holder.getView(R.id.mail_file_delete).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Removes the tapped file and rebuilds the paths from
                                // selectedFiles. When none remain the strip is hidden and the send
                                // button follows the text; when files remain, the button is left
                                // unchanged.
                                selectedFiles.remove(selectedFiles.get(position));
                                fileAdapter.notifyDataSetChanged();
                                selectedFilePaths.clear();
                                for(MailFileInfo fileInfo : selectedFiles){
                                    selectedFilePaths.add(fileInfo.getMailFileAddress());
                                }
                                if(selectedFilePaths.size()==0){
                                    horizontalLinearlayout.setVisibility(View.GONE);
                                    if(!bottomEdittext.getText().toString().trim().isEmpty()){
                                        sendMail.setImageResource(R.drawable.chat_btn_sent_sel);
                                        sendMailLayout.setClickable(true);
                                    } else {
                                        sendMail.setImageResource(R.drawable.chat_btn_sent_nor);
                                        sendMailLayout.setClickable(false);
                                    }
                                }
                            }
                        });
                    }
                };
                horizontalListView.setAdapter(fileAdapter);
                // Focus moves to the editor and the keyboard is kept visible after a selection.
                bottomEdittext.requestFocus();
                this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            } else {
                horizontalLinearlayout.setVisibility(View.GONE);
                sendMail.setImageResource(R.drawable.chat_btn_sent_nor);
                sendMailLayout.setClickable(false);
            }
        }
    }

    @Override public void onRequestPermissionsResult(int requestCode,
                                                     String[] permissions,
                                                     int[] grantResults) {
        // Only codes 1001 and 1002 are handled; 1001 repeats the gallery pick, and every other
        // code does nothing.
        switch (requestCode) {
            case 1001:
                if (PermissionUtils.allGranted(grantResults)) {
                    pickFiles(10, selectedFilePaths, false);
                }
                break;
            case 1002:
                // Both results, storage and camera, must be granted. The existing
                // selection is appended after the new photo: [p, a, b].
                if (PermissionUtils.allGranted(grantResults)) {
                    GalleryUtils.takePhoto(this, new GalleryUtils.OnPhotosSelectedListener() {
                        @Override
                        public void onPhotosSelected(List<String> selectedPhotos) {
                            for (String selectedPhotoPath : selectedFilePaths) {
                                selectedPhotos.add(selectedPhotoPath);
                            }
                            setSelectedFiles(selectedPhotos);
                        }
                    });
                }
                break;
            default:
                break;
        }
    }


    /**
     * The send button's state depends only on whether the trimmed text is empty, so deleting all
     * text disables sending even while files are selected.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            if(!bottomEdittext.getText().toString().trim().isEmpty()){
                sendMail.setImageResource(R.drawable.chat_btn_sent_sel);
                sendMailLayout.setClickable(true);
            } else {
                sendMail.setImageResource(R.drawable.chat_btn_sent_nor);
                sendMailLayout.setClickable(false);
            }

        }

        @Override public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Sync broadcasts are received only between onResume and onPause.
        if (null == syncReceiver) {
            syncReceiver = new SyncReceiver();
            IntentFilter intentFilter = new IntentFilter("com.lannoro.sigma.mail.action.sync");
            registerReceiver(syncReceiver, intentFilter);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != syncReceiver) {
            unregisterReceiver(syncReceiver);
            syncReceiver = null;
        }
    }

    /**
     * Handles only status code 5; a missing status gives 0 and is ignored. Rows whose UID is in
     * the broadcast are replaced by their first stored copy, and if any were replaced or a
     * broadcast title equals the first row's title, the whole list is reloaded.
     */
    private class SyncReceiver extends BroadcastReceiver {
        @Override public void onReceive(Context context, Intent intent) {
            // mail sync status
            if (null != intent) {
                if (intent.getAction().equals("com.lannoro.sigma.mail.action.sync")) {

                    int optionCode = intent.getIntExtra("com.lannoro.sigma.mail.extra.Status", 0);
                    ArrayList<String> titleList = intent.getStringArrayListExtra("com.lannoro.sigma.mail.extra.Status_Data");
                    ArrayList<String> mailUIDList = intent.getStringArrayListExtra("com.lannoro.sigma.mail.extra.MailUID");

                    boolean noCount = false;
                    switch (optionCode) {
                        case 5:
                            if (null != mailUIDList && mailUIDList.size() > 0) {
                                for (String mailUid : mailUIDList) {
                                    ListIterator<MailMessageInfo> mailMessageInfoListIterator = messageList.listIterator();
                                    while (mailMessageInfoListIterator.hasNext()) {
                                        MailMessageInfo next = mailMessageInfoListIterator.next();
                                        if (String.valueOf(next.getMailUid()).equals(mailUid)) {
                                            int position = messageList.indexOf(next);

                                            List<MailMessageInfo> list = mailStore.listByUidTitleTrack(ownerEmail, mailUid, title, trackId);
                                            if(null!=list && list.size()>0){
                                                messageList.set(position, list.get(0));
                                                messageAdapter.notifyItemChanged(position);

                                                noCount = true;
                                            }
                                        }
                                    }
                                }
                            }

                            if (null != titleList && titleList.size() > 0
                                    && null != messageList && messageList.size() > 0
                                    && !TextUtils.isEmpty(messageList.get(0).getTitle())) {
                                
                                // This loop variable shadows the title field; it is compared only
                                // with the first row's title.
                                for (String title : titleList) {
                                    if (title.equals(messageList.get(0).getTitle())) {
                                        noCount = true;
                                    }
                                }
                            }
                            if (noCount) {
                                reloadMessagesInOrder();
                            }

                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Prepending each loaded row reverses the store order, so [a, b, c] becomes [c, b, a]; the
     * list is cleared before loadMessages reads the adapter count, and the view scrolls to the
     * last row.
     */
    private void reloadMessagesInOrder() {
        messageList.clear();
        List<MailMessageInfo> infoList = this.loadMessages();
        List<MailMessageInfo> tempList = new ArrayList<>();
        for (MailMessageInfo messageInfo: infoList) {
            tempList.add(0, messageInfo);
        }
        messageList.addAll(0, tempList);
        messageAdapter.notifyDataSetChanged();
        layoutManager.scrollToPositionWithOffset(messageAdapter.getItemCount() - 1, 0);
    }

    @Subscribe
    public void onEventMainThread(final EventFilter event) {
        
        if (event != null) {
            
            // Event 6 redraws rows whose message ID matches the payload; event 7 replaces rows
            // whose UID matches the payload message; event 17 updates a sent message's status; any
            // other type is ignored.
            switch (event.getEventTypes()) {
                case 6:
                    String pendingMessageId = (String)event.getPayload();
                    if (null != pendingMessageId) {
                        ListIterator<MailMessageInfo> mailMessageInfoListIterator = messageList.listIterator();
                        while (mailMessageInfoListIterator.hasNext()) {
                            MailMessageInfo next = mailMessageInfoListIterator.next();
                            if (null!=next.getMessageID() && next.getMessageID().equals(pendingMessageId)) {
                                int position = messageList.indexOf(next);
                                messageAdapter.notifyItemChanged(position);
                            }
                        }
                    }
                    break;
                case 7:
                    MailMessageInfo messageInfo = (MailMessageInfo)event.getPayload();
                    ListIterator<MailMessageInfo> mailMessageInfoListIterator = messageList.listIterator();
                    while (mailMessageInfoListIterator.hasNext()) {
                        MailMessageInfo next = mailMessageInfoListIterator.next();
                        // UIDs are compared as strings, and the payload object itself is put into
                        // the list.
                        if (String.valueOf(next.getMailUid()).equals(String.valueOf(messageInfo.getMailUid()))) {
                            int position = messageList.indexOf(next);
                            messageList.set(position, messageInfo);
                            messageAdapter.notifyItemChanged(position);
                        }
                    }
                    break;
                case 17:
                    String messageId = (String) event.getPayload();
                    if (!TextUtils.isEmpty(messageId)) {
                        updateMessageStatus(messageId);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A return from the forward screen, code 1004, reloads the whole list whatever the result
        // code.
        switch (requestCode) {
            case 1004:
                reloadAllMessages();
                break;
            default:
                break;
        }
    }
}
