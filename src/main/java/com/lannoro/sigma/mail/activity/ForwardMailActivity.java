/*
 * Lets the user forward a stored mail message. initData reads the original message, its title and
 * an attachment list from the launching intent, shows the original body in a WebView and starts
 * downloads for the original's inline files that are missing on disk. Recipients live in list,
 * where each ContactSelectInfo's select and ccSelect flags decide To and Cc; refreshReceivers
 * redraws the chips from those flags, and a text field filters contacts into searchResults. The
 * send button checks the input, the network and that every file exists, then sendMail stores the
 * new message, its files and a conversation meta record, passes everything to MailManager and
 * closes the screen. Event 35 and the attachment screen's result reload file paths so the
 * existence check can pass once downloads end.
 */
package com.lannoro.sigma.mail.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.lannoro.frame.activity.ActivityConfig;
import com.lannoro.lib.util.DensityUtil;
import com.lannoro.lib.util.NetworkUtils;
import com.lannoro.lib.util.PermissionUtils;
import com.lannoro.sigma.R;
import com.lannoro.sigma.activity.CustomActivity;
import com.lannoro.sigma.dialog.DialogUtils;
import com.lannoro.sigma.event.EventFilter;
import com.lannoro.sigma.helper.WidgetFactory;
import com.lannoro.sigma.imageloader.GalleryUtils;
import com.lannoro.sigma.mail.intentservice.DownloadMailFileService;
import com.lannoro.sigma.mail.model.ContactSelectInfo;
import com.lannoro.sigma.mail.model.MailContactInfo;
import com.lannoro.sigma.mail.model.MailFile;
import com.lannoro.sigma.mail.model.MailFolderInfo;
import com.lannoro.sigma.mail.model.MailMessageInfo;
import com.lannoro.sigma.mail.model.MailSenderInfo;
import com.lannoro.sigma.mail.model.MessageMeta;
import com.lannoro.sigma.mail.remind.MailCallback;
import com.lannoro.sigma.mail.remind.MailManager;
import com.lannoro.sigma.mail.store.MailContactStore;
import com.lannoro.sigma.mail.store.MailFileStore;
import com.lannoro.sigma.mail.store.MailFolderStore;
import com.lannoro.sigma.mail.store.MailMessageInfoQuery;
import com.lannoro.sigma.mail.store.MessageMetaQuery;
import com.lannoro.sigma.mail.util.MailUtils;
import com.lannoro.sigma.ui.DividerItemDecoration;
import com.lannoro.sigma.util.FileUtils;
import com.lannoro.view.custom.RowLayout;
import com.lannoro.view.recyclerview.adapter.CommonViewHolder;
import com.lannoro.view.recyclerview.adapter.ListItemAdapter;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * <pre>
 * <p>转发邮件</p>
 * </pre>
 */
public class ForwardMailActivity extends CustomActivity implements View.OnClickListener {

    /**
     * Set in initData and used only by sendMail to store the outgoing message, so initData must
     * run before a send.
     */
    private MailMessageInfoQuery mailManager;

    @Bind(R.id.select_photo)
    ImageView selectPhoto; // 选中照片
    @Bind(R.id.attachment_file)
    ImageView attachmentFile; // 选中附件
    @Bind(R.id.attachment_count)
    ImageView attachmentCount; // 附件数
    @Bind(R.id.photo_count)
    ImageView photoCount; // 图片数

    /**
     * Read from the Content extra; initData takes its body at once, and sendMail uses its folder
     * name and mail uid for the reply fields and the server call.
     */
    public MailMessageInfo originalMessage;
    /**
     * Stays "" unless the intent carries a TrackId; sendMail compares it with the new message's
     * track id to choose between returning a result and opening the message screen.
     */
    public String trackId = "";
    /**
     * Written by saveMessageMeta: true when no stored meta matched the new message. sendMail reads
     * it right after to choose event 4 or 16.
     */
    public boolean newMessage = false;
    public String ownerEmail = "";
    public String title = "";
    public String content = "";
    /**
     * Body typed by the user, captured when send is pressed; when empty, sendMail sends a
     * placeholder instead.
     */
    public String message = "";
    /**
     * Every known contact with its To and Cc flags. It is the only source of recipients: tabs,
     * address lists and the contacts screen are all built from it, and onActivityResult can
     * replace it with a whole new list.
     */
    public List<ContactSelectInfo> list = new ArrayList<>();
    /**
     * Rebuilt from list's flags in refreshReceivers and on each send click, so their contents are
     * only as fresh as the last of those calls.
     */
    public List<String> toAddresses = new ArrayList<>();
    public List<String> ccAddresses = new ArrayList<>();
    /**
     * Replaced by a new EditText on every refreshReceivers call; the shared textWatcher reads this
     * field, so it always looks at the current input view.
     */
    public EditText receiverInput;//手动输入
    /**
     * Holds searchResults by reference, so changing that list and calling notifyDataSetChanged is
     * enough to redraw the suggestions.
     */
    public ListItemAdapter<ContactSelectInfo> contactAdapter;
    @Bind(R.id.forward_mail_receiver_row)
    RowLayout receiverRow;
    @Bind(R.id.forward_mail_add_receiver)
    ImageView mailAddReceiver; //添加收件人
    @Bind(R.id.search_forward_mail_contact_list)
    RecyclerView search_contact_list;
    private MessageMetaQuery messageMetaDb;

