/*
 * Screen for composing and sending a new mail, a contact-us message or a reply; initViews chooses
 * the mode from intent extras and wires the toolbar, and initData relies on the flags it sets.
 * initData loads the owner's accounts and the chosen sender's contacts into list, whose To and Cc
 * flags are the single source for the receiver chips, the address lists and the search results.
 * Attachments picked through the gallery or camera live in selectedFilePaths, mirrored in
 * mailFileInfos for the thumbnail strip, and the delay and remind buttons let only one of the two
 * times be set at once. Sending stores the message, its file rows and a conversation meta row
 * locally, then submits it to MailManager at once or schedules it, posts an event and opens the
 * conversation screen before finishing.
 */
package com.lannoro.sigma.mail.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.Bind;

import com.lannoro.lib.util.NetworkUtils;
import com.lannoro.lib.util.PermissionUtils;
import com.lannoro.lib.util.WindowUtils;
import com.lannoro.sigma.R;
import com.lannoro.sigma.activity.CustomActivity;
import com.lannoro.sigma.application.CustomApplication;
import com.lannoro.sigma.dialog.DelaySendPopup;
import com.lannoro.sigma.dialog.DialogUtils;
import com.lannoro.sigma.dialog.RemindPopup;
import com.lannoro.sigma.event.EventFilter;
import com.lannoro.sigma.helper.SettingPrefs;
import com.lannoro.sigma.helper.WidgetFactory;
import com.lannoro.sigma.imageloader.GalleryUtils;
import com.lannoro.sigma.mail.adapter.AccountAdapter;
import com.lannoro.sigma.mail.remind.MailCallback;
import com.lannoro.sigma.mail.remind.MailManager;
import com.lannoro.sigma.mail.remind.MailRemindManager;
import com.lannoro.sigma.mail.store.MailAccountStore;
import com.lannoro.sigma.mail.store.MailContactStore;
import com.lannoro.sigma.mail.store.MailFileStore;
import com.lannoro.sigma.mail.store.MailFolderStore;
import com.lannoro.sigma.mail.store.MailMessageInfoQuery;
import com.lannoro.sigma.mail.store.MessageMetaQuery;
import com.lannoro.sigma.mail.intentservice.DownloadMailFileService;
import com.lannoro.sigma.mail.model.ContactSelectInfo;
import com.lannoro.sigma.mail.model.MailAccountInfo;
import com.lannoro.sigma.mail.model.MailContactInfo;
import com.lannoro.sigma.mail.model.MailFile;
import com.lannoro.sigma.mail.model.MailFileInfo;
import com.lannoro.sigma.mail.model.MailFolderInfo;
import com.lannoro.sigma.mail.model.MailMessageInfo;
import com.lannoro.sigma.mail.model.MailSenderInfo;
import com.lannoro.sigma.mail.model.MessageMeta;
import com.lannoro.sigma.mail.util.MailUtils;
import com.lannoro.sigma.ui.DividerItemDecoration;
import com.lannoro.sigma.ui.HorizontalListView;
import com.lannoro.sigma.ui.SenderPopup;
import com.lannoro.sigma.util.FileUtils;
import com.lannoro.view.adapter.CommonAdapter;
import com.lannoro.view.adapter.ViewHolder;
import com.lannoro.view.custom.RowLayout;
import com.lannoro.view.recyclerview.adapter.CommonViewHolder;
import com.lannoro.view.recyclerview.adapter.ListItemAdapter;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class NewMailActivity extends CustomActivity implements View.OnClickListener {

    @Bind(R.id.receiver_tv)
    TextView receiverTv;

    @Bind(R.id.mail_add_receiver)
    ImageView mailAddReceiver;

    @Bind(R.id.sender_folder)
    TextView senderFolder;

    @Bind(R.id.mail_sender)
    TextView mailSender;

    @Bind(R.id.edit_mail_title)
    EditText editMailTitle;

    @Bind(R.id.receiver_row)
    RowLayout receiverRow;

    @Bind(R.id.edit_mail_content)
    EditText editMailContent;

    @Bind(R.id.search_contact_list)
    RecyclerView search_contact_list;

    @Bind(R.id.mail_sender_layout)
    LinearLayout mailSenderLayout;

    @Bind(R.id.sender_layout)
    LinearLayout sender_layout;

    @Bind(R.id.receiver_layout)
    LinearLayout receiverLayout;

    @Bind(R.id.webview)
    WebView webview;

    @Bind(R.id.reply_tips)
    TextView replyTips;

    @Bind(R.id.parent_view)
    LinearLayout parentView;

    @Bind(R.id.photo_item)
    ImageView photoItem;

    @Bind(R.id.picture_item)
    ImageView pictureItem;

    @Bind(R.id.delay_item)
    ImageView delayItem;

    @Bind(R.id.remind_item)
    ImageView remindItem;

    @Bind(R.id.select_mail_file_linearlayout)
    LinearLayout horizontalLinearlayout;

    @Bind(R.id.select_mail_file_listview)
    HorizontalListView horizontalListView;

    @Bind(R.id.button_entry)
    Button buttonEntry;

    // 是否是回复邮件
    public boolean isReply = false;
    /**
     * Folder of the message being replied to. The value "OTHER" switches both initData and
     * sendReply to the path that shows the original body, reattaches its inline files and answers
     * the original sender.
     */
    public String folderName;

    /**
     * Message being replied to, read from the intent; it is set whenever isReply is true, and the
     * reply code reads it without null checks.
     */
    public MailMessageInfo replyMessage;
    /**
     * Inline files of replyMessage. They resolve inline images in the quoted HTML and, in
     * sendReply, become the files copied onto the reply.
     */
    public List<MailFile> originalFiles = new ArrayList<MailFile>();
    /**
     * Holds replyMessage's mail body, which initData passes to loadReplyContent for display.
     */
    public String replyId = "";
    /**
     * Set by saveMessageMeta; tells both send methods whether to post event 4 (meta row inserted)
     * or event 16 (existing row updated).
     */
    public boolean isNewMeta = false;

    /**
     * Address from the intent. In contact-us mode it becomes the only To address; otherwise the
     * matching contact starts selected as To.
     */
    public String initialAccount = "";
    /**
     * When set, it fixes the sender: it is shown in mailSender and is the only entry offered by
     * the sender picker.
     */
    public String ownerEmail = "";
    /**
     * Sender whose contacts fill list and whose address sendMail uses as From and saveMessageMeta
     * uses for its lookup.
     */
    public String selectedSender = "";
    /**
     * Trimmed body text captured when the send button is pressed; sendMail reads it as the content
     * rather than reading the editor again.
     */
    public String message = "";
    /**
     * Every contact of the selected sender plus any typed addresses picked from the search, each
     * carrying To and Cc flags. Chips, toAddresses and ccAddresses are all derived from these
     * flags.
     */
    public List<ContactSelectInfo> list = new ArrayList<>();
    /**
     * toAddresses and ccAddresses are rebuilt from list on every refreshReceivers call and every
     * send press, so changes made to them elsewhere are overwritten.
     */
    public List<String> toAddresses = new ArrayList<>();
    public List<String> ccAddresses = new ArrayList<>();

    /**
     * Backing list of searchContactAdapter; the text watcher fills it and updateContact clears it
     * after each pick.
     */
    public List<ContactSelectInfo> searchResults = new ArrayList<ContactSelectInfo>();
    /**
     * Trailing text field of the chip row. refreshReceivers replaces it with a new instance on
     * every call, so any older reference points at a field no longer on screen.
     */
    public EditText receiverInput;
    /**
     * Paths of the chosen attachments. Both send methods build file rows from it, and the
     * thumbnail delete handler keeps it in the same order as mailFileInfos.
     */
    public ArrayList<String> selectedFilePaths = new ArrayList<String>();
    /**
     * One entry per path in selectedFilePaths, in the same order, feeding the thumbnail strip.
     */
    public ArrayList<MailFileInfo> mailFileInfos = new ArrayList<MailFileInfo>();
    private CommonAdapter<MailFileInfo> mailFileAdapter;
    public ListItemAdapter<ContactSelectInfo> searchContactAdapter;
    /**
     * Accounts of the session user. The sender picker may reorder this list in place to put the
     * preferred account first.
     */
    public List<MailAccountInfo> accountList;
    private MailAccountStore accountStore;
    /**
     * Choices shown in the sender popup; senderSelectListener maps a clicked position back into
     * this list, so it must not change while the popup is open.
     */
    ArrayList<String> senderOptions = new ArrayList<String>();
    private MailFileStore mailFileStore;
    private MessageMetaQuery messageMetaStore;
    private MailMessageInfoQuery messageStore;
    public boolean isContactUs;
    /**
     * hasDelayTime and hasRemindTime mirror whether delayTime and remindTime are set. The delay
     * and remind buttons check them to decide between offering removal and opening a picker.
     */
    private boolean hasDelayTime = false;
    private boolean hasRemindTime = false;
    private Date delayTime;
    private Date remindTime;
    /**
     * Kept so senderSelectListener can dismiss the popup after a choice.
     */
    public SenderPopup senderPopup;

    @Override
    protected void initViews() {
        setBodyLayout(R.layout.activity_mail_new, true);
        toolbar.setMainTitle(getString(R.string.new_mail));
        toolbar.setMainTitleRightDrawable(R.drawable.chat_btn_sent_white);
        // The hasExtra guard plus the false default mean only an explicit true value enables
        // contact-us mode.
        if (getIntent().hasExtra("contact_us")
                && getIntent().getBooleanExtra("contact_us", false)) {
            toolbar.setMainTitle(getString(R.string.contact_us));
            isContactUs = true;
        }

        // Reply mode needs both extras; with only one present the screen stays in new-mail mode
        // and the extra is ignored.
        if (getIntent().hasExtra("com.lannoro.sigma.extra.Content") &&
                getIntent().hasExtra("com.lannoro.sigma.extra.MailType")) {
            isReply = true;
            toolbar.setMainTitle(getString(R.string.reply_to));
            replyMessage = (MailMessageInfo) getIntent().getSerializableExtra("com.lannoro.sigma.extra.Content");
            folderName = (String) getIntent().getSerializableExtra("com.lannoro.sigma.extra.MailType");
            // The message body is kept here so initData can render it in the web view.
            replyId = replyMessage.getMailBody();
        }

        if (getIntent().hasExtra("com.lannoro.sigma.extra.Account")) {
            initialAccount = getIntent().getStringExtra("com.lannoro.sigma.extra.Account");
        }

        if (getIntent().hasExtra("com.lannoro.sigma.extra.OwnerEmail")) {
            ownerEmail = getIntent().getStringExtra("com.lannoro.sigma.extra.OwnerEmail");
        }

        if (getIntent().hasExtra("com.lannoro.sigma.extra.SelectEmail")) {
            selectedSender = getIntent().getStringExtra("com.lannoro.sigma.extra.SelectEmail");
        }

        // Contact-us mode gets its own status bar, toolbar and cancel icon styling; the other
        // modes share the light cyan scheme.
        if (isContactUs) {
            WindowUtils.setStatusBarColorRes(this, R.color.colorPrimaryDark);
            toolbar.setToolbarBackground(R.color.white);
            toolbar.setMainTitleColor(Color.parseColor("#505050"));
            toolbar.setMainTitleRightColor(Color.parseColor("#3BD2DA"));
            toolbar.setMainTitleLeftDrawable(R.drawable.nav_icon_cancel);
        } else {
            WindowUtils.setStatusBarColorRes(this, R.color.lightcyan);
            toolbar.setToolbarBackground(R.color.lightcyan);
            toolbar.setMainTitleColor(Color.parseColor("#FFFFFF"));
            toolbar.setMainTitleRightColor(Color.parseColor("#FFFFFF"));
            toolbar.setMainTitleLeftDrawable(R.drawable.nav_icon_cancelw_white);
        }

        toolbar.setMainTitleLeftText("");
        // Cancel goes through confirmExit, as the back key does, so typed text or attachments
        // trigger a prompt before leaving.
        toolbar.setMainTitleLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });

        // Replies go to sendReply, which takes its addresses from replyMessage. The other modes
        // first collect To and Cc from the contact flags.
        toolbar.setMainTitleRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isReply) {
                    sendReply();
                } else {
                    final String subject = editMailTitle.getText().toString().trim();
                    message = editMailContent.getText().toString().trim();
                    toAddresses.clear();
                    ccAddresses.clear();
                    for (ContactSelectInfo info : list) {
                        if (info.isSelect()) {
                            toAddresses.add(info.getEmail());
                        }
                        if (info.isCcSelect()) {
                            ccAddresses.add(info.getEmail());
                        }
                    }
                    // Contact-us replaces any To choices with initialAccount and requires a
                    // non-empty body. Cc flags still carry over, and no network check is made on
                    // this path.
                    if (isContactUs) {
                        toAddresses.clear();
                        toAddresses.add(initialAccount);
                        if (TextUtils.isEmpty(message)) {
                            DialogUtils.showToast(NewMailActivity.this, R.string.mial_content);
                        } else {
                            sendMail(subject, toAddresses, ccAddresses);
                        }
                    } else {
                        // Checked in order: leftover text in the receiver field (an address typed
                        // but never turned into a chip) blocks the send, then an empty recipient
                        // set, then a missing network connection.
                        if (receiverInput != null && !TextUtils.isEmpty(receiverInput.getText().toString())) {
                            DialogUtils.showToast(NewMailActivity.this, R.string.receiver_address_tips);
                        } else if (toAddresses.isEmpty() && ccAddresses.isEmpty()) {
                            DialogUtils.showToast(NewMailActivity.this, R.string.receiver_address);
                        } else if (!NetworkUtils.isNetworkAvailable(NewMailActivity.this)) {
                            DialogUtils.showToast(NewMailActivity.this, R.string.message_network_error);
                        } else {
                            sendMail(subject, toAddresses, ccAddresses);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        mailFileStore = MailFileStore.getInstance();
        messageMetaStore = MessageMetaQuery.getInstance();
        messageStore = MailMessageInfoQuery.getInstance();
        accountStore = MailAccountStore.getInstance();
        // Without a logged-in user or any account the method returns before attaching click
        // listeners or creating searchContactAdapter, so the screen stays without them.
        if (CustomApplication.getSession() == null || TextUtils.isEmpty(CustomApplication.getSession().username))
            return;

        accountList = accountStore.queryByOwner(CustomApplication.getSession().username);
        if (accountList.isEmpty())
            return;

        // Sender shown: ownerEmail from the intent first, then the main account preference, then
        // the first account. Unless the intent names one, the sender used is the one shown.
        if (TextUtils.isEmpty(ownerEmail)) {
            String senderMail = SettingPrefs.getMailEmail(this);
            if (TextUtils.isEmpty(senderMail)) {
                if (getAccountEmails(accountList) != null && getAccountEmails(accountList).size() > 0) {
                    mailSender.setText(getAccountEmails(accountList).get(0));
                }
            } else {
                mailSender.setText(senderMail);
            }
        }else{
            mailSender.setText(ownerEmail);
        }
        photoItem.setOnClickListener(this);
        pictureItem.setOnClickListener(this);
        delayItem.setOnClickListener(this);
        remindItem.setOnClickListener(this);
        mailSenderLayout.setOnClickListener(this);

        // Reply mode hides the receiver editor and shows the original body in a web view with
        // JavaScript and form saving off, and zoom enabled with its on-screen controls hidden.
        if (isReply) {
            buttonEntry.setVisibility(View.GONE);
            receiverLayout.setVisibility(View.GONE);
            webview.setVisibility(View.VISIBLE);
            WebSettings settings = webview.getSettings();
            settings.setJavaScriptEnabled(false);
            settings.setUseWideViewPort(true);
            settings.setSaveFormData(false);
            settings.getLoadsImagesAutomatically();
            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(false);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            settings.setLoadWithOverviewMode(true);

            webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            webview.setVerticalScrollBarEnabled(false);
            webview.setHorizontalScrollBarEnabled(false);
            // 回复其他邮件时，缩小输入框并显示原邮件内容
            if (folderName.equals("OTHER")) {
                ViewGroup.LayoutParams params = editMailContent.getLayoutParams();
                // Integer arithmetic sets the editor height: on a 1920-pixel-tall screen the
                // editor becomes 1920 / 10 = 192 pixels high.
                int height = 1 * WindowUtils.getScreenHeight(mContext) / 10;
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = height;
                editMailContent.setLayoutParams(params);
                replyTips.setVisibility(View.VISIBLE);
                // Inline files are queried before loadReplyContent so their images can be
                // substituted into the quoted HTML.
                originalFiles = mailFileStore.queryInlineFiles(replyMessage.getOwnerEmail(), replyMessage.getMessageID(),
                        replyMessage.getFolderName());
                loadReplyContent(replyId);
            }
        } else {
            // In new-mail mode the sender row is shown only when there is more than one account to
            // choose from.
            if (accountList.size() > 1) {
                sender_layout.setVisibility(View.VISIBLE);
            } else {
                sender_layout.setVisibility(View.GONE);
            }
            buttonEntry.setVisibility(View.VISIBLE);
        }
        if(TextUtils.isEmpty(selectedSender)){
            selectedSender = mailSender.getText().toString();
        }
        // Contact names have double quotes stripped, and every entry starts with neither To nor Cc
        // set.
        List<MailContactInfo> contactInfos = loadContacts(selectedSender);
        for (MailContactInfo contactInfo : contactInfos) {
            list.add(new ContactSelectInfo(false, false, contactInfo.getName().replace("\"", ""),
                    contactInfo.getEmail()));
        }
        // Only the first contact whose address equals initialAccount is marked as To; with no
        // match nothing is preselected.
        if (!TextUtils.isEmpty(initialAccount)) {
            for (ContactSelectInfo info : list) {
                if (info.getEmail().equals(initialAccount)) {
                    list.get(list.indexOf(info)).setSelect(true);
                    break;
                }
            }
        }
        // Draws chips for any preselected contact and creates the receiver input field, which also
        // sets up contact search for new mails.
        refreshReceivers();
        editMailTitle.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // Contact-us fixes the subject to the help text, makes it non-editable by touch and hides
        // the receiver controls.
        if (isContactUs) {
            receiverLayout.setVisibility(View.GONE);
            mailAddReceiver.setVisibility(View.GONE);
            editMailTitle.setText(getString(R.string.for_help));
            editMailTitle.setFocusableInTouchMode(false);
            editMailContent.setHint(getString(R.string.for_help_tip));
        } else {
            editMailContent.setHint(getString(R.string.edit_content_tip));
            editMailTitle.setFocusableInTouchMode(true);
            mailAddReceiver.setVisibility(View.VISIBLE);
        }
        // In reply mode the subject field starts with the original title. sendReply uses this
        // field as the subject only for "OTHER" folders.
        if (isReply) {
            editMailTitle.setText(replyMessage.getTitle());
        }
        mailAddReceiver.setOnClickListener(this);
        // Each search row has To and Cc toggles. A tap flips that flag on the row's item and
        // updates its button background, then updateContact merges the item into list and closes
        // the search.
        searchContactAdapter = new ListItemAdapter<ContactSelectInfo>(mContext, R.layout.activity_contacts_item,
                searchResults) {
            @Override
            public void convert(CommonViewHolder holder, final int position, final ContactSelectInfo item) {
                holder.setText2(R.id.contact_name, item.getName());
                holder.setText2(R.id.contact_mail, item.getEmail());
                holder.getView(R.id.contact_pic).setVisibility(View.GONE);

                final TextView ccButton = (TextView) holder.getView(R.id.cc_send);
                final TextView sendButton = (TextView) holder.getView(R.id.send);

                if (item.isCcSelect()) {
                    ccButton.setBackgroundResource(R.drawable.contacts_item_press_bg_touming);
                } else {
                    ccButton.setBackgroundResource(R.drawable.contacts_item_press_bg);
                }

                if (item.isSelect()) {
                    sendButton.setBackgroundResource(R.drawable.sent_press_green_bg_touming);
                } else {
                    sendButton.setBackgroundResource(R.drawable.sent_press_green_bg);
                }

                ccButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.isCcSelect()) {
                            ccButton.setBackgroundResource(R.drawable.contacts_item_press_bg);
                            item.setCcSelect(false);
                            searchResults.set(position, item);
                        } else {
                            ccButton.setBackgroundResource(R.drawable.contacts_item_press_bg_touming);
                            ContactSelectInfo info = searchResults.get(position);
                            info.setCcSelect(true);
                            searchResults.set(position, info);
                        }
                        updateContact(item);
                    }
                });

                sendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.isSelect()) {
                            sendButton.setBackgroundResource(R.drawable.sent_press_green_bg);
                            item.setSelect(false);
                            searchResults.set(position, item);
                        } else {
                            sendButton.setBackgroundResource(R.drawable.sent_press_green_bg_touming);
                            item.setSelect(true);
                            searchResults.set(position, item);
                        }
                        updateContact(item);
                    }
                });

            }
        };

        // The result list scrolls with its parent rather than on its own, and overscroll effects
        // are off.
        search_contact_list.setOverScrollMode(View.OVER_SCROLL_NEVER);
        search_contact_list.setLayoutManager(new LinearLayoutManager(this));
        search_contact_list.addItemDecoration(new DividerItemDecoration(
                this, 1, R.drawable.divider, 0));
        search_contact_list.setAdapter(searchContactAdapter);
        search_contact_list.setNestedScrollingEnabled(false);
    }

    /**
     * Renders the given HTML with inline image references replaced from originalFiles and wraps it
     * in a page with a device-width viewport. A null argument leaves the view untouched.
     */
    public void loadReplyContent(String content) {
        if (content != null) {
            webview.setInitialScale(100);
            webview.loadDataWithBaseURL(null, wrapHtml(MailUtils.replaceInlineImages(content, originalFiles)),
                    "text/html", "utf-8", null);
        }
    }

    /**
     * The content is inserted unescaped between the body tags, so it must already be HTML.
     */
    private String wrapHtml(String content) {
        String html = "<html><head>"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1, user-scalable=yes\" />"
                + "</head><body>" + content + "</body></html>";
        return html;
    }

    /**
     * Adds item to list when indexOf does not find it, such as an address typed into the search
     * that was not a contact; otherwise it replaces the found entry. Then it redraws chips and
     * empties the search results.
     */
    public void updateContact(ContactSelectInfo item) {
        search_contact_list.setVisibility(View.GONE);
        int index = list.indexOf(item);
        if (index == -1) {
            list.add(item);
        } else {
            list.set(index, item);
        }
        refreshReceivers();
        searchResults.clear();
        searchContactAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the account addresses in list order; an empty list gives an empty result.
     */
    private ArrayList<String> getAccountEmails(List<MailAccountInfo> accountList) {
        ArrayList<String> options = new ArrayList<String>();
        for (int i = 0; i < accountList.size(); i++) {
            options.add(accountList.get(i).getEmail());
        }
        return options;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_photo:
                pickImages(10, selectedFilePaths, false);
                break;
            case R.id.photo_item:
                // The attachment buttons do nothing once ten files are in the strip, and the
                // picker itself is also capped at ten.
                if (mailFileInfos.size() < 10) {
                    photoItem.setImageResource(R.drawable.chat_icon_cam_sel);
                    pickImages(10, selectedFilePaths, true);
                    photoItem.setImageResource(R.drawable.chat_icon_cam_nor);
                }
                break;
            case R.id.picture_item:
                if (mailFileInfos.size() < 10) {
                    pictureItem.setImageResource(R.drawable.chat_icon_img_sel);
                    pickImages(10, selectedFilePaths, false);
                    pictureItem.setImageResource(R.drawable.chat_icon_img_nor);
                }
                break;
            // Hides the soft keyboard before any dialog or popup. Delay and remind exclude each
            // other: when either is set, this button only offers to remove it (remind is checked
            // first), and the delay picker opens only when neither is set.
            case R.id.delay_item:
                InputMethodManager inputMethodManager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(editMailContent.getWindowToken(), 0);
                }
                if (hasRemindTime) {
                    DialogUtils.showConfirmDialog(this, getString(R.string.delete_remind_send),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    remindTime = null;
                                    hasRemindTime = false;
                                    remindItem.setImageResource(R.drawable.chat_btn_alarm_nor);
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                } else if (hasDelayTime) {
                    DialogUtils.showConfirmDialog(this, getString(R.string.delete_schedule_send),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    delayTime = null;
                                    hasDelayTime = false;
                                    delayItem.setImageResource(R.drawable.chat_icon_delay_nor);
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                } else {
                    // The delay icon is marked and the remind icon reset before the picker opens.
                    // An invalid time shows a tip and leaves delayTime unchanged, and the dismiss
                    // listener restores the delay icon if no time was chosen.
                    delayItem.setImageResource(R.drawable.chat_icon_delay_sel);
                    remindItem.setImageResource(R.drawable.chat_btn_alarm_nor);
                    new DelaySendPopup(mContext, new DelaySendPopup.DelaySendListener() {
                        @Override
                        public void onTimeSelected(Date date) {
                            setDate(date);
                        }

                        @Override
                        public void onTimeInvalid() {
                            DialogUtils.showCustomToast(mContext, mContext.getString(R.string.scheduled_tip));
                        }
                    }).setDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            if (delayTime == null) {
                                delayItem.setImageResource(R.drawable.chat_icon_delay_nor);
                            }
                        }
                    }).showAtLocation(parentView, Gravity.CENTER, 5, 5);
                }
                break;
            case R.id.remind_item:
                InputMethodManager systemService = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                if (systemService != null) {
                    systemService.hideSoftInputFromWindow(editMailContent.getWindowToken(), 0);
                }
                // Mirrors the delay button with the checks swapped, so an existing delay is
                // offered for removal before an existing remind.
                if (hasDelayTime) {
                    DialogUtils.showConfirmDialog(this, getString(R.string.delete_schedule_send),
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            delayTime = null;
                            hasDelayTime = false;
                            delayItem.setImageResource(R.drawable.chat_icon_delay_nor);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                } else if (hasRemindTime) {
                    DialogUtils.showConfirmDialog(this, getString(R.string.delete_remind_send),
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            remindTime = null;
                            hasRemindTime = false;
                            remindItem.setImageResource(R.drawable.chat_btn_alarm_nor);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                } else {
                    // setRemindTime does not touch the icon, so the selected icon set here stays
                    // unless the popup closes with remindTime still null.
                    remindItem.setImageResource(R.drawable.chat_btn_alarm_sel);
                    delayItem.setImageResource(R.drawable.chat_icon_delay_nor);
                    new RemindPopup(mContext, new RemindPopup.RemindListener() {
                        @Override
                        public void onOneDaySelected(Date date) {
                            setRemindTime(date);
                        }

                        @Override
                        public void onThreeDaysSelected(Date date) {
                            setRemindTime(date);
                        }

                        @Override
                        public void onOneWeekSelected(Date date) {
                            setRemindTime(date);
                        }
                    }).setDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            if (remindTime == null) {
                                remindItem.setImageResource(R.drawable.chat_btn_alarm_nor);
                            }
                        }
                    }).showAtLocation(parentView, Gravity.BOTTOM, 5, 5);
                }
                break;
            // Passes only contacts flagged To or Cc, plus the current sender, to the contact
            // picker. Its answer arrives in onActivityResult under result code 10012 and replaces
            // list.
            case R.id.mail_add_receiver:
                Intent intent = new Intent(this, MailContactPersionActivtiy.class);
                List<ContactSelectInfo> list2 = new ArrayList<ContactSelectInfo>();
                for (ContactSelectInfo item : list) {
                    if (item.isSelect() || item.isCcSelect()) {
                        list2.add(item);
                    }
                }
                intent.putExtra("list_account", (Serializable) list2);
                intent.putExtra("account", selectedSender);
                startActivityForResult(intent, 0x02);
                overridePendingTransition(R.anim.activity_open, 0);
                break;
            case R.id.mail_sender_layout:
                // Options are only ownerEmail when the intent fixed one; otherwise they are all
                // account addresses with the preferred one first.
                senderOptions.clear();
                if (TextUtils.isEmpty(ownerEmail)) {
                    String senderMail = SettingPrefs.getMailEmail(this);
                    if (TextUtils.isEmpty(senderMail)) {
                        senderOptions.addAll(getAccountEmails(accountList));
                    } else {
                        // The loop keeps the last matching index. Example: accounts a, b, c with
                        // preference b give index 1, and accountList becomes b, a, c; with no
                        // match the order is unchanged.
                        int index = -1;
                        for (MailAccountInfo accountInfo : accountList) {
                            index = senderMail.equals(accountInfo.getEmail()) ?
                                    accountList.indexOf(accountInfo) : index;
                        }

                        if (index != -1) {
                            MailAccountInfo accountInfo = accountList.get(index);
                            // This reorders accountList itself, so the new order persists for
                            // later opens and for anything else that reads the list.
                            accountList.remove(index);
                            accountList.add(0, accountInfo);
                        }

                        senderOptions.addAll(getAccountEmails(accountList));
                    }
                } else {
                    senderOptions.add(ownerEmail);
                }
                // A single option opens no popup, so a sender fixed by ownerEmail cannot be
                // changed here.
                if (senderOptions.size() > 1) {
                    View popupWindowView = LayoutInflater.from(this).inflate(R.layout.popup_window_account, null);
                    ListView popMenuList = (ListView) popupWindowView.findViewById(R.id.listview_account);
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) popMenuList.getLayoutParams();
                    // Example: a 1080-pixel-wide screen gives 1080 * 7 / 10 - 50 = 706 pixels. The
                    // height is a third of the screen height in both branches.
                    params.width = WindowUtils.getScreenWidth(mContext) * 7 / 10 - 50;
                    if (senderOptions.size() > 4) {
                        params.height = WindowUtils.getScreenHeight(mContext) / 3;
                    } else {
                        params.height = WindowUtils.getScreenHeight(mContext) / 3;
                    }
                    popMenuList.setLayoutParams(params);
                    final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    AccountAdapter adapter = new AccountAdapter(this, senderOptions, 11);
                    popMenuList.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    popMenuList.setOnItemClickListener(senderSelectListener);
                    senderPopup = new SenderPopup.SenderPopupBuilder(this)
                            .setContentView(popupWindowView)
                            .create()
                            .showAsDropDown(mailSender, 0, 20);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Switching sender drops all current To and Cc choices: list is cleared, refilled with the new
     * sender's contacts, and only initialAccount is preselected again.
     */
    private AdapterView.OnItemClickListener senderSelectListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Item clicks arrive on the UI thread, where runOnUiThread runs the task at once, so
            // list is empty before the refill below.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    list.clear();
                }
            });
            if(!TextUtils.isEmpty(selectedSender)){
                selectedSender = ownerEmail;
            }
            // position indexes senderOptions, the same list the popup's adapter was built from.
            selectedSender = senderOptions.get(position);
            mailSender.setText(selectedSender);
            List<MailContactInfo> contactInfos = loadContacts(selectedSender);
            for (MailContactInfo contactInfo : contactInfos) {
                list.add(new ContactSelectInfo(false, false, contactInfo.getName().replace("\"", ""),
                        contactInfo.getEmail()));
            }
            if (!TextUtils.isEmpty(initialAccount)) {
                for (ContactSelectInfo info : list) {
                    if (info.getEmail().equals(initialAccount)) {
                        list.get(list.indexOf(info)).setSelect(true);
                        break;
                    }
                }
            }
            // Redraws chips and recomputes the address lists for the new contact set before
            // closing the popup.
            refreshReceivers();
            if(senderPopup!=null) {
                senderPopup.dismiss();
            }
        }
    };

    /**
     * Only records the time; the remind button already set the selected icon before opening the
     * popup.
     */
    private void setRemindTime(Date date) {
        hasRemindTime = true;
        remindTime = null;
        remindTime = date;
    }

    /**
     * Also marks the delay icon, so a chosen time keeps it selected when the popup's dismiss
     * listener runs.
     */
    private void setDate(Date date) {
        delayItem.setImageResource(R.drawable.chat_icon_delay_sel);
        hasDelayTime = true;
        delayTime = null;
        delayTime = date;
    }

    /**
     * Both sources need permissions first. When checkAndRequest returns false,
     * onRequestPermissionsResult later resumes with request code 1002 for the camera or 1001 for
     * the gallery.
     */
    private void pickImages(int maxAmount, ArrayList<String> selectedPaths, boolean useCamera) {
        if (useCamera) {
            if (PermissionUtils.checkAndRequest(this, 1002,
                    new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA"})) {
                GalleryUtils.takePhoto(this, new GalleryUtils.OnPhotosSelectedListener() {
                    @Override
                    public void onPhotosSelected(List<String> paths) {
                        // Camera results get the existing selection appended, so a new photo adds
                        // to the set instead of replacing it.
                        for (String mailFileInfo : selectedFilePaths) {
                            paths.add(mailFileInfo);
                        }
                        showSelectedFiles(paths);
                    }
                });
            }
        } else {
            if (PermissionUtils.checkAndRequest(this, 1001,
                    new String[]{"android.permission.READ_EXTERNAL_STORAGE"})) {
                // The gallery receives the current selection, and whatever it returns replaces the
                // whole attachment set.
                GalleryUtils.selectPhotos(this, maxAmount > 1, maxAmount, selectedPaths,
                        new GalleryUtils.OnPhotosSelectedListener() {
                            @Override
                            public void onPhotosSelected(List<String> paths) {
                                showSelectedFiles(paths);
                            }
                        });
            }
        }
    }

    /**
     * Replaces the attachment set with selectedPaths and rebuilds the thumbnails; an empty list
     * hides the strip. Each path gets an icon chosen from its file name and an image flag, and
     * only images load a preview of their own.
     */
    protected void showSelectedFiles(final List<String> selectedPaths) {
        selectedFilePaths.clear();
        selectedFilePaths.addAll(selectedPaths);
        if (selectedPaths == null || selectedPaths.size() <= 0) {
            horizontalLinearlayout.setVisibility(View.GONE);
            mailFileInfos.clear();
        } else {
            horizontalLinearlayout.setVisibility(View.VISIBLE);
            mailFileInfos.clear();
            for (String selectedPath : selectedFilePaths) {
                MailFileInfo info = new MailFileInfo();
                String fileName = getFileName(selectedPath);
                info.setMailFileAddress(selectedPath);
                info.setMailFileDrawable(MailUtils.getChatFileIcon(fileName));
                if (FileUtils.isImageFile(fileName)) {
                    info.setDrawableType(true);
                } else {
                    info.setDrawableType(false);
                }
                mailFileInfos.add(info);
            }

            // A new adapter bound to mailFileInfos is created on every call and replaces the
            // strip's previous one.
            mailFileAdapter = new CommonAdapter<MailFileInfo>(this,
                    R.layout.send_mail_file_item, mailFileInfos) {
                @Override
                public void convert(ViewHolder holder, final int position, MailFileInfo item) {
                    ImageView imageView = holder.getImageView(R.id.list_item);
                    holder.getImageView(R.id.mail_file_delete);
                    if (item.isDrawableType()) {
                        imageLoader.load(item.getMailFileAddress(), imageView);
                    } else {
                        imageLoader.load("", imageView);
                    }
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping a thumbnail opens the preview with a MailFile that carries
                            // only the local path.
                            MailFileInfo info = mailFileInfos.get(position);
                            Intent intent = new Intent(NewMailActivity.this, PreviewMailImageActivity.class);
                            MailFile mailfile = new MailFile();
                            mailfile.setFilePath(info.getMailFileAddress());
                            intent.putExtra("com.lannoro.sigma.extra.MESSAGE_MAIL_FILE", mailfile);
                            startActivity(intent);
                            overridePendingTransition(R.anim.activity_open, 0);
                        }
                    });
                    holder.getImageView(R.id.mail_file_delete)
                            .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Removes the entry at the row's position, then rebuilds
                            // selectedFilePaths from what remains so both lists keep the same
                            // order. The strip hides when no files are left.
                            mailFileInfos.remove(mailFileInfos.get(position));
                            mailFileAdapter.notifyDataSetChanged();
                            selectedFilePaths.clear();
                            for (MailFileInfo info : mailFileInfos) {
                                selectedFilePaths.add(info.getMailFileAddress());
                            }
                            if (selectedFilePaths.size() == 0) {
                                horizontalLinearlayout.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            };
            horizontalListView.setAdapter(mailFileAdapter);
        }
        selectedFilePaths.clear();
        if (!selectedPaths.isEmpty()) {
            selectedFilePaths.addAll(selectedPaths);
        }
    }

    /**
     * Resumes the action that asked for permissions, but only when all of them were granted; a
     * denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1002:
                if (PermissionUtils.allGranted(grantResults)) {
                    // Repeats the camera flow from pickImages, including appending the current
                    // selection.
                    GalleryUtils.takePhoto(this, new GalleryUtils.OnPhotosSelectedListener() {
                        @Override
                        public void onPhotosSelected(List<String> paths) {
                            for (String mailFileInfo : selectedFilePaths) {
                                paths.add(mailFileInfo);
                            }
                            showSelectedFiles(paths);
                        }
                    });
                }
                break;
            case 1001:
                if (PermissionUtils.allGranted(grantResults)) {
                    pickImages(10, selectedFilePaths, false);
                }
                break;
        }
    }

    /**
     * Matches on resultCode rather than requestCode. Result 10012 carries the picker's
     * receiverList, which replaces list wholesale; when the extras are missing, list stays as it
     * is and the chips are still redrawn.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 10012:
                Bundle extras = data.getExtras();
                if (extras != null) {
                    list = (ArrayList<ContactSelectInfo>) extras.getSerializable("receiverList");
                }
                refreshReceivers();
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds the chip row from scratch: one chip per contact flagged To or Cc, in list order,
     * followed by a new receiverInput. To and Cc lists are recomputed from the same flags, and
     * text typed in the old input is discarded.
     */
    public void refreshReceivers() {
        receiverRow.removeAllViews();
        for (ContactSelectInfo info : list) {
            TextView textView = WidgetFactory.createTab(mContext, info.getName());
            textView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    // The chip's child index equals its position in list2, because chips are added
                    // only for flagged contacts, in list order, ahead of the input. Example: list
                    // A, B, C with B and C flagged gives chips B, C; tapping C gives index 1,
                    // list2.get(1) is C, and C's flags are cleared at list index 2.
                    int index = receiverRow.indexOfChild(v);
                    List<ContactSelectInfo> list2 = new ArrayList<ContactSelectInfo>();
                    for (ContactSelectInfo item : list) {
                        if (item.isSelect() || item.isCcSelect()) {
                            list2.add(item);
                        }
                    }

                    if (!list2.isEmpty()) {
                        index = list.indexOf(list2.get(index));
                        ContactSelectInfo info = list.get(index);
                        info.setCcSelect(false);
                        info.setSelect(false);
                    }
                    refreshReceivers();
                }
            });
            if (info.isSelect() || info.isCcSelect()) {
                receiverRow.addView(textView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                receiverRow.removeView(textView);
            }

        }


        receiverInput = WidgetFactory.createEditText(mContext);
        toAddresses.clear();
        ccAddresses.clear();
        for (ContactSelectInfo item : list) {
            if (item.isSelect()) {
                toAddresses.add(item.getEmail());
            }
            if (item.isCcSelect()) {
                ccAddresses.add(item.getEmail());
            }
        }
        // Any receiver replaces the prompt hint with a blank one.
        if (toAddresses.size() > 0 || ccAddresses.size() > 0)
            receiverInput.setHint(" ");
        else
            receiverInput.setHint(getString(R.string.receiver_address_tips));
        receiverInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        if (!isContactUs) {
            // Outside contact-us mode, Delete on an empty field unflags the last flagged contact,
            // which is the rightmost chip. Enter only warns when the text is not a valid address
            // and never adds a chip; returning true consumes the key.
            receiverInput.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean consumed = false;
                    if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (TextUtils.isEmpty(receiverInput.getText().toString())) {
                            List<ContactSelectInfo> list2 = new ArrayList<ContactSelectInfo>();
                            for (ContactSelectInfo item : list) {
                                if (item.isSelect() || item.isCcSelect()) {
                                    list2.add(item);
                                }
                            }

                            int index = 0;
                            if (!list2.isEmpty()) {
                                index = list2.size() - 1;
                                ContactSelectInfo info = list2.get(index);
                                info.setSelect(false);
                                info.setCcSelect(false);
                                refreshReceivers();
                            }

                        }
                    } else if (keyCode == KeyEvent.KEYCODE_ENTER) {

                        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm.isActive()) {
                            if (!MailUtils.isValidEmail(receiverInput.getText().toString()))
                                DialogUtils.showCustomToast(NewMailActivity.this, getString(R.string.receiver_address_tips));
                        }
                        consumed = true;
                    }
                    return consumed;
                }

            });
            // New mails also get live contact search and take focus with the keyboard forced open;
            // replies skip both.
            if (!isReply) {
                receiverInput.addTextChangedListener(receiverTextWatcher);
                receiverInput.setFocusable(true);
                receiverInput.setFocusableInTouchMode(true);
                receiverInput.requestFocus();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        }
        receiverRow.addView(receiverInput, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private TextWatcher receiverTextWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable arg0) {

        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

        }

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            String filter = receiverInput.getText().toString().trim();
            filterContacts(filter);
        }

        // Matches contacts whose address starts with the trimmed text, case-sensitively. With no
        // match, a valid address becomes a new unflagged entry named by the text before its first
        // "@", which updateContact adds to list once toggled; otherwise the list is hidden.
        public void filterContacts(String filter) {
            searchResults.clear();
            if (TextUtils.isEmpty(filter)) {
                searchContactAdapter.notifyDataSetChanged();
                search_contact_list.setVisibility(View.GONE);
            } else {
                search_contact_list.setVisibility(View.VISIBLE);
                for (ContactSelectInfo info : list) {
                    if (info.getEmail().startsWith(filter)) {
                        searchResults.add(info);
                    }
                }
                if (searchResults.isEmpty()) {
                    if (MailUtils.isValidEmail(filter)) {
                        ContactSelectInfo info = new ContactSelectInfo(false, false, filter.split("@")[0], filter);
                        searchResults.add(info);
                    } else {
                        searchContactAdapter.notifyDataSetChanged();
                        search_contact_list.setVisibility(View.GONE);
                    }
                }
                searchContactAdapter.notifyDataSetChanged();
            }
        }

    };

    /**
     * Returns the active contacts stored for the given account and hides the loading indicator.
     */
    private List<MailContactInfo> loadContacts(String account_one) {
        List<MailContactInfo> contactList = MailContactStore.getInstance().queryActiveByOwner(account_one);
        hideLoading();
        return contactList;
    }

    /**
     * Joins the addresses, builds the sender info, stores the message and its files, stores or
     * updates the meta row, then sends now or schedules the mail, posts an event and opens the
     * conversation.
     */
    private void sendMail(String title, List<String> to, List<String> cc) {
        String from = selectedSender;
        String to_mail = "";
        // Joins with commas and removes the trailing one. Example: a and b give "a,b," and then
        // "a,b"; an empty list stays empty because no comma is found.
        StringBuilder receiverAddress = new StringBuilder();
        for (String mail : to) {
            receiverAddress.append(mail + ",");
        }
        String toMail = receiverAddress.toString();
        if (toMail.contains(",")) {
            int index = toMail.lastIndexOf(",");
            receiverAddress.deleteCharAt(index);
        }
        to_mail = receiverAddress.toString();
        StringBuilder ccAddress = new StringBuilder();
        for (String c : cc) {
            ccAddress.append(c + ",");
        }
        String ccMail = ccAddress.toString();
        if (ccMail.contains(",")) {
            int index = ccMail.lastIndexOf(",");
            ccAddress.deleteCharAt(index);
        }
        String cc_mail = ccAddress.toString();
        MailSenderInfo message = new MailSenderInfo();
        message.setFromAddress(from);
        message.setToAddress(to_mail);
        message.setCcAddress(cc_mail);
        message.setSubject(title);
        message.setAttachFileNames(toStringArray(selectedFilePaths));
        message.setSigmaId(MailUtils.generateMessageId());
        // With no To addresses, null is passed in place of the To list. The title without its
        // reply prefix is put in front, and '&' in the joined result becomes ','.
        String trackId = to.isEmpty() ?
                MailUtils.joinUniqueSorted(from, null, cc) :
                MailUtils.joinUniqueSorted(from, to, cc);
        message.setTrackId(MailUtils.stripReplyPrefix(title) + trackId.replace("&", ","));
        message.setFolderName(MailMessageInfo.getSentFolderName(from));
        message.setSendMessageId(MailUtils.generateAddress(from));
        message.setContent(this.message);

        MailMessageInfo messageInfo = new MailMessageInfo(from, false, message, false);
        messageInfo.setLocal(true);
        // A type-2 folder of the sender, when found, replaces the folder name set by the
        // constructor. The file rows below read this folder, so this step must come first.
        List<MailFolderInfo> folders = MailFolderStore.getInstance().queryByOwnerAndType(messageInfo.getOwnerEmail(), 2);
        if (folders != null && folders.size() > 0) {
            messageInfo.setFolderName(folders.get(0).getShortName());
        }
        List<MailFile> mailFileInfos = new ArrayList<>();
        // Each attachment becomes a file row whose content type is image/jpeg for image names and
        // application/octet-stream otherwise; all rows are inserted in one call.
        if (toStringArray(selectedFilePaths).length > 0) {
            messageInfo.setHasAttachment(true);
            String contentType = "";
            for (String attachFiles : selectedFilePaths) {
                String fileName = getFileName(attachFiles);
                contentType = FileUtils.isImageFile(fileName) ? "image/jpeg" : "application/octet-stream";
                MailFile mailFileInfo = new MailFile(messageInfo.getMessageID(), contentType, 100,
                        fileName, attachFiles, messageInfo.getOwnerEmail(), messageInfo.getFolderName(),
                        messageInfo.getSigmaId(), messageInfo.getReceivedDate());
                mailFileInfo.setAttachment(true);
                mailFileInfos.add(mailFileInfo);
            }
            mailFileStore.insertAll(mailFileInfos);
        }
        // Times are moved onto the message and cleared from the activity so they are not reused.
        if (delayTime != null) {
            messageInfo.setDelaySendTime(delayTime);
            delayTime = null;
        }
        if (remindTime != null) {
            messageInfo.setRemindTime(remindTime);
            remindTime = null;
        }
        // The message is stored before saveMessageMeta, which builds its meta row from it.
        messageStore.insertInfo(messageInfo);
        MessageMeta meta = saveMessageMeta(messageInfo);
        // Without a delay, the mail is submitted now and any remind time is scheduled through
        // scheduleSendDelay. A delayed mail is only stored and handed to scheduleReceiveDelay.
        if (messageInfo.getDelaySendTime() == null) {
            submitMail(message, mailFileInfos, false, 0, "", 0);
            if (messageInfo.getRemindTime() != null) {
                MailRemindManager.getInstance().scheduleSendDelay(this, messageInfo);
            }
        } else {
            MailRemindManager.getInstance().scheduleReceiveDelay(this, messageInfo);
        }
        if (isNewMeta) {
            post(new EventFilter(4, meta));
        } else {
            post(new EventFilter(16, meta));
        }
        Intent intent = new Intent(this, MailMessageActivtiy.class);
        intent.putExtra("com.lannoro.sigma.extra.OwnerEmail", from);
        intent.putExtra("com.lannoro.sigma.extra.Title", MailUtils.stripReplyPrefix(title));
        intent.putExtra("com.lannoro.sigma.extra.TrackId", messageInfo.getTrackId());
        startActivity(intent);
        finish();
    }

    /**
     * Builds the reply's addresses from replyMessage instead of from the contact list, so receiver
     * chips play no part here.
     */
    private void sendReply() {
        String title = editMailTitle.getText().toString().trim();
        String content = editMailContent.getText().toString().trim();
        MailSenderInfo message = new MailSenderInfo();
        boolean isFromOtherMail = false;
        List<MailFile> mailFileInfos = new ArrayList<>();
        List<MailFile> forwardMailFiles = new ArrayList<>();
        List<MailFile> originFiles = new ArrayList<>();
        String meSender;
        if (folderName.equals("OTHER")) {
            isFromOtherMail = true;
            // For "OTHER" folders with attachments, the original's inline files are reattached.
            // Any missing on disk while online are marked downloading and downloaded first; if
            // storage permission is not yet granted, the method returns without storing or sending
            // anything.
            if (replyMessage.isHasAttachment()) {
                originalFiles = mailFileStore.queryInlineFiles(replyMessage.getOwnerEmail(), replyMessage.getMessageID(),
                        replyMessage.getFolderName());
                for (MailFile mailFile : originalFiles) {
                    if (!new File(mailFile.getFilePath()).exists() && NetworkUtils.isNetworkAvailable(this)) {
                        if (!PermissionUtils.checkAndRequest(this, 1006,
                                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})) {
                            return;
                        }
                        mailFile.setDownloading(true);
                        mailFileStore.update(mailFile);
                        DownloadMailFileService.startDownload(this, mailFile, true);
                    }
                    // Files still missing while offline are reattached as well.
                    originFiles.add(mailFile);
                }
            }
            meSender = replyMessage.getOwnerEmail();
            String receiver = "";
            // Replies to the original sender unless that sender contains this account's address,
            // in which case the original To is used. With neither field set, To stays empty.
            if (replyMessage.getFrom() != null && !replyMessage.getFrom().contains(meSender)) {
                receiver = replyMessage.getFrom();
            } else if (replyMessage.getRecipientTO() != null) {
                receiver = replyMessage.getRecipientTO();
            }
            message.setFromAddress(meSender);
            message.setToAddress(receiver);
            // Cc is the original Cc followed by the original To, or only the original To when
            // there was no Cc.
            String ccReceiver = TextUtils.isEmpty(replyMessage.getRecipientCC()) ?
                    replyMessage.getRecipientTO() : replyMessage.getRecipientCC() + "," + replyMessage.getRecipientTO();
            message.setCcAddress(ccReceiver);
            // Only this branch takes the subject from the edited title, with its reply prefix
            // stripped; the other branch reuses replyMessage's subject.
            message.setSubject(MailUtils.stripReplyPrefix(title));
            message.setSendMessageId(MailUtils.generateAddress(meSender));
            message.setTrackId(replyMessage.getTrackId());
            message.setFolderName(replyMessage.getFolderName());
        } else {
            meSender = replyMessage.getOwnerEmail();
            String receiver = replyMessage.getRecipientTO();
            message.setFromAddress(meSender);
            message.setToAddress(receiver);
            message.setCcAddress(replyMessage.getRecipientCC());
            message.setFolderName(replyMessage.getFolderName());
            message.setSendMessageId(MailUtils.generateAddress(meSender));
            message.setSubject(replyMessage.getSubject());
            message.setTrackId(replyMessage.getTrackId());
        }
        message.setSigmaId(MailUtils.generateMessageId());
        message.setAttachFileNames(toStringArray(selectedFilePaths));
        message.setContent(content);

        MailMessageInfo messageInfo = new MailMessageInfo(meSender, false, message, isFromOtherMail);
        messageInfo.setLocal(true);

        List<MailFolderInfo> folders = MailFolderStore.getInstance().queryByOwnerAndType(messageInfo.getOwnerEmail(), 2);
        if (folders != null && folders.size() > 0) {
            messageInfo.setFolderName(folders.get(0).getShortName());
        }

        // Times are moved onto the message and cleared, as in sendMail, before anything is stored.
        if(delayTime!=null){
            messageInfo.setDelaySendTime(delayTime);
            delayTime=null;
        }
        if(remindTime!=null){
            messageInfo.setRemindTime(remindTime);
            remindTime = null;
        }

        // Newly picked files get rows under the reply's message ID and folder, with the same
        // content-type rule as sendMail.
        if (toStringArray(selectedFilePaths).length > 0) {
            messageInfo.setHasAttachment(true);
            String contentType = "";
            for (String attachFiles : selectedFilePaths) {
                String fileName = getFileName(attachFiles);
                contentType = FileUtils.isImageFile(fileName) ? "image/jpeg" : "application/octet-stream";
                MailFile mailFileInfo = new MailFile(messageInfo.getMessageID(), contentType, 100,
                        fileName, attachFiles, messageInfo.getOwnerEmail(), messageInfo.getFolderName(),
                        messageInfo.getSigmaId(), messageInfo.getReceivedDate());
                mailFileInfo.setAttachment(true);
                mailFileInfos.add(mailFileInfo);
            }
            mailFileStore.insertAll(mailFileInfos);
        }

        // Forward copies are new rows under the reply's uid, but they keep the original's content
        // ID, inline flag and unique ID.
        for (MailFile originFile : originFiles) {
            // forward
            messageInfo.setHasAttachment(true);
            MailFile mailFileInfo = new MailFile(messageInfo.getMessageID(), originFile.getContentType(), 100,
                    originFile.getFileName(), originFile.getFilePath(), messageInfo.getOwnerEmail(),
                    messageInfo.getFolderName(), messageInfo.getSigmaId(), messageInfo.getReceivedDate());
            mailFileInfo.setContentID(originFile.getContentID());
            mailFileInfo.setInline(originFile.isInline());
            mailFileInfo.setUniqueID(originFile.getUniqueID());
            forwardMailFiles.add(mailFileInfo);
        }

        if (!forwardMailFiles.isEmpty()) {
            mailFileStore.insertAll(forwardMailFiles);
        }
        messageStore.insertInfo(messageInfo);
        MessageMeta meta = saveMessageMeta(messageInfo);

        // "OTHER" replies are sent with type 1, the original folder and uid, and an attachment
        // list that includes the forwarded copies. Other replies use type 0 with only the newly
        // picked files.
        if (messageInfo.getDelaySendTime() == null) {

            if (folderName.equals("OTHER")) {
                List<MailFile> mailFiles = new ArrayList<MailFile>();
                mailFiles.addAll(mailFileInfos);
                mailFiles.addAll(forwardMailFiles);
                submitMail(message, mailFiles, isFromOtherMail, 1,
                        replyMessage.getFolderName(), replyMessage.getMailUid());
            } else {
                submitMail(message, mailFileInfos, isFromOtherMail, 0, "", 0);
            }
            if (messageInfo.getRemindTime() != null) {
                MailRemindManager.getInstance().scheduleSendDelay(this, messageInfo);
            }
        } else {
            MailRemindManager.getInstance().scheduleReceiveDelay(this, messageInfo);
        }
        // Clears the attachments so that confirmExit and any later send see none.
        selectedFilePaths.clear();
        if (isNewMeta) {
            post(new EventFilter(4, meta));
        } else {
            post(new EventFilter(16, meta));
        }
        Intent intent = new Intent(this, MailMessageActivtiy.class);
        intent.putExtra("com.lannoro.sigma.extra.OwnerEmail", meSender);
        intent.putExtra("com.lannoro.sigma.extra.Title", MailUtils.stripReplyPrefix(title));
        intent.putExtra("com.lannoro.sigma.extra.TrackId", messageInfo.getTrackId());
        startActivity(intent);
        finish();
    }

    /**
     * Hands the mail to MailManager; a failed send shows a toast.
     */
    private void submitMail(MailSenderInfo message, List<MailFile> mailFileInfos,
                            boolean isFromOtherMail, int type, String mailFling, long replyToId) {
        // The success path reads the response as JSON. A returned messageId is posted through
        // EventBus as event 17, and a false success flag also shows the failure toast and posts
        // event 17 again through post.
        MailManager.getInstance().sendMessage(LOG_TAG, mContext, message, mailFileInfos,
                isFromOtherMail, type, mailFling, replyToId,
                new MailCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        handleSendResult((JSONObject) response);
                    }

                    @Override
                    public void onError(Throwable ex) {
                        showToast(getString(R.string.send_mail_fail));
                    }

                    @Override
                    public void onFinish() {

                    }

                    // A missing success key counts as failure. A missing messageId gives an empty
                    // string, which skips the first post but is still posted on failure.
                    public void handleSendResult(JSONObject response) {
                        boolean success = response.optBoolean("success", false);
                        String messageId = response.optString("messageId");
                        if (!TextUtils.isEmpty(messageId)) {
                            EventBus.getDefault().post(new EventFilter(17, messageId));
                        }

                        if (!success) {
                            showToast(getString(R.string.send_mail_fail));
                            post(new EventFilter(17, messageId));
                        }
                    }
                });
    }


    /**
     * Example: "/sdcard/DCIM/a.jpg" gives "a.jpg". A path with no slash comes back whole, because
     * lastIndexOf returns -1 and the substring starts at 0.
     */
    private String getFileName(String selectedPath) {
        int startIndex = selectedPath.lastIndexOf("/");
        int endIndex = selectedPath.length();
        return selectedPath.substring(startIndex + 1, endIndex);
    }

    /**
     * Copies the list into an array in the same order; an empty list gives an empty array.
     */
    public String[] toStringArray(ArrayList<String> fullName) {
        String[] stringArray = new String[fullName.size()];
        for (int i = 0; i < stringArray.length; i++) {
            stringArray[i] = fullName.get(i);
        }
        return stringArray;
    }

    /**
     * Groups sent mail into a meta row keyed by sender, track id and title. A found row gets the
     * new preview (a 64-char text keeps its first 50), count + 1, the new received date and no
     * unread count.
     * Otherwise the new meta is inserted. The returned meta is always the newly built one.
     */
    public MessageMeta saveMessageMeta(MailMessageInfo messageInfo) {
        // The lookup uses selectedSender as the owner, together with the new meta's track ID and
        // title, and only the first match is updated. isNewMeta records which branch ran, for the
        // caller's event choice.
        MessageMeta messageMeta = new MessageMeta(messageInfo);
        List<MessageMeta> mateInfo = messageMetaStore
                .listNotRecycled(selectedSender, messageMeta.getTrackId(), messageMeta.getTitle());
        if (!mateInfo.isEmpty()) {
            MessageMeta dbMeta = mateInfo.get(0);
            dbMeta.setNewMessage(!TextUtils.isEmpty(messageMeta.getNewMessage()) && messageMeta.getNewMessage().length() > 50 ? messageMeta.getNewMessage().substring(0, 50) : messageMeta.getNewMessage());
            dbMeta.setMessageCount(dbMeta.getMessageCount() + 1);
            dbMeta.setReceivedDate(messageMeta.getReceivedDate());
            dbMeta.setUnreadMessageCount(0);
            messageMetaStore.updateMeta(dbMeta);
            isNewMeta = false;
        } else {
            isNewMeta = true;
            messageMetaStore.insertMeta(messageMeta);
        }

        return messageMeta;
    }

    /**
     * Every finish, including the one after sending, plays the close animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.activity_close);
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    /**
     * Leaves at once only when subject, body and attachments are all empty. Otherwise an alert is
     * shown whose click listener finishes the screen.
     */
    public void confirmExit() {
        String title = editMailTitle.getText().toString().trim();
        String content = editMailContent.getText().toString().trim();
        if (TextUtils.isEmpty(title) && selectedFilePaths.size() <= 0 && TextUtils.isEmpty(content)) {
            finish();
        } else {
            DialogUtils.showAlertDialog(this, getString(R.string.new_send_mail_tips), "",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
        }
    }
}
