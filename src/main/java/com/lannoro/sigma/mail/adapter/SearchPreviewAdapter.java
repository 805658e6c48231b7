/*
 * Binds a mixed list of search results to recycler rows, picking each row's layout from the item's
 * getType() value. getItemViewType maps types 0 to 3 to the same view type and any other value to
 * 4. createItemViewHolder inflates one layout for each of view types 0 to 3 and hands any other
 * view type to the base class. convert then fills the matching layout: a mail message with avatar,
 * badge and attachment mark, a contact, a mail file, or a section title chosen by getTypeStyle().
 * Taps on message, contact and file rows go to the listener from setClickListener, which is read
 * at tap time, so it can be set after rows are bound.
 */
package com.lannoro.sigma.mail.adapter;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.letter.avatar.LetterAvatar;
import com.lannoro.lib.imageloader.ImageLoader2;
import com.lannoro.lib.imageloader.ImageOptions;
import com.lannoro.lib.util.DensityUtil;
import com.lannoro.sigma.R;
import com.lannoro.sigma.adapter.PlainRecyclerAdapter;
import com.lannoro.sigma.mail.model.MailContactInfo;
import com.lannoro.sigma.mail.model.SearchMailInfo;
import com.lannoro.sigma.mail.store.MailContactStore;
import com.lannoro.sigma.mail.util.MailUtils;
import com.lannoro.sigma.util.DateUtils2;
import com.lannoro.view.recyclerview.adapter.CommonViewHolder;

import java.util.List;

public class SearchPreviewAdapter extends PlainRecyclerAdapter<SearchMailInfo> {

  private Activity mActivity;
  /**
   * Same list handed to the base class; getItemViewType indexes into it by adapter position, so
   * its size and order must match the rows the adapter reports.
   */
  private List<SearchMailInfo> searchResults;
  private MailContactStore contactStore;
  /**
   * Avatar corner radius in pixels, converted once from 3dp here; badgeRadius does the same from
   * 11dp for the message-count badge.
   */
  private int radius;
  private int badgeRadius;
  private OnPreviewClickListener clickListener;

  private ImageLoader2 imageLoader;

  public SearchPreviewAdapter(Activity activity, List<SearchMailInfo> searchResults,
                              MailContactStore contactStore, ImageLoader2 imageLoader) {
    // The base class receives mail_meta_item; this class's createItemViewHolder only defers to the
    // base class for view types outside 0 to 3.
    super(activity, R.layout.mail_meta_item, searchResults);
    this.mActivity = activity;
    this.searchResults = searchResults;
    this.contactStore = contactStore;
    this.imageLoader = imageLoader;
    radius = DensityUtil.dp2px(activity, 3.0F);
    badgeRadius = DensityUtil.dp2px(activity, 11.0F);
  }

  @Override
  public boolean isHeaderViewType(int position) {
    // Decides by adapter position, not by view type: only position 3 is reported as a header,
    // whatever type its item has.
    return position == 3;
  }

  /**
   * Returns the photo color value of the first contact stored under this address, or 0 when the
   * query gives null or an empty list; callers pass the result to MailUtils.getColor to get a
   * color resource.
   */
  public int getContactColor(String email) {
    int color = 0;
    List<MailContactInfo> resultList = contactStore.queryByEmail(email);
    if (resultList != null && resultList.size() > 0) {
      color = resultList.get(0).getUserPhotoColor();
    }
    return color;
  }