    /**
     * Suggestions for the typed text; filterContacts refills it on each change and
     * onContactSelected empties it. Adapter positions index into this list.
     */
    public List<ContactSelectInfo> searchResults = new ArrayList<>();
    @Bind(R.id.forward_mail_title)
    EditText mailTitle;//邮件标题
    @Bind(R.id.edit_forward_mail_content)
    EditText editMailContent; //输入转发内容
    @Bind(R.id.webview)
    WebView webview; //邮件内容

    /**
     * Current picked photo paths; updatePhotos replaces its contents, the picker receives it as
     * the current selection, and sendMail turns each entry into a photo MailFile.
     */
    public ArrayList<String> photoPaths = new ArrayList<>(); //选择图片列表
    /**
     * Attachments from the intent or from the attachment screen; sendMail appends the photo
     * MailFiles to it before sending.
     */
    public List<MailFile> attachments = new ArrayList<>();   //选择附件列表集合

    /**
     * Inline files of the original as returned by the store; each one is also copied into
     * originalFiles.
     */
    List<MailFile> queriedFiles = new ArrayList<>(); //原邮件的附件,查询的时候临时用
    List<MailFile> forwardFiles = new ArrayList<>(); //转发邮件把从原邮件中下载的所有附件拷贝过来

    MailFileStore mailFileDb;
    /**
     * Every inline file of the original, whether or not it is on disk yet. It feeds inline image
     * replacement, the send-time existence check, the retry after permission code 1006 and the
     * path reload on event 35.
     */
    List<MailFile> originalFiles = new ArrayList<>();


