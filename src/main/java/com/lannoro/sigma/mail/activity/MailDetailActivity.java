/*
 * Shows one stored mail as a short list and lets the user reply to it or forward it. initData
 * reads a MailMessageBundle from the launching intent and loads the message by row id.
 * MailDetailAdapter then draws three kinds of row: a header with sender, time, To, CC and subject;
 * an attachment row, only when attachments exist; and a WebView body with inline images put in
 * place. The reply and forward buttons share one click listener. It builds the intent for
 * NewMailActivity or ForwardMailActivity from the same mailInfo the adapter shows.
 */
package com.lannoro.sigma.mail.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;

import com.lannoro.lib.util.NetworkUtils;
import com.lannoro.lib.util.PermissionUtils;
import com.lannoro.sigma.R;
import com.lannoro.sigma.activity.CustomActivity;
import com.lannoro.sigma.dialog.DialogUtils;
import com.lannoro.sigma.helper.SettingPrefs;
import com.lannoro.sigma.mail.intentservice.DownloadMailFileService;
import com.lannoro.sigma.mail.model.MailFile;
import com.lannoro.sigma.mail.model.MailFolderInfo;
import com.lannoro.sigma.mail.model.MailMessageInfo;
import com.lannoro.sigma.mail.store.MailFileStore;
import com.lannoro.sigma.mail.store.MailFolderStore;
import com.lannoro.sigma.mail.store.MailMessageInfoQuery;
import com.lannoro.sigma.mail.util.MailUtils;
import com.lannoro.sigma.mail.value.MailMessageBundle;
import com.lannoro.sigma.util.DateUtils2;
import com.lannoro.sigma.util.FileUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MailDetailActivity extends CustomActivity {

  /**
   * MailDetailActivity$$ViewBinder.bind assigns these fields, and unbind sets them to null; they
   * are not private so that class can write them directly.
   */
  @Bind(R.id.listview) ListView listView;
  @Bind(R.id.edit_mail_layout) LinearLayout editMailLayout;
  @Bind(R.id.mail_reply) ImageView mailReply;
  @Bind(R.id.mail_fordard) ImageView mailFordard;

  /**
   * The message on screen. initData sets it once, and both the click listener and the adapter read
   * it.
   */
  private MailMessageInfo     mailInfo;
  private MailFileStore fileManager;
  private MailDetailActivity.MailDetailAdapter adapter;
  /**
   * All three holders inflate their rows with this. initData sets it and fileManager before it
   * creates the adapter, because the adapter's constructor and holders need both.
   */
  private LayoutInflater                       mLayoutInflater;

  @Override
  protected void initViews() {
    setBodyLayout(R.layout.activity_mail_detail, true);

    toolbar.setMainTitle(this.getString(R.string.mail_source_content));
    toolbar.setMainTitleLeftDrawable(R.drawable.nav_icon_cancel);
  }

  @Override
  protected void initData() {
    fileManager = MailFileStore.getInstance();
    mLayoutInflater = LayoutInflater.from(mContext);
    MailMessageBundle mailMessageBundle =
            (MailMessageBundle) getIntent().getSerializableExtra("com.lannoro.sigma.extra.MailMessageBundle");
    // Without the bundle there is no message to show, so the screen closes at once.
    if (mailMessageBundle == null) {
      finish();
      return;
    }
    if (mailMessageBundle.mailMessageId != null) {
      //通过一个mailMessageId获取邮件内容
      mailInfo = MailMessageInfoQuery.getInstance().findByRowId(mailMessageBundle.mailMessageId);
      // A null result, meaning no row has this id, also closes the screen.
      if (mailInfo != null) {
        adapter = new MailDetailAdapter(this, mailInfo);
        listView.setAdapter(adapter);
      } else {
        finish();
      }
    } else {
      finish();
    }
    editMailLayout.setVisibility(View.VISIBLE);
    mailReply.setOnClickListener(clickListener);
    mailFordard.setOnClickListener(clickListener);
  }

  private View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Taps are ignored whenever isClickAllowed() returns false.
      if (!isClickAllowed()) return;
      switch (v.getId()) {
        case R.id.mail_reply:
          //判断回复的邮件box类型
          String              selectMailBoxType = "OTHER";
          List<MailFolderInfo> mailFolderInfoList =
                  MailFolderStore.getInstance()
                          .queryByOwner(mailInfo.getOwnerEmail());
          // Every folder of the owner whose short name matches the mail's folder is checked, with
          // no early exit. The type becomes SENT if any match has folder type 2. Otherwise it
          // stays OTHER, which is also the result for an empty folder list.
          for (MailFolderInfo folderInfo : mailFolderInfoList) {
            if (mailInfo.getFolderName().equals(folderInfo.getShortName())) {
              if (folderInfo.getFolderType() == 2) {
                selectMailBoxType = "SENT";
              }
            }
          }
          //跳转至编辑邮件界面
          Intent intent = new Intent(MailDetailActivity.this, NewMailActivity.class);
          // The owner address is sent both as OwnerEmail and as SelectEmail, and the whole
          // mailInfo goes as the Content extra.
          intent.putExtra("com.lannoro.sigma.extra.OwnerEmail", mailInfo.getOwnerEmail());
          intent.putExtra("com.lannoro.sigma.extra.SelectEmail", mailInfo.getOwnerEmail());
          intent.putExtra("com.lannoro.sigma.extra.Content", mailInfo);
          intent.putExtra("com.lannoro.sigma.extra.MailType", selectMailBoxType);
          startActivity(intent);
          overridePendingTransition(R.anim.activity_open, 0);
          break;
        case R.id.mail_fordard:
          // Only mails flagged as having attachments need the storage permission and the network.
          // A mail without them is forwarded at once with an empty file list.
          if (mailInfo.isHasAttachment()) {
            // Uses request code 1003. When checkAndRequest returns false, the click ends here and
            // nothing is forwarded.
            if (!PermissionUtils.checkAndRequest(MailDetailActivity.this, 1003,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})) {
              return;
            }
            List<MailFile> forwardMailFileList = new ArrayList<>();
            // The forward screen gets the attachments; it adds the inline files itself.
            List<MailFile> inlineList = MailFileStore.getInstance().queryAttachments(mailInfo.getOwnerEmail()
                    , mailInfo.getMessageID(), mailInfo.getFolderName());
            //说明有附件
            if (NetworkUtils.isNetworkAvailable(MailDetailActivity.this)) {
              // Files missing on disk are queued for download. forwardMail runs right after the
              // loop and does not wait for those downloads to finish.
              for (MailFile mailFile : inlineList) {
                File file = new File(mailFile.getFilePath());
                if (!file.exists()) {
                  DownloadMailFileService.startDownload(MailDetailActivity.this, mailFile, true);
                }
              }
              forwardMail(inlineList, mailInfo);
            } else {
              // When offline, only the network error toast appears and no forward screen opens.
              DialogUtils.showCustomToast(MailDetailActivity.this, getString(R.string.message_network_error));
            }
          } else {
            forwardMail(new ArrayList<MailFile>(), mailInfo);
          }
          break;
      }
    }
  };

  /**
   * Sends the owner, title, track id, the message itself and the given file list to
   * ForwardMailActivity under request code 1004. The list is cast to Serializable for the extra,
   * so it must be a serializable list, such as the ArrayList built in the click listener.
   */
  private void forwardMail(List<MailFile> inlineList, final MailMessageInfo mail) {
    Intent intent = new Intent(MailDetailActivity.this, ForwardMailActivity.class);
    intent.putExtra("com.lannoro.sigma.extra.OwnerEmail", mail.getOwnerEmail());
    intent.putExtra("com.lannoro.sigma.extra.Title", mail.getTitle());
    intent.putExtra("com.lannoro.sigma.extra.Content", mail);
    intent.putExtra("com.lannoro.sigma.extra.TrackId", mail.getTrackId());
    intent.putExtra("com.lannoro.sigma.extra.MESSAGE_MAIL_FILE_LIST", (Serializable) inlineList);
    startActivityForResult(intent, 1004);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
    switch (requestCode) {
    }
  }

  /**
   * Every finish plays the close animation in place of the default transition, including the early
   * finishes in initData.
   */
  @Override
  public void finish() {
    super.finish();
    overridePendingTransition(0, R.anim.activity_close);
  }

  /**
   * 邮件的几个部分：主题，附件，邮件正文
   * 无附件时listview里面两条，有附件时三条
   */
  class MailDetailAdapter extends BaseAdapter {
    /**
     * Row types 0 to 2 must stay below getViewTypeCount(), so the ListView can keep one recycle
     * pool per type.
     */
    private final int viewTypeHeader     = 0;
    private final int viewTypeAttachment = 1;
    private final int viewTypeBody       = 2;

    /**
     * getView overwrites each holder field with the holder of the row it is binding.
     * BodyHolder.loadBody reads bodyHolder, so it depends on getView setting that field first.
     */
    private HeaderHolder     headerHolder;
    private AttachmentHolder attachmentHolder;
    private BodyHolder       bodyHolder;
    private Context          mContext;
    private MailMessageInfo  mailInfo;

    /**
     * Both lists start empty, so getCount and getItemViewType still work when the message has no
     * id and nothing is queried.
     */
    List<MailFile> attachments = new ArrayList<>();  //附件
    List<MailFile> inlineFiles = new ArrayList<>();  //内置图片

    public MailDetailAdapter(Context context, MailMessageInfo mailInfo) {
      mContext = context;
      this.mailInfo = mailInfo;
      // Both queries use the owner, message id and folder as keys. An empty message id skips them,
      // which gives the two-row layout and no inline files for the body.
      if (!TextUtils.isEmpty(mailInfo.getMessageID())) {
        attachments = fileManager.queryAttachments(mailInfo.getOwnerEmail(), mailInfo.getMessageID(), mailInfo.getFolderName());
        inlineFiles = fileManager.queryInlineFilesInFolder(mailInfo.getOwnerEmail(), mailInfo.getMessageID(), mailInfo.getFolderName());
      }
    }

    @Override
    public int getCount() {
      //listView添加headerView和footerView
      int count = attachments.isEmpty() ? 2 : 3;
      return count;
    }

    @Override
    public Object getItem(int position) {
      // No row has a data object behind it; getView reads mailInfo and the file lists directly.
      return null;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public int getViewTypeCount() {
      return 3;
    }


    @Override
    public int getItemViewType(int position) {
      if (position == 0) return viewTypeHeader;
      // Without attachments, position 1 falls through to the body type, so a 2-row list is header
      // then body. With attachments, the body is at position 2.
      if (position == 1 && !attachments.isEmpty()) return viewTypeAttachment;

      return viewTypeBody;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View view = convertView;
      switch (getItemViewType(position)) {
      case viewTypeHeader:
          // A new row inflates a holder and stores it in the view's tag. A recycled row of the
          // same type gets its holder back from that tag.
          if (convertView == null) {
            headerHolder = new HeaderHolder(parent);
            view = headerHolder.rootView;
            view.setTag(headerHolder);
          } else {
            headerHolder = (HeaderHolder) view.getTag();
          }
          String showSender = "";
          if (mailInfo != null) {
            if (!TextUtils.isEmpty(mailInfo.getFrom()) && mailInfo.getFrom().contains("<")) {
              showSender = mailInfo.getFrom().split("<")[1].replace(">", "");
            } else if (!TextUtils.isEmpty(mailInfo.getFrom())) {
              showSender = mailInfo.getFrom();
            }
          }
          // The sender is HTML-escaped before it goes into both the mailto href and the link text,
          // so characters such as '&' or quotes stay as text and do not become markup.
          showSender = TextUtils.htmlEncode(showSender);
          Spanned sp;
          // Html.fromHtml(String, int) exists from API 24 on. Older versions have only the
          // one-argument form, which the legacy mode matches.
          if (Build.VERSION.SDK_INT >= 24) {
            sp = Html.fromHtml("<font color='#0000ff'>" +
                    "<a href='mailto:" + showSender + "'>" + showSender + "</a>", Html.FROM_HTML_MODE_LEGACY);
          } else {
            sp = Html.fromHtml("<font color='#0000ff'>" +
                    "<a href='mailto:" + showSender + "'>" + showSender + "</a>");
          }
          headerHolder.mailSender.setText(sp);
          // Without LinkMovementMethod the mailto span is drawn but does not respond to taps.
          headerHolder.mailSender.setMovementMethod(LinkMovementMethod.getInstance());
          //解析时间问题
         if("en_GB".equals(SettingPrefs.getUsedSelectLanguage(MailDetailActivity.this))) {
           headerHolder.timeView.setText(DateUtils2.formatDateTimeEnglish(mailInfo.getReceivedDate()));
         }else{
           headerHolder.timeView.setText(DateUtils2.formatDateTimeChinese(mailInfo.getReceivedDate()));
         }

          if (mailInfo.getRecipientTO() != null && mailInfo.getRecipientTO().length() > 0) {
            String readyText = "";
            if (mailInfo.getRecipientTO().contains(",")) {
              String[] receiverTOs = mailInfo.getRecipientTO().split(",");
              StringBuilder html1 = new StringBuilder();
              for (String s : receiverTOs) {
                html1.append("<a href='mailto:" + TextUtils.htmlEncode(s) + "'>"
                        + TextUtils.htmlEncode(s.contains("<") ? s.split("<")[1].replace(">", "") : s) + "</a>&nbsp,&nbsp");
              }
              // This drops the comma of the last "&nbsp,&nbsp" separator; the spaces stay.
              html1.deleteCharAt(html1.lastIndexOf(","));
              headerHolder.receiverView.setText(Html.fromHtml("<font color='#0000ff'>" + html1.toString()));
            } else {
              readyText = mailInfo.getRecipientTO();
              // A single recipient gets the same '<...>' extraction as the sender.
              if (readyText.contains("<")) {
                readyText = readyText.split("<")[1].replace(">", "");
              }
              readyText = TextUtils.htmlEncode(readyText);
              headerHolder.receiverView.setText(Html.fromHtml("<font color='#0000ff'>"
                      + "<a href='mailto:" + readyText + "'>" + readyText + "</a>"));
            }
            headerHolder.receiverView.setVisibility(View.VISIBLE);
            headerHolder.receiverLabel.setVisibility(View.VISIBLE);
            headerHolder.receiverView.setMovementMethod(LinkMovementMethod.getInstance());
          } else {
            // With no To value, both the label and the field are hidden rather than left blank.
            headerHolder.receiverLabel.setVisibility(View.GONE);
            headerHolder.receiverView.setVisibility(View.GONE);
          }
          // CC follows the same rules as To. Each comma-separated entry gets its own link, a
          // single entry is cut down to its address, and the label and field are hidden when CC is
          // empty.
          if (mailInfo.getRecipientCC() != null && mailInfo.getRecipientCC().length() > 0) {
            String readyText = "";
            if (mailInfo.getRecipientCC().contains(",")) {
              String[] receiverTOs = mailInfo.getRecipientCC().split(",");
              StringBuilder html1 = new StringBuilder();
              for (String s : receiverTOs) {
                html1.append("<a href='mailto:" + TextUtils.htmlEncode(s) + "'>"
                        + TextUtils.htmlEncode(s.contains("<") ? s.split("<")[1].replace(">", "") : s) + "</a>&nbsp,&nbsp");
              }
              // As with To, only the last comma goes. Two entries keep one separator between the
              // links and end with "&nbsp&nbsp".
              html1.deleteCharAt(html1.lastIndexOf(","));
              headerHolder.ccView.setText(Html.fromHtml("<font color='#0000ff'>" + html1.toString()));
            } else {
              readyText = mailInfo.getRecipientCC();
              if (readyText.contains("<")) {
                readyText = readyText.split("<")[1].replace(">", "");
              }
              readyText = TextUtils.htmlEncode(readyText);
              headerHolder.ccView.setText(Html.fromHtml("<font color='#0000ff'>"
                      + "<a href='mailto:" + readyText + "'>" + readyText + "</a>"));
            }
            headerHolder.ccView.setMovementMethod(LinkMovementMethod.getInstance());
            headerHolder.ccView.setVisibility(View.VISIBLE);
            headerHolder.ccLabel.setVisibility(View.VISIBLE);
          } else {
            headerHolder.ccLabel.setVisibility(View.GONE);
            headerHolder.ccView.setVisibility(View.GONE);
          }
          headerHolder.titleView.setText(mailInfo.getSubject());
          break;
      case viewTypeAttachment:
          if (convertView == null) {
            attachmentHolder = new AttachmentHolder(parent);
            view = attachmentHolder.rootView;
            view.setTag(attachmentHolder);
          } else {
            attachmentHolder = (AttachmentHolder) view.getTag();
          }
          // A recycled attachment row still holds the TextViews from its last binding. They are
          // cleared first; otherwise every getView call would add another full set.
          attachmentHolder.attachmentLayout.removeAllViews();
          for ( final MailFile mailFile : attachments ) {
            TextView textView = new TextView(mContext);
            textView.setPadding(8, 3, 8, 3);
            // Sizes use 1024-based integer division. 1023 shows "1023B", 1536 shows "1KB", and
            // 5000000 shows "4MB", since 5000000/1024 = 4882 and 4882/1024 = 4.
            if (mailFile.getContentSize() < 1024) {
              textView.setText(mailFile.getFileName() + "(" + mailFile.getContentSize() + "B" + ")");
            } else if (mailFile.getContentSize() >= 1024 && 1024 * 1024 > mailFile.getContentSize()) {
              textView.setText(mailFile.getFileName() + "(" + mailFile.getContentSize() / 1024 + "KB" + ")");
            } else {
              textView.setText(mailFile.getFileName() + "(" + mailFile.getContentSize() / 1024 / 1024 + "MB" + ")");
            }
            // OR-ing the flag keeps the paint's existing flags and adds the underline.
            textView.getPaint().setFlags(textView.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
            textView.setTextSize(15);
            textView.setTextColor(Color.parseColor("#0000FF"));
            textView.setPadding(5, 5, 5, 5);
            attachmentHolder.attachmentLayout.addView(textView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            //为每个文件变成小方框添加点击事件
            textView.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                File attachFile = new File(mailFile.getFilePath());
                  // A file already on disk opens at once. Supported types open in
                  // PreviewMailImageActivity, and others go to FileUtils.openFile with the file
                  // and its path.
                  if (attachFile.exists()) {
                    if (mailFile.isSupportedFile()) {
                      Intent intent = new Intent(MailDetailActivity.this, PreviewMailImageActivity.class);
                      intent.putExtra("com.lannoro.sigma.extra.MESSAGE_MAIL_FILE", mailFile);
                      startActivity(intent);
                      overridePendingTransition(R.anim.activity_open, 0);
                    } else {
                      FileUtils.openFile(MailDetailActivity.this, attachFile, mailFile.getFilePath());
                    }
                  } else {
                    // A file not yet on disk needs the network. DownloadOrPreviewFileActivity gets
                    // the file and its position in attachments. That position comes from indexOf,
                    // so an equal entry earlier in the list would give the earlier index.
                    if (NetworkUtils.isNetworkAvailable(MailDetailActivity.this)) {
                      DialogUtils.showCustomToast(MailDetailActivity.this, getString(R.string.share_after_download));
                      Intent intent = new Intent(MailDetailActivity.this, DownloadOrPreviewFileActivity.class);
                      intent.putExtra("com.lannoro.sigma.extra.MESSAGE_MAIL_FILE", mailFile);
                      intent.putExtra("com.lannoro.sigma.extra.MESSAGE_MAIL_INDEX", attachments.indexOf(mailFile));
                      startActivity(intent);
                    } else {
                      DialogUtils.showCustomToast(MailDetailActivity.this, getString(R.string.message_network_error));
                    }
                  }
                }
            });
          }
          break;
      case viewTypeBody:
          if (convertView == null) {
            bodyHolder = new BodyHolder(parent);
            view = bodyHolder.rootView;
            view.setTag(bodyHolder);
          } else {
            bodyHolder = (BodyHolder) view.getTag();
          }
          // This runs on every bind, so the body is loaded again each time the row is redrawn.
          bodyHolder.loadBody(mailInfo.getMailBody());
          break;
      }
      return view;
    }

    class BodyHolder {
      View    rootView;
      WebView webview;

      public BodyHolder(ViewGroup parent) {
        // attachToRoot is false because the ListView adds the returned row itself.
        rootView = mLayoutInflater.inflate(R.layout.mail_detail_body, parent, false);
        webview = (WebView) rootView.findViewById(R.id.webview);
        WebSettings setting = webview.getSettings();
        // Scripts stay off and form data is not saved. The wide viewport, overview mode and
        // single-column layout fit wide mail HTML to the screen. Pinch zoom works, while the
        // on-screen zoom buttons stay hidden.
        setting.setJavaScriptEnabled(false);
        setting.setUseWideViewPort(true);
        setting.setSaveFormData(false);
        setting.getLoadsImagesAutomatically();
        setting.setSupportZoom(true);
        setting.setBuiltInZoomControls(true);
        setting.setDisplayZoomControls(false);
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        setting.setLoadWithOverviewMode(true);
        webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webview.setVerticalScrollBarEnabled(false);
        webview.setHorizontalScrollBarEnabled(false);
      }

      public void loadBody(String body) {
        // A null body loads nothing, so the WebView keeps whatever it showed before.
        if (body != null) {
          // Sets the initial scale to 100 percent before each load.
          bodyHolder.webview.setInitialScale(100);
          // inlineFiles replaces the inline images before the HTML is wrapped. With a null base
          // URL, the page loads as about:blank.
          bodyHolder.webview.loadDataWithBaseURL(null
                  , wrapHtml(MailUtils.replaceInlineImages(body, inlineFiles)), "text/html", "utf-8", null);
        }
      }
      private String wrapHtml(String content) {
        // The viewport meta tag makes the page width follow the device width at scale 1 and allows
        // the user to zoom.
        return  "<html><head>" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1, user-scalable=yes\" />" +
                "</head><body>" + content + "</body></html>";
      }

    }

    class HeaderHolder {
      View     rootView;
      TextView titleView;
      TextView timeView;
      TextView mailSender;
      TextView receiverView;
      TextView ccView;
      TextView receiverLabel;
      TextView ccLabel;

      public HeaderHolder(ViewGroup parent) {
        rootView = mLayoutInflater.inflate(R.layout.mail_detail_header, parent, false);
        titleView = (TextView) rootView.findViewById(R.id.mail_title);
        timeView = (TextView) rootView.findViewById(R.id.mail_time);
        receiverView = (TextView) rootView.findViewById(R.id.mail_receiver);
        mailSender = (TextView) rootView.findViewById(R.id.mail_sender);
        ccView = (TextView) rootView.findViewById(R.id.mail_cc);
        ccLabel = (TextView) rootView.findViewById(R.id.mail_cc_text);
        receiverLabel = (TextView) rootView.findViewById(R.id.mail_receiver_text);
      }
    }

    class AttachmentHolder {
      View           rootView;
      LinearLayout   attachmentLayout;

      public AttachmentHolder(ViewGroup parent) {
        rootView = mLayoutInflater.inflate(R.layout.mail_detail_attachment, parent, false);
        attachmentLayout = (LinearLayout) rootView.findViewById(R.id.attachment_layout);
      }
    }
  }
}
