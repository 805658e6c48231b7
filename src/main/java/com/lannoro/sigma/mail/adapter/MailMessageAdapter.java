/*
 * Renders one mail conversation as a chat-style list in which each message becomes either a
 * left-hand (received) or right-hand (sent) row. getItemViewType classifies each position from the
 * message's folder type, createItemViewHolder inflates the matching layout, and convert hands each
 * row to bindMessageItem, which fills the avatar, time, body text, attachment grid and status
 * markers. For messages flagged with attachments, binding queries the file store and
 * setupPictureGrid builds a nested grid adapter whose cells show either a local image thumbnail or
 * a file icon with its name. Long presses and resend taps go to an optional
 * OnMessageActionListener set through setActionListener, while taps on avatars, bubbles and files
 * start activities on the host Activity.
 */
package com.lannoro.sigma.mail.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.letter.avatar.LetterAvatar;
import com.lannoro.lib.imageloader.ImageLoader2;
import com.lannoro.lib.util.DensityUtil;
import com.lannoro.lib.util.WindowUtils;
import com.lannoro.sigma.R;
import com.lannoro.sigma.helper.IntentHelper;
import com.lannoro.sigma.mail.activity.ChatMailActivity;
import com.lannoro.sigma.mail.activity.DownloadOrPreviewFileActivity;
import com.lannoro.sigma.mail.activity.PreviewMailImageActivity;
import com.lannoro.sigma.mail.model.MailContactInfo;
import com.lannoro.sigma.mail.model.MailFile;
import com.lannoro.sigma.mail.model.MailMessageInfo;
import com.lannoro.sigma.mail.store.MailContactStore;
import com.lannoro.sigma.mail.store.MailFileStore;
import com.lannoro.sigma.mail.util.MailUtils;
import com.lannoro.sigma.util.DateUtils2;
import com.lannoro.sigma.util.FileUtils;
import com.lannoro.view.adapter.ViewHolder;
import com.lannoro.view.adapter.CommonAdapter;
import com.lannoro.view.recyclerview.adapter.CommonViewHolder;
import com.lannoro.view.recyclerview.adapter.ListItemAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MailMessageAdapter extends ListItemAdapter<MailMessageInfo> {
    Activity mActivity;

    /**
     * Holds the same list reference that was handed to the superclass, so getItemViewType and
     * bindMessageItem read messages by the adapter's own positions.
     */
    List<MailMessageInfo> messages;
    String ownerEmail;
    ImageLoader2 imageLoader;
    MailFileStore fileRepository;
    boolean inRecycleBin;
    String ownAvatarText;
    int ownAvatarColor;
    /**
     * Avatar corner radius in pixels, converted from 3dp.
     */
    int radius;
    /**
     * Upper bound for a bubble's text width, set to three fifths of the screen width; on a
     * 1080px-wide screen this is 648px.
     */
    int maxTextWidth;

    public MailMessageAdapter(Activity context, String ownerEmail, MailFileStore fileRepository, ImageLoader2 imageLoader, boolean inRecycleBin, String ownAvatarText, int ownAvatarColor, List<MailMessageInfo> datas) {
        // The left layout is only the superclass default, because createItemViewHolder inflates
        // the left or right layout itself for each view type.
        super(context, R.layout.mail_message_item_left, datas);
        this.mActivity = context;
        this.radius = DensityUtil.dp2px(mActivity, 3.0F);
        maxTextWidth = WindowUtils.getScreenWidth(mActivity) * 3 / 5;
        this.messages = datas;
        this.ownerEmail = ownerEmail;
        this.fileRepository = fileRepository;
        this.imageLoader = imageLoader;
        this.inRecycleBin = inRecycleBin;
        this.ownAvatarText = ownAvatarText;
        this.ownAvatarColor = ownAvatarColor;
    }

    @Override
    public void convert(CommonViewHolder Viewholder, int position, MailMessageInfo data) {
        bindMessageItem(Viewholder, position, data);
    }

    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * Binds one row by view type: case 0 fills the received layout and case 1 fills the sent
     * layout, and each uses its own view ids. Every visibility is set explicitly in both
     * directions because rows are recycled and may still carry the state of an earlier message.
     */
    public void bindMessageItem(final CommonViewHolder holder, final int position, final MailMessageInfo message) {
        switch (getItemViewType(position)) {
            case 0: {
                // Index 0 of the parsed result is used as the display name and index 1 as the
                // sender address, and both are trimmed before use.
                String[] nameEmail = MailUtils.parseNameAndEmail(messages.get(position).getFrom());
                final String account = nameEmail[1].trim();
                String nameChar = nameEmail[0].trim();
                // The contact lookup runs on every bind, and only the first matching contact is
                // used for color and name.
                final List<MailContactInfo> contacts = MailContactStore.getInstance().queryByOwnerAndEmail(ownerEmail, account);
                // The first color is used when the account has no stored contact. Otherwise the
                // contact's photo color index is mapped to a color resource.
                int color = MailUtils.getColor(0);
                if (!contacts.isEmpty()) {
                    color = MailUtils.getColor(contacts.get(0).getUserPhotoColor());
                    // With a stored contact, the avatar letter comes from the first character of
                    // the contact's name instead of the parsed sender name.
                    nameChar = contacts.get(0).getName().charAt(0) + "";
                    holder.setText2(R.id.chat_other_name, contacts.get(0).getName());
                } else {
                    holder.setText2(R.id.chat_other_name, nameEmail[0].trim());
                }
                LetterAvatar letterAvatar = LetterAvatar.builder().buildRoundRect(nameChar, ContextCompat.getColor(mActivity, color), radius);
                holder.getImageView(R.id.chat_other_icon).setImageDrawable(letterAvatar);
                final LinearLayout messageLayout = holder.getView(R.id.chat_other_msg_layout);
                ImageView headPic = holder.getView(R.id.chat_other_icon);
                LinearLayout otherCollecticon = holder.getView(R.id.mail_collect);
                // Tapping the sender avatar opens the chat view for that sender. The owner address
                // is wrapped in a one-element list because it is passed as a string array list
                // extra.
                headPic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent openChatMail = new Intent(mActivity, ChatMailActivity.class);
                        ArrayList<String> emails = new ArrayList<>();
                        emails.add(ownerEmail);
                        openChatMail.putStringArrayListExtra("com.lannoro.sigma.extra.OwnerEmail", emails);
                        openChatMail.putExtra("com.lannoro.sigma.extra.Account", account);
                        mActivity.startActivity(openChatMail);
                        mActivity.overridePendingTransition(R.anim.right_in, 0);
                    }
                });
                // Returns true when no listener is set, so the long press is still consumed and no
                // click follows it.
                messageLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (actionListener != null) {
                            return actionListener.onMessageLongClick(message, position);
                        }
                        return true;
                    }
                });
                holder.setText2(R.id.chat_time, DateUtils2.formatRelativeDateTime(message.getReceivedDate(), mActivity));

                // Attachments are added first and inline files after them. Grid positions follow
                // this order, and the file click handler in setupPictureGrid rebuilds the list in
                // the same order.
                final List<MailFile> pictures = new ArrayList<>();
                List<MailFile> attachments = new ArrayList<>();
                List<MailFile> inlineFiles = new ArrayList<>();
                final GridView gridView = holder.getView(R.id.mail_picture_gv);
                // The grid stays visible only when the message is flagged as having attachments
                // and the store returns at least one file; otherwise it is hidden.
                if (message.isHasAttachment()) {
                    gridView.setVisibility(View.VISIBLE);
                    attachments = fileRepository.queryAttachments(message.getOwnerEmail(), message.getMessageID(), message.getFolderName());
                    inlineFiles = fileRepository.queryHistoricalInlineFiles(message.getOwnerEmail(), message.getMessageID(), message.getFolderName());
                    pictures.addAll(attachments);
                    pictures.addAll(inlineFiles);
                    if (!pictures.isEmpty()) {
                        setupPictureGrid(gridView, pictures, message);
                    } else {
                        gridView.setVisibility(View.GONE);
                    }
                } else {
                    if (gridView != null) {
                        gridView.setVisibility(View.GONE);
                    }
                }
                final TextView contentTV = holder.getView(R.id.chat_other_msg);
                // A received message that is not yet loaded shows the loading text and skips the
                // width limit.
                if (message.isLoaded()) {
                    //填充消息文字
                    if (!TextUtils.isEmpty(message.getMessage())) {
                        contentTV.setText(message.getMessage());
                    } else {
                        // With an empty body, the attachment_size string is filled with the file
                        // count; for example, three files format it with "3".
                        if (message.isHasAttachment() && TextUtils.isEmpty(message.getMessage()) && pictures.size() > 0)
                            contentTV.setText(String.format(mActivity.getString(R.string.attachment_size), pictures.size() + ""));
                        else
                            contentTV.setText("");
                    }
                    //设置自适应宽度
                    limitTextWidth(contentTV, maxTextWidth);
                } else {
                    contentTV.setText(mActivity.getString(R.string.loading));
                }
                // The detail screen opens only after the message is loaded, so taps on a
                // placeholder do nothing.
                messageLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (message.isLoaded()) {
                            IntentHelper.openMailDetail(mActivity, message);
                            mActivity.overridePendingTransition(R.anim.activity_open, 0);
                        }
                    }
                });
                // In the recycle bin the expunged marker is used and the collect marker is left
                // untouched; outside the bin only the collect marker is set.
                if (inRecycleBin) {
                    LinearLayout recyleLayout = holder.getView(R.id.mail_recycle);
                    if (message.isExpunged()) {
                        recyleLayout.setVisibility(View.VISIBLE);
                    } else {
                        recyleLayout.setVisibility(View.GONE);
                    }
                } else {
                    if (message.isHasCollect()) {
                        otherCollecticon.setVisibility(View.VISIBLE);
                    } else {
                        otherCollecticon.setVisibility(View.GONE);
                    }
                }
            }
            break;
            // Sent messages use a letter avatar from the first character of ownAvatarText, or an
            // empty string when that text is empty. ownAvatarColor is passed to
            // ContextCompat.getColor as a color resource id.
            case 1: {
                final LinearLayout messageLayout = holder.getView(R.id.chat_own_msg_layout);
                LinearLayout resendBtn = holder.getView(R.id.mail_resend_btn);
                LinearLayout collecticon = holder.getView(R.id.own_mail_collect);
                messageLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (actionListener != null) {
                            return actionListener.onMessageLongClick(message, position);
                        }
                        return true;
                    }
                });
                holder.setText2(R.id.own_chat_time, DateUtils2.formatRelativeDateTime(message.getReceivedDate(), mActivity));

                LetterAvatar letterAvatar = LetterAvatar.builder().buildRoundRect(ownAvatarText.length() > 0 ? ownAvatarText.charAt(0) + "" : "", ContextCompat.getColor(mActivity, ownAvatarColor), radius);
                holder.getImageView(R.id.chat_own_icon).setImageDrawable(letterAvatar);
                final List<MailFile> pictures = new ArrayList<>();
                List<MailFile> attachments = new ArrayList<>();
                List<MailFile> inlineFiles = new ArrayList<>();
                final GridView gridView1 = holder.getView(R.id.mail_picture_gv);
                if (message.isHasAttachment()) {
                    gridView1.setVisibility(View.VISIBLE);
                    attachments = fileRepository.queryAttachments(message.getOwnerEmail(), message.getMessageID(), message.getFolderName());
                    inlineFiles = fileRepository.queryHistoricalInlineFiles(message.getOwnerEmail(), message.getMessageID(), message.getFolderName());
                    pictures.addAll(attachments);
                    pictures.addAll(inlineFiles);
                    if (!pictures.isEmpty()) {
                        setupPictureGrid(gridView1, pictures, message);
                    } else {
                        gridView1.setVisibility(View.GONE);
                    }
                } else {
                    if (gridView1 != null) {
                        gridView1.setVisibility(View.GONE);
                    }
                }
                final TextView contentTV = holder.getView(R.id.chat_own_msg);
                // Sent messages also render fully when they exist only locally, not just after
                // loading.
                if (message.isLoaded() || message.isLocal()) {
                    //填充消息文字
                    if (!TextUtils.isEmpty(message.getMessage())) {
                        contentTV.setText(message.getMessage());
                    } else {
                        if (message.isHasAttachment() && pictures.size() > 0)
                            contentTV.setText(String.format(mActivity.getString(R.string.attachment_size), pictures.size() + ""));
                        else
                            contentTV.setText("");
                    }
                    //设置自适应宽度
                    limitTextWidth(contentTV, maxTextWidth);
                } else {
                    // Without loaded or local state, the body is still shown when present. If the
                    // message has an attachment flag but no body, the count comes from pictures,
                    // which is 0 when the store returned nothing. No width limit is applied on
                    // this path.
                    if (!TextUtils.isEmpty(message.getMessage())) {
                        contentTV.setText(message.getMessage());
                    } else if (message.isHasAttachment()) {
                        contentTV.setText(String.format(mActivity.getString(R.string.attachment_size), pictures.size() + ""));
                    } else {
                        contentTV.setText(mActivity.getString(R.string.loading));
                    }
                }
                // Unlike received rows, a sent bubble opens the detail screen whatever its load
                // state.
                messageLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IntentHelper.openMailDetail(mActivity, message);
                        mActivity.overridePendingTransition(R.anim.activity_open, 0);
                    }
                });
                // A failed send shows the resend button and hides the progress indicator.
                // Otherwise the indicator is shown only while the message is pending.
                if (message.isSendFailed()) {
                    resendBtn.setVisibility(View.VISIBLE);
                    holder.setVisibility2(R.id.own_msg_progress, View.GONE);
                    resendBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (actionListener != null) {
                                actionListener.onResendClick(message, position);
                            }
                        }
                    });
                } else {
                    holder.setVisibility2(R.id.own_msg_progress, message.isPending() ? View.VISIBLE : View.GONE);
                    resendBtn.setVisibility(View.GONE);
                }

                // Remind and delayed-send share one layout. If both times are set, the delay block
                // runs second, so its text replaces the remind text and it also hides the progress
                // indicator.
                if (message.getRemindTime() == null && message.getDelaySendTime() == null) {
                    holder.setVisibility2(R.id.delay_or_remind_layout, View.GONE);
                } else {
                    if (message.getRemindTime() != null) {
                        View delay_layout = holder.getView(R.id.delay_or_remind_layout);
                        ViewGroup.LayoutParams params = delay_layout.getLayoutParams();
                        // Matches the three-column grid width in setupPictureGrid; on a 1080px
                        // screen this is 648 + 18 = 666px.
                        params.width = WindowUtils.getScreenWidth(mActivity) * 3 / 5 + 18;
                        delay_layout.setLayoutParams(params);
                        delay_layout.setVisibility(View.VISIBLE);
                        TextView delay_layout_msg = holder.getView(R.id.delay_or_remind_textview);
                        delay_layout_msg.setText(String.format(mActivity.getString(R.string.remind_msg_text), message.getRemindTime() != null ? DateUtils2.formatDateTime(message.getRemindTime()) : DateUtils2.formatDateTime(new Date())));
                    }
                    if (message.getDelaySendTime() != null) {
                        View delay_layout = holder.getView(R.id.delay_or_remind_layout);
                        ViewGroup.LayoutParams params = delay_layout.getLayoutParams();
                        params.width = WindowUtils.getScreenWidth(mActivity) * 3 / 5 + 18;
                        delay_layout.setLayoutParams(params);
                        delay_layout.setVisibility(View.VISIBLE);
                        TextView delay_layout_msg = holder.getView(R.id.delay_or_remind_textview);
                        delay_layout_msg.setText(String.format(mActivity.getString(R.string.delay_msg_text), message.getDelaySendTime() != null ? DateUtils2.formatDateTime(message.getDelaySendTime()) : DateUtils2.formatDateTime(new Date())));
                        holder.setVisibility2(R.id.own_msg_progress, View.GONE);
                    }
                }

                // Same marker rule as received rows, using the ids of the sent layout.
                if (inRecycleBin) {
                    LinearLayout orecyleLayout = holder.getView(R.id.own_mail_recycle);
                    if (message.isExpunged()) {
                        orecyleLayout.setVisibility(View.VISIBLE);
                    } else {
                        orecyleLayout.setVisibility(View.GONE);
                    }
                } else {
                    if (message.isHasCollect()) {
                        collecticon.setVisibility(View.VISIBLE);
                    } else {
                        collecticon.setVisibility(View.GONE);
                    }
                }

            }
            break;
        }
    }

    /**
     * Measures the text as one unwrapped line with the view's own paint and sets the view width to
     * the smaller of that width and the limit. With a 648px limit, text measuring 900px gets 648px
     * and wraps, while text measuring 200px gets exactly 200px. The measured float is truncated to
     * an int.
     */
    public void limitTextWidth(TextView textView, int MAXNUM) {
        TextPaint paint = textView.getPaint();
        int textlength = (int) Layout.getDesiredWidth(textView.getText().toString(), 0, textView.getText().length(), paint);
        ViewGroup.LayoutParams params = textView.getLayoutParams();
        if (textlength > MAXNUM) {
            params.width = MAXNUM;
        } else {
            params.width = textlength;
        }
        textView.setLayoutParams(params);
    }

    @Override
    public CommonViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        CommonViewHolder viewHolder = null;
        if (viewType == 0) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mail_message_item_left, parent, false);
            viewHolder = new CommonViewHolder(itemView);
        } else if (viewType == 1) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mail_message_item_right, parent, false);
            viewHolder = new CommonViewHolder(itemView);
        } else {
            viewHolder = super.createItemViewHolder(parent, viewType);
        }

        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        boolean isOwnMsg = messages.get(position).getFolderType() == 2;
        return isOwnMsg ? 1 : 0;
    }

    /**
     * Sizes the grid by file count: one file gives 1/5 of the screen and one column, two files
     * give 2/5 + 10px and two columns, and three or more give 3/5 + 18px and three columns. On a
     * 1080px screen these are 216, 442 and 666px. The layout params are replaced with LinearLayout
     * params, so the grid's parent is expected to be a LinearLayout.
     */
    public void setupPictureGrid(GridView gridView, List<MailFile> pictures, final MailMessageInfo message) {
        int lenth = 0;
        if (pictures.size() == 1) {
            lenth = WindowUtils.getScreenWidth(mActivity) / 5;
            gridView.setNumColumns(1);
        } else if (pictures.size() == 2) {
            lenth = WindowUtils.getScreenWidth(mActivity) * 2 / 5 + 10;
            gridView.setNumColumns(2);
        } else {
            lenth = WindowUtils.getScreenWidth(mActivity) * 3 / 5 + 18;
            gridView.setNumColumns(3);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(lenth, LinearLayout.LayoutParams.WRAP_CONTENT);
        gridView.setLayoutParams(params);
        gridView.setVisibility(View.VISIBLE);
        final List<MailFile> finalPictures = pictures;
        // A new inner adapter is created on every bind, and its cells read from the same list the
        // grid was built with.
        gridView.setAdapter(new CommonAdapter<MailFile>(mActivity, R.layout.mail_message_file_item, finalPictures) {
            @Override
            public void convert(ViewHolder holder, final int position, final MailFile file) {
                final ImageView mImg = holder.getImageView(R.id.mail_file_pic);
                RelativeLayout mFile = (RelativeLayout) holder.getView(R.id.mail_file);
                TextView mFileName = (TextView) holder.getView(R.id.mail_file_name);
                ImageView mPictureImg = holder.getImageView(R.id.picture_mail);
                LinearLayout mItemLy = (LinearLayout) holder.getView(R.id.mail_item_layout);
                final File localFile = new File(finalPictures.get(position).getFilePath());
                int icon = MailUtils.getChatFileIcon(finalPictures.get(position).getFileName());
                // A thumbnail is shown only when the file is a supported type and already exists
                // on disk; in every other case the cell shows an icon chosen from the file name,
                // with the name below it.
                if (finalPictures.get(position).isSupportedFile() && localFile.exists()) {
                    setThumbnailSize(mPictureImg);
                    mPictureImg.setVisibility(View.VISIBLE);
                    mItemLy.setVisibility(View.GONE);
                    mPictureImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // The image is loaded from a file URI built from the local path.
                    imageLoader.load(Uri.fromFile(localFile).toString(), mPictureImg);
                    mPictureImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (finalPictures.get(position).isSupportedFile()) {
                                Intent openMailImg = new Intent(mActivity, PreviewMailImageActivity.class);
                                openMailImg.putExtra("com.lannoro.sigma.extra.MESSAGE_MAIL_FILE", file);
                                mActivity.startActivity(openMailImg);
                                mActivity.overridePendingTransition(R.anim.activity_open, 0);
                            }
                        }
                    });
                } else {
                    mImg.setImageDrawable(ContextCompat.getDrawable(mActivity, icon));
                    mPictureImg.setVisibility(View.GONE);
                    mItemLy.setVisibility(View.VISIBLE);
                    mFileName.setText(finalPictures.get(position).getFileName());
                    // The icon cell is a square one fifth of the screen wide, the same size as a
                    // thumbnail.
                    int size = WindowUtils.getScreenWidth(mContext) / 5;
                    ViewGroup.LayoutParams params1 = mItemLy.getLayoutParams();
                    params1.width = size;
                    params1.height = size;
                    mItemLy.setLayoutParams(params1);
                }
                // If the local file exists, it is opened directly. Otherwise the store is queried
                // again and the attachments-then-inline list is rebuilt, and the entry at this
                // cell's position is opened for download or preview. This relies on the new query
                // returning the files in the same order and number as when the grid was built.
                mFile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (localFile.exists()) {
                            FileUtils.openFile(mActivity, localFile, finalPictures.get(position).getFilePath());
                        } else {
                            List<MailFile> pictures1 = new ArrayList<>();
                            List<MailFile> attachments1 = new ArrayList<>();
                            List<MailFile> inlineFiles1 = new ArrayList<>();
                            MailMessageInfo info = message;
                            attachments1 = fileRepository.queryAttachments(info.getOwnerEmail(), info.getMessageID(), info.getFolderName());
                            inlineFiles1 = fileRepository.queryHistoricalInlineFiles(info.getOwnerEmail(), info.getMessageID(), info.getFolderName());
                            pictures1.addAll(attachments1);
                            pictures1.addAll(inlineFiles1);
                            // The download or preview screen opens only when the message is loaded
                            // or the tapped file already has a stored path.
                            if (message.isLoaded() || !TextUtils.isEmpty(file.getFilePath())) {
                                openDownloadOrPreview(position, pictures1.get(position));
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Makes the thumbnail a square one fifth of the screen wide; on a 1080px screen that is 216px.
     */
    public void setThumbnailSize(ImageView imgPic) {
        int size = WindowUtils.getScreenWidth(mActivity) / 5;
        ViewGroup.LayoutParams params = imgPic.getLayoutParams();
        params.width = size;
        params.height = size;
        imgPic.setLayoutParams(params);
    }

    /**
     * Passes the file and its index in the rebuilt list as extras.
     */
    public void openDownloadOrPreview(int position, MailFile mailFile) {
        Intent openFileActivity = new Intent(mActivity, DownloadOrPreviewFileActivity.class);
        openFileActivity.putExtra("com.lannoro.sigma.extra.MESSAGE_MAIL_FILE", mailFile);
        openFileActivity.putExtra("com.lannoro.sigma.extra.MESSAGE_MAIL_INDEX", position);
        mActivity.startActivity(openFileActivity);
    }

    /**
     * The listener is optional: without one, long presses are consumed with no action and resend
     * taps are ignored.
     */
    public void setActionListener(OnMessageActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public interface OnMessageActionListener {
        boolean onMessageLongClick(MailMessageInfo message, int position);

        void onResendClick(MailMessageInfo messageInfo, int position);
    }

    private OnMessageActionListener actionListener;
}