    /**
     * 收件人输入框文字内容改变后,根据输入内容过滤联系人列表
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            /**
             * 根据输入的内容过滤查找邮箱地址
             */
            String input = ForwardMailActivity.this.receiverInput.getText().toString().trim();
            filterContacts(input);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        //过滤收件人
        public void filterContacts(String input) {
            // Cleared first so the suggestions only ever show matches for the current text.
            searchResults.clear();
            if (!TextUtils.isEmpty(input)) {
                search_contact_list.setVisibility(View.VISIBLE);
                for (ContactSelectInfo contactSelectInfo : list) {
                    if (contactSelectInfo.getEmail().startsWith(input)) {
                        searchResults.add(contactSelectInfo);
                    }
                }
                if (searchResults.isEmpty()) {
                    if (MailUtils.isValidEmail(input)) {
                        ContactSelectInfo contactSelectInfo = new ContactSelectInfo(false, false, input.split("@")[0], input);
                        searchResults.add(contactSelectInfo);
                    } else {
                        // Input that neither matches nor forms a valid address hides the
                        // suggestion list.
                        contactAdapter.notifyDataSetChanged();
                        search_contact_list.setVisibility(View.GONE);
                    }
                }
                contactAdapter.notifyDataSetChanged();
            } else {
                // Empty or blank input also hides the suggestions; searchResults is already empty
                // at this point.
                contactAdapter.notifyDataSetChanged();
                search_contact_list.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The event bus is enabled so that onEventMainThread receives the download events (type
        // 35).
        super.initActivity(savedInstanceState, ActivityConfig.create().setEventBusEnabled(true));
    }

    @Override
    protected void initViews() {
        setBodyLayout(R.layout.activity_mail_forward, true);
        toolbar.setMainTitle(getString(R.string.forward_mail_to));
        toolbar.setMainTitleRightDrawable(R.drawable.chat_btn_sent_sel);
        toolbar.setMainTitleLeftText("");
        toolbar.setMainTitleLeftDrawable(R.drawable.nav_icon_cancel);
        toolbar.setMainTitleRightColor(Color.parseColor("#3BB9FE"));
        // The toolbar's right action acts as the send button.
        toolbar.setMainTitleRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                message = ForwardMailActivity.this.editMailContent.getText().toString().trim();
                // Rebuilt from list because the flags may have changed since refreshReceivers last
                // ran.
                toAddresses.clear();
                ccAddresses.clear();
                for (ContactSelectInfo contact : list) {
                    if (contact.isSelect()) {
                        toAddresses.add(contact.getEmail());
                    }
                    if (contact.isCcSelect()) {
                        ccAddresses.add(contact.getEmail());
                    }
                }
                // Text left in the input box blocks sending even when recipients are chosen, so an
                // address typed but not picked from the suggestions is not ignored.
                if (!TextUtils.isEmpty(receiverInput.getText().toString())) {
                    DialogUtils.showToast(ForwardMailActivity.this, R.string.receiver_address_tips);
                    return;
                } else if (toAddresses.isEmpty() && ccAddresses.isEmpty()) {
                    DialogUtils.showToast(ForwardMailActivity.this, R.string.receiver_address);
                    return;
                }
                if (!NetworkUtils.isNetworkAvailable(ForwardMailActivity.this)) {
                    DialogUtils.showToast(ForwardMailActivity.this, R.string.message_network_error);
                    return;
                }
                //判断附件是否加载完成
                boolean isLoadAttachment = true;
                // Every attachment and file of the original must exist on disk before sending.
                // Files still downloading keep the send button from going further.
                List<MailFile> toSend = new ArrayList<>(attachments);
                // Copied into a new list so that attachments itself is not altered by the check.
                toSend.addAll(originalFiles);
                for (MailFile file : toSend) {
                    File file1 = new File(file.getFilePath());
                    // One missing file is enough to block sending; the loop keeps going, but the
                    // result stays false.
                    if (!file1.exists()) {
                        isLoadAttachment = false;
                    }
                }

                // Sending happens only when every file is on disk; otherwise a toast asks the user
                // to wait for the downloads.
                if (isLoadAttachment) {
                    // 发送邮件
                    sendMail(mailTitle.getText().toString(), toAddresses, ccAddresses);
                } else {
                    DialogUtils.showToast(ForwardMailActivity.this, R.string.load_attachment);
                }
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // Must be set before saveMessageMeta runs during a send.
        messageMetaDb = MessageMetaQuery.getInstance();

        ownerEmail = getIntent().getStringExtra("com.lannoro.sigma.extra.OwnerEmail");
        title = getIntent().getStringExtra("com.lannoro.sigma.extra.Title");
        // The Content extra is required, because its body is read on the next line.
        originalMessage = (MailMessageInfo) getIntent().getSerializableExtra("com.lannoro.sigma.extra.Content");
        content = originalMessage.getMailBody();
        if (getIntent().hasExtra("com.lannoro.sigma.extra.TrackId"))
            trackId = getIntent().getStringExtra("com.lannoro.sigma.extra.TrackId");
        // The attachment list extra is required, since isEmpty is called on it right below.
        attachments = (List<MailFile>) getIntent().getSerializableExtra("com.lannoro.sigma.extra.MESSAGE_MAIL_FILE_LIST");//附件列表

        mailTitle.setText(title);
        // The attachment icon and its count are shown only when the list has items; the count
        // reaches the drawable as text, e.g. "3" for three files.
        if (!attachments.isEmpty()) {
            attachmentFile.setVisibility(View.VISIBLE);
            attachmentCount.setVisibility(View.VISIBLE);
            int borderWidth = DensityUtil.dp2px(this, 8.0F);
            int backgroundColor = ContextCompat.getColor(this, R.color.red_bg);
            com.a.a.a noAnswerDrawable = com.a.a.a.bw().a(attachments.size() + "", backgroundColor, borderWidth);
            attachmentCount.setImageDrawable(noAnswerDrawable);
        } else {
            attachmentFile.setVisibility(View.GONE);
            attachmentCount.setVisibility(View.GONE);
        }

        mailFileDb = MailFileStore.getInstance();

        mailManager = MailMessageInfoQuery.getInstance();

        // list is still empty here, so this first pass adds only the input box and sets the prompt
        // hint.
        refreshReceivers();
        List<MailContactInfo> contactInfos = MailContactStore.getInstance().queryActiveByOwner(ownerEmail);
        for (MailContactInfo info : contactInfos) {
            // Contacts start with both flags off, so none of them shows as a tab; quote marks are
            // stripped from names, e.g. "\"Ann\"" becomes Ann.
            list.add(new ContactSelectInfo(false, false, info.getName().replace("\"", ""), info.getEmail()));
        }
        mailAddReceiver.setOnClickListener(this);
        // Each row shows one suggestion with a Send (To) and a Cc toggle.
        contactAdapter = new ListItemAdapter<ContactSelectInfo>(mContext, R.layout.activity_contacts_item, searchResults) {
            @Override
            public void convert(CommonViewHolder holder, final int position, final ContactSelectInfo contact) {

                holder.setText2(R.id.contact_name, contact.getName());
                holder.setText2(R.id.contact_mail, contact.getEmail());
                holder.getView(R.id.contact_pic).setVisibility(View.GONE);
                final TextView ccButton = (TextView) holder.getView(R.id.cc_send);
                final TextView sendButton = (TextView) holder.getView(R.id.send);

                // Backgrounds are set on every bind from the flags, because the view holders are
                // reused for other rows.
                if (contact.isCcSelect()) {
                    ccButton.setBackgroundResource(R.drawable.contacts_item_press_bg_touming);
                } else {
                    ccButton.setBackgroundResource(R.drawable.contacts_item_press_bg);
                }
                if (contact.isSelect()) {
                    sendButton.setBackgroundResource(R.drawable.sent_press_green_bg_touming);
                } else {
                    sendButton.setBackgroundResource(R.drawable.sent_press_green_bg);
                }
                ccButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles the Cc flag on the row's object and writes it back at its
                        // position; onContactSelected then merges it into list, refreshes the tabs
                        // and hides the suggestions.
                        if (contact.isCcSelect()) {
                            ccButton.setBackgroundResource(R.drawable.contacts_item_press_bg);
                            contact.setCcSelect(false);
                            searchResults.set(position, contact);
                        } else {
                            ccButton.setBackgroundResource(R.drawable.contacts_item_press_bg_touming);
                            ContactSelectInfo setContact = searchResults.get(position);
                            setContact.setCcSelect(true);
                            searchResults.set(position, setContact);
                        }
                        onContactSelected(contact);
                    }
                });
                sendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The same toggle for the To flag.
                        if (contact.isSelect()) {
                            sendButton.setBackgroundResource(R.drawable.sent_press_green_bg);
                            contact.setSelect(false);
                            searchResults.set(position, contact);
                        } else {
                            sendButton.setBackgroundResource(R.drawable.sent_press_green_bg_touming);
                            contact.setSelect(true);
                            searchResults.set(position, contact);
                        }
                        onContactSelected(contact);
                    }
                });
            }
        };

        this.search_contact_list.setOverScrollMode(View.OVER_SCROLL_NEVER);
        this.search_contact_list.setLayoutManager(new LinearLayoutManager(this));
        this.search_contact_list.addItemDecoration(new DividerItemDecoration(this, 1, R.drawable.divider, 0));
        this.search_contact_list.setAdapter(contactAdapter);
        // The adapter reads searchResults, which is empty until the user types.
        this.search_contact_list.setNestedScrollingEnabled(false);

        selectPhoto.setOnClickListener(this);
        attachmentFile.setOnClickListener(this);

        // Inline files are looked up only when the original is marked as having attachments;
        // otherwise originalFiles stays empty.
        if (originalMessage.isHasAttachment()) {
            queriedFiles = mailFileDb.queryInlineFiles(originalMessage.getOwnerEmail(), originalMessage.getMessageID(), originalMessage.getFolderName());
            // Files missing locally are marked as downloading and fetched when the network is up
            // and storage permission is held (else once request 1006 is granted). Each file is
            // added to originalFiles whether or not it exists yet.
            for (MailFile file : queriedFiles) {
                if (!new File(file.getFilePath()).exists()) {

                    if (NetworkUtils.isNetworkAvailable(this)) {
                        if (PermissionUtils.checkAndRequest(this, 1006, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})) {
                            //标记
                            file.setDownloading(true);
                            // The downloading flag is saved to the store before the download
                            // service is started for the file.
                            mailFileDb.update(file);
                            DownloadMailFileService.startDownload(this, file, true);
                        }
                    }
                }
                originalFiles.add(file);
            }
        }

        /**Web**/
        WebSettings settings = webview.getSettings();
        // JavaScript is off for the shown mail body; pages are fitted to the screen width and can
        // be zoomed without on-screen controls.
        settings.setJavaScriptEnabled(false);
        settings.setUseWideViewPort(true);
        settings.setSaveFormData(false);
        settings.getLoadsImagesAutomatically();
        settings.setSupportZoom(true);
        // 设置WebView是否使用其内置的变焦机制
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        // 设置不会出现跑版的现象
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
        webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webview.setVerticalScrollBarEnabled(false);
        webview.setHorizontalScrollBarEnabled(false);
        // Runs after originalFiles is filled, because the inline image replacement reads that
        // list.
        loadContent(content);
    }
    /**
     * A null body leaves the WebView empty. Otherwise inline image references are swapped by
     * MailUtils using originalFiles, and the HTML is loaded with a null base URL as UTF-8.
     */
    public void loadContent(String content){
        // 加载邮件内容
        if (content != null) {
            webview.setInitialScale(100);
            String replaceContent = MailUtils.replaceInlineImages(content, originalFiles);
            String data = wrapHtml(replaceContent);
            webview.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
        }
    }

    /**
     * Wraps the body in a page with a device-width viewport, e.g. "<p>Hi</p>" becomes
     * "<html><head><meta …/></head><body><p>Hi</p></body></html>".
     */
    private String wrapHtml(String content) {
        return "<html><head>"
                + "<meta name=\"viewport\" content=\"width=device-width, "
                + "initial-scale=1, user-scalable=yes\" />"
                + "</head><body>"
                + content
                + "</body></html>";
    }

    /**
     * Merges a toggled contact into list: indexOf relies on ContactSelectInfo's equals, so a known
     * contact is replaced in place while a one-off typed address is appended. Then the tabs are
     * redrawn and the suggestions are cleared and hidden.
     */
    public void onContactSelected(ContactSelectInfo contact) {
        search_contact_list.setVisibility(View.GONE);
        int index = list.indexOf(contact);//查找联系人下标，存在则替换，否则添加
        if (index == -1) {
            list.add(contact);
        } else {
            list.set(index, contact);
        }
        refreshReceivers();
        searchResults.clear();
        contactAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forward_mail_add_receiver://添加收件人
                Intent contact = new Intent(this, MailContactPersionActivtiy.class);
                // Only contacts with a flag set are sent to the contacts screen; its answer
                // arrives in onActivityResult under result code 10012.
                ArrayList<ContactSelectInfo> listAccount = new ArrayList<>();
                for (ContactSelectInfo accountInfo : list) {
                    if (accountInfo.isSelect() || accountInfo.isCcSelect()) {
                        listAccount.add(accountInfo);
                    }
                }
                contact.putExtra("list_account", (Serializable) listAccount);
                contact.putExtra("account", ownerEmail);
                startActivityForResult(contact, 2);
                this.overridePendingTransition(R.anim.activity_open, 0);
                break;
            case R.id.select_photo: // 选择图片
                // Up to 10 photos, with the current selection passed along.
                pickPhotos(10, photoPaths, false);
                break;
            case R.id.attachment_file:
                // The attachment screen gets the current list; its answer arrives under result
                // code 10013.
                Intent attachment = new Intent(this, ForwardMailAttachmentActivity.class);
                Serializable mailFileListSeri = (Serializable) attachments;
                attachment.putExtra("com.lannoro.sigma.extra.MESSAGE_MAIL_FILE_LIST", mailFileListSeri);
                startActivityForResult(attachment, 3);
                this.overridePendingTransition(R.anim.activity_open, 0);
        }

    }

    /**
     * multiSelection is true whenever more than one photo is allowed, e.g. 10 gives true. Both
     * callers here pass isFromShoot false.
     */
    private void pickPhotos(int maxSelectionCount, ArrayList<String> currentPhotos, boolean isFromShoot) {
        boolean multiSelection = (maxSelectionCount > 1);

        if (isFromShoot) {
            if (PermissionUtils.checkAndRequest(this, 1002, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA"})) {
                GalleryUtils.takePhoto(this, new GalleryUtils.OnPhotosSelectedListener() {
                    @Override
                    public void onPhotosSelected(List<String> photos) {
                        // A camera shot adds to the existing photos rather than replacing them,
                        // because the old paths are appended to the new list.
                        for (String photo : photoPaths) {
                            photos.add(photo);
                        }
                        updatePhotos(photos);
                    }
                });
            }
        } else {
            // When the read permission is not yet held, a request with code 1001 is made and
            // onRequestPermissionsResult reopens the picker once it is granted.
            if (PermissionUtils.checkAndRequest(this, 1001, new String[]{"android.permission.READ_EXTERNAL_STORAGE"})) {
                GalleryUtils.selectPhotos(this, multiSelection,
                        maxSelectionCount, currentPhotos, new GalleryUtils.OnPhotosSelectedListener() {
                            @Override
                            public void onPhotosSelected(List<String> photos) {
                                updatePhotos(photos);
                            }
                        });
            }
        }
    }

    /**
     * Replaces the whole photo selection with photos and redraws the count, e.g. three paths give
     * the text "3"; an empty list hides the count.
     */
    protected void updatePhotos(List<String> photos) {
        if (photos != null && photos.size() > 0) {
            photoCount.setVisibility(View.VISIBLE);
            int borderWidth = DensityUtil.dp2px(this, 8.0F);
            int backgroundColor = ContextCompat.getColor(this, R.color.red_bg);
            com.a.a.a noAnswerDrawable = com.a.a.a.bw().a(photos.size() + "", backgroundColor, borderWidth);
            photoCount.setImageDrawable(noAnswerDrawable);
        } else {
            photoCount.setVisibility(View.GONE);
        }
        // Cleared after the count is drawn from photos, then refilled from it.
        photoPaths.clear();
        if (!photos.isEmpty()) {
            photoPaths.addAll(photos);
        }
    }

    /**
     * 权限请求结果
     *
     * @param requestCode  请求码
     * @param permissions  权限
     * @param grantResults 请求结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Codes match the ones given to PermissionUtils.checkAndRequest: 1002 camera, 1001
        // gallery, 1006 storage for downloads.
        switch (requestCode) {
            case 1002:
                //拍照， 图片读取权限
                if (PermissionUtils.allGranted(grantResults)) {
                    GalleryUtils.takePhoto(this, new GalleryUtils.OnPhotosSelectedListener() {
                        @Override
                        public void onPhotosSelected(List<String> photos) {
                            // Same merge as in pickPhotos: the new shot is added to the photos
                            // already picked.
                            for (String photo : photoPaths) {
                                photos.add(photo);
                            }
                            updatePhotos(photos);
                        }
                    });
                }
                break;

            case 1001:
                //图片读取权限
                if (PermissionUtils.allGranted(grantResults)) {
                    pickPhotos(10, photoPaths, false);
                }
                break;
            case 1006:
                // Storage granted: fetch the original's inline files still missing.
                if (PermissionUtils.allGranted(grantResults)) {
                    // Retries every file of the original that is still missing, since the first
                    // attempt in initData was skipped without the permission.
                    for (MailFile file : originalFiles) {
                        if (!new File(file.getFilePath()).exists()) {
                            file.setDownloading(true);
                            mailFileDb.update(file);
                            DownloadMailFileService.startDownload(this, file, true);
                        }
                    }
                }
                break;
        }
    }

    /**
     * 处理选择收件人和选择附件页面返回的结果
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on resultCode, not requestCode, so the two child screens are told apart by the
        // codes they return.
        switch (resultCode) {
            case 10012://选择收件人返回
                Bundle bundle = data.getExtras();
                if (bundle != null)
                    list = (ArrayList<ContactSelectInfo>) bundle.getSerializable("receiverList");
                refreshReceivers();
                break;
            case 10013:
                Bundle bundle1 = data.getExtras();
                if (bundle1 != null) {
                    // The attachment list is replaced by the edited list from the attachment
                    // screen, its copies' paths reloaded from the file store as event 35 does, in
                    // case a download ended meanwhile. The badge is then redrawn from its size.
                    attachments.clear();
                    attachments = (ArrayList<MailFile>) bundle1.getSerializable("mailFileList");
                    for (MailFile file : attachments) {
                        // Each file's path is reloaded from the store by its id, in case a
                        // download finished while the other screen was open.
                        reloadFilePath(file);
                    }
                    if (!attachments.isEmpty()) {
                        attachmentFile.setVisibility(View.VISIBLE);
                        attachmentCount.setVisibility(View.VISIBLE);
                        int borderWidth = DensityUtil.dp2px(this, 8.0F);
                        int backgroundColor = ContextCompat.getColor(this, R.color.red_bg);
                        com.a.a.a noAnswerDrawable = com.a.a.a.bw().a(attachments.size() + "", backgroundColor, borderWidth);
                        attachmentCount.setImageDrawable(noAnswerDrawable);
                    } else {
                        attachmentFile.setVisibility(View.GONE);
                        attachmentCount.setVisibility(View.GONE);
                    }
                }
                break;
        }

    }

    /**
     * 重新加载收件人内容，并添加手动输入内容框
     */
    public void refreshReceivers() {
        // Full rebuild: every old tab and the old input box are removed, and tabs come back only
        // for flagged contacts, in list order.
        receiverRow.removeAllViews();
        for (ContactSelectInfo contact : list) {
            TextView tab = WidgetFactory.createTab(mContext, contact.getName());
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tabs are added in list order for flagged contacts only, and listAccount is
                    // built the same way, so the child index maps into it. E.g. list [A(To),
                    // B(none), C(Cc)] gives tabs A at 0 and C at 1; tapping C gives index 1, which
                    // is C.
                    int index = receiverRow.indexOfChild(v);
                    List<ContactSelectInfo> listAccount = new ArrayList<>();
                    for (ContactSelectInfo accountInfo : list) {
                        if (accountInfo.isSelect() || accountInfo.isCcSelect()) {
                            listAccount.add(accountInfo);
                        }
                    }
                    if (!listAccount.isEmpty()) {
                        ContactSelectInfo contact = listAccount.get(index);
                        // Both flags are cleared on the matching entry of list, which removes the
                        // tab on the redraw below.
                        int i = list.indexOf(contact);
                        ContactSelectInfo selectInfo = list.get(i);
                        selectInfo.setCcSelect(false);
                        selectInfo.setSelect(false);
                    }

                    refreshReceivers();
                }
            });

            if (contact.isSelect() || contact.isCcSelect()) {
                receiverRow.addView(tab, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                receiverRow.removeView(tab);
            }

        }
        //添加EditText手动输入收件人
        receiverInput = WidgetFactory.createEditText(mContext);
        // The address lists are recomputed here so the hint and the send check match the current
        // flags.
        toAddresses.clear();
        ccAddresses.clear();
        for (ContactSelectInfo contact : list) {
            if (contact.isSelect()) {
                toAddresses.add(contact.getEmail());
            }
            if (contact.isCcSelect()) {
                ccAddresses.add(contact.getEmail());
            }
        }
        // The prompt hint shows only while no recipient is chosen; otherwise it is a blank space.
        if (toAddresses.size() > 0 || ccAddresses.size() > 0) {
            receiverInput.setHint(" ");
        } else {
            receiverInput.setHint(getString(R.string.receiver_address_tips));
        }
        // The same textWatcher instance is added to every new box; it reads receiverInput, which
        // now points at this box.
        receiverInput.addTextChangedListener(textWatcher);

        receiverInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Backspace on an empty box clears the last flagged contact in list order, e.g.
                // [A(To), C(Cc)] clears C. Returning false lets the key event continue to the box.
                if ((keyCode == KeyEvent.KEYCODE_DEL) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    String input = receiverInput.getText().toString();
                    if (TextUtils.isEmpty(input)) {
                        List<ContactSelectInfo> listAccount = new ArrayList<>();
                        for (ContactSelectInfo accountInfo : list) {
                            if (accountInfo.isSelect() || accountInfo.isCcSelect()) {
                                listAccount.add(accountInfo);
                            }
                        }
                        if (!listAccount.isEmpty()) {
                            ContactSelectInfo contact = listAccount.get(listAccount.size() - 1);
                            contact.setSelect(false);
                            contact.setCcSelect(false);
                            refreshReceivers();
                        }
                    }
                }
                return false;
            }
        });
        receiverInput.setFocusable(true);
        receiverInput.setFocusableInTouchMode(true);
        receiverInput.requestFocus();
        getWindow().setSoftInputMode(5);
        // Added last, so the input box always follows the recipient tabs.
        receiverRow.addView(receiverInput, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    }

    /**
     * 发送转发邮件
     */
    private void sendMail(String newTitle, List<String> toAddresses, List<String> ccAddresses) {

        String fromAddr = ownerEmail;// 发件人的邮箱
        //转换数组
        StringBuilder to = new StringBuilder();
        for (String email : toAddresses) {
            to.append(email + ",");
        }
        if (to.toString().contains(",")) {
            to.deleteCharAt(to.length() - 1);
        }
        String toAddr = to.toString(); // 收件人的邮箱
        StringBuilder cc = new StringBuilder();
        for (String email : ccAddresses) {
            cc.append(email + ",");
        }
        if (cc.toString().contains(",")) {
            cc.deleteCharAt(cc.length() - 1);
        }
        String ccAddr = cc.toString(); // 抄送人的邮箱

        // 构造发送邮件信息
        MailSenderInfo smi = new MailSenderInfo();
        smi.setFromAddress(fromAddr);
        // Quote marks are removed from the To string only; the Cc string is used as built.
        smi.setToAddress(toAddr.replace("\"", ""));
        smi.setCcAddress(ccAddr);
        smi.setSubject(newTitle);
        // The photo paths go into the sender info as its attachment file names; an empty selection
        // gives an empty array.
        String[] pArray = toStringArray(photoPaths);
        smi.setAttachFileNames(pArray);
        String newSigmaId = MailUtils.generateMessageId();
        smi.setSigmaId(newSigmaId);
        String address = "";
        // The address key is built from the owner, the To and the Cc lists; To is passed as null
        // when empty.
        if (!toAddresses.isEmpty()) {
            address = MailUtils.joinUniqueSorted(ownerEmail, toAddresses, ccAddresses);
        } else {
            address = MailUtils.joinUniqueSorted(ownerEmail, null, ccAddresses);
        }
        // The track id is the title without its reply prefix followed by the address key with '&'
        // replaced by ','.
        String trackId = MailUtils.stripReplyPrefix(newTitle) + address.replace("&", ",");
        smi.setTrackId(trackId);
        // Set from the owner's address here; on the message below, the first stored folder of type
        // 2, when one exists, replaces this name.
        smi.setFolderName(MailMessageInfo.getSentFolderName(fromAddr));

        String sendMessageId = MailUtils.generateAddress(fromAddr);
        smi.setSendMessageId(sendMessageId);
        // An empty body is sent as the forward_mail string wrapped in '#', e.g. "#text#".
        if (TextUtils.isEmpty(message)) {
            smi.setContent("#" + getString(R.string.forward_mail) + "#");
        } else {
            smi.setContent(message);
        }
        // 创建发送的邮件对象
        MailMessageInfo msg = new MailMessageInfo(ownerEmail, false, smi, true);
        msg.setPending(true);
        msg.setFolderName(MailMessageInfo.getSentFolderName(msg.getOwnerEmail()));
        List<MailFolderInfo> sentFolders = MailFolderStore.getInstance().queryByOwnerAndType(ownerEmail, 2);
        if (!sentFolders.isEmpty()) {
            msg.setFolderName(sentFolders.get(0).getShortName());
        }
        //插入图片
        List<MailFile> photoFiles = new ArrayList<>();
        // Each picked photo becomes a MailFile on the new message; the file name is the text after
        // the last '/', and the content type is "image/jpeg" when FileUtils judges it an image,
        // else "application/octet-stream".
        if (pArray.length > 0) {
            msg.setHasAttachment(true);
            String contentType = "";
            // 复制附件列表到发送邮件中
            for (String p : photoPaths) {
                String fileName = getFileName(p);
                contentType = FileUtils.isImageFile(fileName) ? "image/jpeg" : "application/octet-stream";
                MailFile file = new MailFile(msg.getMessageID(), contentType, 100, fileName, p,
                        msg.getOwnerEmail(), msg.getFolderName(), msg.getSigmaId(), msg.getReceivedDate());
                file.setAttachment(true);
                //插入图片表
                MailFile mailFile = file;
                photoFiles.add(mailFile);
            }
            mailFileDb.insertAll(photoFiles);
        }
        //插入附件
        if (attachments.size() > 0) {
            msg.setHasAttachment(true);
            List<MailFile> files = new ArrayList<>();
            for (MailFile attachment : attachments) {
                MailFile mailFile = new MailFile(msg.getMessageID(), attachment.getContentType(), 100, attachment.getFileName(), attachment.getFilePath(),
                        msg.getOwnerEmail(), msg.getFolderName(), msg.getSigmaId(), msg.getReceivedDate());
                mailFile.setAttachment(true);
                files.add(mailFile);
            }
            mailFileDb.insertAll(files);
        }
        //插入原邮件中下载的文件(inline,以及附件)
        for (MailFile f : originalFiles) {
            msg.setHasAttachment(true);
            MailFile mailFile = new MailFile(msg.getMessageID(), f.getContentType(), 100, f.getFileName(), f.getFilePath(),
                    msg.getOwnerEmail(), msg.getFolderName(), msg.getSigmaId(), msg.getReceivedDate());

            mailFile.setContentID(f.getContentID());
            mailFile.setInline(f.isInline());
            mailFile.setUniqueID(f.getUniqueID());
            forwardFiles.add(mailFile);
        }
        if (!forwardFiles.isEmpty())
            mailFileDb.insertAll(forwardFiles);
        // Records the original's folder and uid on the new message as its reply fields.
        if (originalMessage != null) {
            msg.setReplyForderName(originalMessage.getFolderName());
            msg.setReplyMailUid(originalMessage.getMailUid());
        }
        mailManager.insertInfo(msg);

        // 计算插入邮件元信息
        MessageMeta meta = saveMessageMeta(msg);

        // Photo files join attachments so one list carries them and the forwarded files to the
        // server.
        for (MailFile mf : photoFiles) {
            attachments.add(mf);
        }
        //发送到服务器
        List<MailFile> sendfiles = new ArrayList<>();
        sendfiles.addAll(attachments);
        sendfiles.addAll(forwardFiles);
        // Sends with mail type 2, passing the original's folder name and uid.
        sendToServer(smi, sendfiles, true, 2, originalMessage.getFolderName(), originalMessage.getMailUid());

        // Event 4 follows a newly created conversation meta, 16 an updated one.
        if (newMessage) {
            post(new EventFilter(4, meta));
        } else {
            post(new EventFilter(16, meta));
        }
        Intent intent = new Intent(this, MailMessageActivtiy.class);
        intent.putExtra("com.lannoro.sigma.extra.OwnerEmail", ownerEmail);
        intent.putExtra("com.lannoro.sigma.extra.Title", MailUtils.stripReplyPrefix(newTitle));
        intent.putExtra("com.lannoro.sigma.extra.TrackId", msg.getTrackId());

        // When the caller passed a track id equal to the new one, the intent is returned as result
        // 1004 instead of starting a new message screen.
        if (!TextUtils.isEmpty(this.trackId) && this.trackId.equals(smi.getTrackId())) {
            setResult(1004, intent);
        } else {
            startActivity(intent);
        }

        this.overridePendingTransition(R.anim.right_in, 0);
        this.finish();
    }

    /**
     * 发送邮件到服务器
     */
    private void sendToServer(MailSenderInfo smi, List<MailFile> photoFiles, boolean scurity, final int mail_type, String oldFolderName, long mailUid) {

        // The callback's onSuccess casts its argument to a JSONObject before reading it.
        MailManager.getInstance().sendMessage(LOG_TAG, mContext, smi, photoFiles, scurity, mail_type, oldFolderName, mailUid, new MailCallback() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(Object o) {
                handleResponse((JSONObject) o);
            }

            @Override
            public void onError(Throwable ex) {
                showToast(getString(R.string.send_mail_fail));
            }

            public void handleResponse(JSONObject body) {
                // A missing "success" counts as false. Event 17 with the server's id is posted
                // when the id is non-empty, and posted again, whatever the id, when success is
                // false, after the failure toast.
                boolean flag = body.optBoolean("success", false);
                //服务器返回的messageId
                String messageId = body.optString("messageId");
                if (!TextUtils.isEmpty(messageId)) {
                    EventBus.getDefault().post(new EventFilter(17, messageId));
                }
                if (!flag) {
                    showToast(getString(R.string.send_mail_fail));
                    post(new EventFilter(17, messageId));
                }
            }
        });
    }

    /**
     * Returns the text after the last '/', e.g. "/sdcard/a/b.jpg" gives "b.jpg"; a path without
     * '/' gives lastIndexOf -1, so the whole string is returned.
     */
    private String getFileName(String filePath) {
        int start = filePath.lastIndexOf("/");
        return filePath.substring(start + 1, filePath.length());
    }

    /**
     * Looks up non-recycled metas for the owner, track id and title. With none, a new meta is
     * stored with its sender replaced by the contact name when that address is a known contact.
     * Otherwise the first match gets the new preview cut to 50 characters (an 80-character preview
     * keeps its first 50), its message count raised by one, the new date and zero unread.
     */
    public MessageMeta saveMessageMeta(MailMessageInfo messageInfo) {
        MessageMeta meta = new MessageMeta(messageInfo);
        List<MessageMeta> metas = messageMetaDb.listNotRecycled(ownerEmail, meta.getTrackId(), meta.getTitle());
        if (metas.isEmpty()) {
            newMessage = true;
            String emailInfo = MailUtils.parseNameAndEmail(meta.getFrom())[1];
            List<MailContactInfo> contactInfos = MailContactStore.getInstance().queryByOwnerAndEmail(meta.getOwnerEmail(), emailInfo);
            if (!contactInfos.isEmpty()) {
                meta.setFrom(contactInfos.get(0).getName());
            }
            messageMetaDb.insertMeta(meta);
        } else {
            newMessage = false;
            MessageMeta storedMeta = metas.get(0);
            // This local variable hides the boolean field of the same name inside this branch; the
            // field was already set false above.
            String newMessage = meta.getNewMessage();
            if (!TextUtils.isEmpty(newMessage) && (newMessage.length() > 50)) {
                newMessage = meta.getNewMessage().substring(0, 50);
            }
            storedMeta.setNewMessage(newMessage);
            storedMeta.setMessageCount(storedMeta.getMessageCount() + 1);
            storedMeta.setReceivedDate(meta.getReceivedDate());
            storedMeta.setUnreadMessageCount(0);
            messageMetaDb.updateMeta(storedMeta);
        }
        // Returns the meta built from the message in both branches, not the stored one that was
        // updated.
        return meta;
    }

    @Subscribe
    public void onEventMainThread(EventFilter event) {
        if (event == null) return;
        switch (event.getEventTypes()) {
            // The payload string is compared with each file's part id. The known list holds the
            // same MailFile objects as attachments and originalFiles, so reloading a path here
            // updates the entries used by the send check.
            case 35:
                List<MailFile> mailFiles = new ArrayList<>();
                String filePath = (String) event.getPayload();
                if (filePath != null) {
                    List<MailFile> known = new ArrayList<>(attachments);
                    known.addAll(originalFiles);
                    ListIterator<MailFile> listIterator = known.listIterator();
                    while (listIterator.hasNext()) {
                        MailFile mailFile = listIterator.next();
                        if (mailFile.getPartID() != null && mailFile.getPartID().equals(filePath)) {
                            reloadFilePath(mailFile);
                        }
                    }
                }
                break;
        }
    }

    /** Reloads the file's path from the file store by record id (a download may have ended). */
    private void reloadFilePath(MailFile mailFile) {
        // The path is replaced only when a record with this id exists; otherwise the old path is
        // kept.
        List<MailFile> mailFileList = mailFileDb.queryById(mailFile.getId());
        if (mailFileList != null && mailFileList.size() > 0) {
            mailFile.setFilePath(mailFileList.get(0).getFilePath());
        }
    }

    /**
     * Copies the paths in order; an empty list gives a zero-length array, which makes sendMail
     * skip the photo files.
     */
    public String[] toStringArray(ArrayList<String> photoPaths) {
        String[] photoArray = new String[photoPaths.size()];
        for (int i = 0; i < photoArray.length; i++) {
            photoArray[i] = photoPaths.get(i);
        }
        return photoArray;
    }
}