  @Override
  public CommonViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
    CommonViewHolder holder;
    if (viewType == 0) {
      View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mail_meta_item_content,
          parent, false);
      holder = new CommonViewHolder(v);

    } else if (viewType == 1) {
      View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_email_account_item,
          parent, false);
      holder = new CommonViewHolder(v);
    } else if (viewType == 2) {
      View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_mail_file_item,
          parent, false);
      holder = new CommonViewHolder(v);
    } else if (viewType == 3) {  // Header
      View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_email_item,
          parent, false);
      holder = new CommonViewHolder(v);
    } else {
      holder = super.createItemViewHolder(parent, viewType);
    }
    return holder;
  }

  @Override
  public int getItemViewType(int position) {

    // The default 4 catches any getType() outside 0 to 4; for example a type of 7 becomes view
    // type 4, which goes to the base class for its holder and has no case in convert.
    int type = 4;
    if (searchResults.get(position).getType() == 0) {
      type = 0;
    } else if (searchResults.get(position).getType() == 1) {
      type = 1;
    } else if (searchResults.get(position).getType() == 2) {
      type = 2;
    } else if (searchResults.get(position).getType() == 3) {
      type = 3;
    } else if (searchResults.get(position).getType() == 4) {
      type = 4;
    }
    return type;
  }

  @Override
  public void convert(CommonViewHolder holder, final int position,
                             final SearchMailInfo item) {

    // The view type is recomputed from the adapter's list at this position, not from the item
    // argument; view type 4 matches no case and binds nothing.
    switch (getItemViewType(position)) {

      case 0: {

        holder.setText2(R.id.mail_time,
            DateUtils2.formatRelativeDate(item.getMessageMeta().getReceivedDate(), mActivity));
        holder.setText2(R.id.mail_title, item.getMessageMeta().getTitle());
        holder.setText2(R.id.mail_message, item.getMessageMeta().getNewMessage());

        ImageView msgCount = holder.getImageView(R.id.msg_count);
        // Unread wins over count: a thread with unread mail and count 1 still shows a piv_bg_4 badge
        // with the message count.
        if (item.getMessageMeta().getUnreadMessageCount() > 0) {
          int tintColor = ContextCompat.getColor(mActivity, R.color.piv_bg_4);
          LetterAvatar starCount = LetterAvatar.builder().build(item.getMessageMeta().getMessageCount() + "",
              tintColor, badgeRadius);
          msgCount.setVisibility(View.VISIBLE);
          msgCount.setImageDrawable(starCount);
        } else if (item.getMessageMeta().getMessageCount() > 1) {
          int tintColor = ContextCompat.getColor(mActivity, R.color.msg_count);
          LetterAvatar count = LetterAvatar.builder().build(item.getMessageMeta().getMessageCount() + "",
              tintColor, badgeRadius);
          msgCount.setVisibility(View.VISIBLE);
          msgCount.setImageDrawable(count);
        } else {
          // Every branch sets visibility, so a reused holder never keeps the previous row's badge;
          // GONE collapses the badge, while the attachment icon below uses INVISIBLE and keeps its
          // space.
          msgCount.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(item.getMessageMeta().getFrom())) {

          holder.setText2(R.id.mail_from, item.getMessageMeta().getFrom());
        } else {
          holder.setText2(R.id.mail_from, "");
        }

        ImageView hasFile = holder.getImageView(R.id.mail_attachment);
        if (item.getMessageMeta().hasAttachment()) {
          hasFile.setVisibility(View.VISIBLE);
        } else {
          hasFile.setVisibility(View.INVISIBLE);
        }

        // The avatar letter is the first character of the sender, so "Alice" gives "A"; a null or
        // empty sender falls back to "N".
        String text = "N";
        if (!TextUtils.isEmpty(item.getMessageMeta().getFrom())) {
          text = "" + item.getMessageMeta().getFrom().charAt(0);
        }

        int color;
        int userPhotoColor = item.getMessageMeta().getUserPhotoColor();
        // MailUtils.getColor maps the stored photo color value to a color resource id, which
        // ContextCompat resolves to the actual color.
        color = ContextCompat
            .getColor(mActivity, MailUtils.getColor(userPhotoColor));
        LetterAvatar drawable = LetterAvatar.builder().build(text, color, radius);
        holder.getImageView(R.id.mail_avatar).setImageDrawable(drawable);

        // The listener captures this bind's item and position and replaces any earlier listener on
        // the container, so a reused row reports its current item.
        holder.getView(R.id.container).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {

            if (clickListener != null) {
              clickListener.onPreviewClick(item, position);
            }
          }
        });
        break;
      }
      case 1: {

        String emailContact = item.getMailContactInfo().getEmail();
        holder.setText2(R.id.email_account, item.getMailContactInfo().getName());
        holder.setText2(R.id.email_mail, emailContact);

        ImageView email_account_icon = holder.getImageView(R.id.mailAccount_image);
        int contactColor = getContactColor(emailContact);
        // Needs a non-empty email because the avatar letter is its first character; the tint comes
        // from the first stored contact with that address, or value 0 when there is none.
        LetterAvatar drawable = LetterAvatar.builder()
            .build(emailContact.charAt(0) + "",
                ContextCompat.getColor(mActivity, MailUtils.getColor(contactColor)),
                radius);
        email_account_icon.setImageDrawable(drawable);

        holder.getView(R.id.serach_container).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {

            if (clickListener != null) {
              clickListener.onPreviewClick(item, position);
            }
          }
        });
        break;
      }
      case 2: {

        String name = item.getMailFile().getFileName();
        holder.setText2(R.id.file_name, name);
        holder.setText2(R.id.file_time,
            DateUtils2.formatRelativeDate(item.getMailFile().getReceivedDate(), mActivity));
        ImageView avatar = holder.getImageView(R.id.mail_avatar);

        // A thumbnail is used only when the file is previewable and has a local path. Otherwise
        // the icon is picked from the file name.
        if (item.getMailFile().isSupportedFile() && !TextUtils
            .isEmpty(item.getMailFile().getFilePath())) {
          // If the load fails, chatfile_icon_img is shown in place of the preview.
          imageLoader.load(item.getMailFile().getFilePath(), avatar,
              ImageOptions.create().setErrorResId(R.drawable.chatfile_icon_img));
        } else {
          int chatFileIcon = MailUtils.getChatFileIcon(name);
          // The name-based icon is a drawable resource loaded through the static loadResource, not
          // through the imageLoader instance.
          ImageLoader2.loadResource(mActivity, chatFileIcon, avatar);
        }

        holder.getView(R.id.container).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {

            if (clickListener != null) {
              clickListener.onPreviewClick(item, position);
            }
          }
        });
        break;
      }

      case 3: {
        // Picks the title from getTypeStyle(): 1 gives mail_tip, 2 mail, 3 mail_file, and any
        // other value an empty title. Header rows get no click handler.
        holder.setText2(R.id.search_email_item,
            item.getTypeStyle() == 1 ? mActivity.getString(R.string.mail_tip)
                : item.getTypeStyle() == 2 ? mActivity.getString(R.string.mail)
                : item.getTypeStyle() == 3 ? mActivity.getString(R.string.mail_file) : "");
        break;
      }

    }
  }

  /**
   * Can be called at any time, because bound rows read the field when tapped; passing null makes
   * taps do nothing.
   */
  public void setClickListener(OnPreviewClickListener clickListener) {
    this.clickListener = clickListener;
  }

  public interface OnPreviewClickListener {
    void onPreviewClick(SearchMailInfo itemdata, int itemposition);
  }
}
