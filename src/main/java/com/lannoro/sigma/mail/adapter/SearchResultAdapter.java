/*
 * Binds search results to recycler rows in the same way as a preview list, and adds "More" rows
 * that open a full result screen for one category. getItemViewType maps each item's getType() from
 * 0 to 4 to the same view type and other values to 4, and it returns 0 when the list is null or
 * empty. createItemViewHolder inflates a layout for view types 0 to 4 and defers any other view
 * type to the base class. convert fills message, contact, file, section-title and More rows, and
 * taps on the first three go to the listener from setClickListener. A tapped More row starts
 * ShowMoreSearchMailActivtiy with a category string and the keyword from setKeyword, both read
 * when the tap happens.
 */
package com.lannoro.sigma.mail.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.letter.avatar.LetterAvatar;
import com.lannoro.lib.imageloader.ImageLoader2;
import com.lannoro.lib.imageloader.ImageOptions;
import com.lannoro.lib.util.DensityUtil;
import com.lannoro.sigma.R;
import com.lannoro.sigma.adapter.PlainRecyclerAdapter;
import com.lannoro.sigma.mail.activity.ShowMoreSearchMailActivtiy;
import com.lannoro.sigma.mail.model.MailContactInfo;
import com.lannoro.sigma.mail.model.SearchMailInfo;
import com.lannoro.sigma.mail.store.MailContactStore;
import com.lannoro.sigma.mail.util.MailUtils;
import com.lannoro.sigma.util.DateUtils2;
import com.lannoro.view.recyclerview.adapter.CommonViewHolder;

import java.util.List;

public class SearchResultAdapter extends PlainRecyclerAdapter<SearchMailInfo> {

  private Activity mActivity;
  /**
   * Same list handed to the base class; getItemViewType indexes into it by adapter position, so it
   * must hold the rows the adapter shows.
   */
  private List<SearchMailInfo> searchResults;
  private MailContactStore contactStore;
  /**
   * Avatar corner radius in pixels, converted once from 3dp in the constructor; badgeRadius is the
   * 11dp radius for the count badge.
   */
  private int radius;
  private int badgeRadius;

  private ImageLoader2 imageLoader;

  /**
   * Stays null until setClickListener is called; the row handlers check it at tap time, so without
   * it taps on message, contact and file rows do nothing.
   */
  private OnResultClickListener clickListener;
  /**
   * Sent as the "content" extra by More rows when they are tapped, so the latest setKeyword value
   * is used; it is null if setKeyword was never called.
   */
  private String keyword;

  public SearchResultAdapter(Activity activity, List<SearchMailInfo> searchResults,
                             MailContactStore contactStore, ImageLoader2 imageLoader) {
    // The base class receives mail_meta_item; createItemViewHolder here only defers to the base
    // class for view types outside 0 to 4.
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
    // Decides by adapter position, not by view type: only position 3 counts as a header.
    return position == 3;
  }

  /**
   * Returns the photo color value of the first stored contact with this address, or 0 when the
   * query gives null or nothing; it is turned into a color resource by MailUtils.getColor.
   */
  public int getContactColor(String email) {
    int color = 0;
    List<MailContactInfo> resultList = contactStore.queryByEmail(email);
    if (resultList != null && resultList.size() > 0) {
      color = resultList.get(0).getUserPhotoColor();
    }
    return color;
  }

  /**
   * Only stores the text and rebinds no row, because More rows read the field inside their click
   * handler.
   */
  public void setKeyword(String s) {
    this.keyword = s;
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
    } else if (viewType == 4) {  // More
      View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_email_more_item,
          parent, false);
      holder = new CommonViewHolder(v);
    } else {
      holder = super.createItemViewHolder(parent, viewType);
    }
    return holder;
  }

  @Override
  public int getItemViewType(int position) {

    // The default 4 covers getType() values outside 0 to 4; for example 9 becomes a More row.
    int type = 4;
    // With a null or empty list every position reports view type 0; when the list has items,
    // position must be a valid index into it.
    if (searchResults != null && searchResults.size() > 0) {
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

    } else {
      type = 0;
    }
    return type;
  }

  @Override
  public void convert(CommonViewHolder holder, final int position,
                             final SearchMailInfo item) {

    // Each view type this adapter reports, 0 to 4, has a case below; the type is recomputed from
    // the list, not read from the item argument.
    switch (getItemViewType(position)) {

      case 0: {  // Mail message


        holder.setText2(R.id.mail_time,
            DateUtils2.formatRelativeDate(item.getMessageMeta().getReceivedDate(), mActivity));
        holder.setText2(R.id.mail_title, item.getMessageMeta().getTitle());
        holder.setText2(R.id.mail_message, item.getMessageMeta().getNewMessage());

        ImageView msgCount = holder.getImageView(R.id.msg_count);
        // Unread mail takes precedence: it gets a piv_bg_4 badge even when the count is 1. The
        // badge text is the message count in both branches.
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
          // Every branch sets visibility so a reused holder does not keep an old badge; GONE
          // collapses it, while the attachment icon uses INVISIBLE and keeps its space.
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
        // A null or empty sender leaves the avatar text empty with no fallback letter; "Bob" gives
        // "B".
        String text = "";
        if (!TextUtils.isEmpty(item.getMessageMeta().getFrom())) {
          text += item.getMessageMeta().getFrom().charAt(0);
        }

        int color;
        int userPhotoColor = item.getMessageMeta().getUserPhotoColor();
        // MailUtils.getColor maps the stored photo color value to a color resource id, which
        // ContextCompat resolves to a color.
        color = ContextCompat
            .getColor(mActivity, MailUtils.getColor(userPhotoColor));
        LetterAvatar drawable = LetterAvatar.builder().build(text, color, radius);
        holder.getImageView(R.id.mail_avatar).setImageDrawable(drawable);

        // Captures this bind's item and position and replaces any earlier listener on the reused
        // container view.
        holder.getView(R.id.container).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {

            if (clickListener != null) {
              clickListener.onResultClick(item, position);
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
        // Needs a non-empty email, because the avatar letter is its first character; the tint
        // comes from getContactColor, which gives value 0 when no contact matches.
        LetterAvatar drawable = LetterAvatar.builder()
            .build(emailContact.charAt(0) + "",
                ContextCompat.getColor(mActivity, MailUtils.getColor(contactColor)),
                radius);
        email_account_icon.setImageDrawable(drawable);

        holder.getView(R.id.serach_container).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {

            if (clickListener != null) {
              clickListener.onResultClick(item, position);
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

        // A preview is used only when the file is previewable and has a local path. A failed load
        // shows chatfile_icon_img.
        if (item.getMailFile().isSupportedFile() && !TextUtils
            .isEmpty(item.getMailFile().getFilePath())) {
          imageLoader.load(item.getMailFile().getFilePath(), avatar,
              ImageOptions.create().setErrorResId(R.drawable.chatfile_icon_img));
        } else {
          // A file that cannot be previewed, or that has no local path, gets an icon chosen from
          // its file name and loaded as a resource.
          int chatFileIcon = MailUtils.getChatFileIcon(name);
          ImageLoader2.loadResource(mActivity, chatFileIcon, avatar);
        }

        holder.getView(R.id.container).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {

            if (clickListener != null) {
              clickListener.onResultClick(item, position);
            }
          }
        });
        break;
      }
      case 3: {
        // Picks the title from getTypeStyle(): 1 gives mail_tip, 2 mail, 3 mail_file, and any
        // other value empty text; header rows get no click handler.
        holder.setText2(R.id.search_email_item,
            item.getTypeStyle() == 1 ? mActivity.getString(R.string.mail_tip)
                : item.getTypeStyle() == 2 ? mActivity.getString(R.string.mail)
                : item.getTypeStyle() == 3 ? mActivity.getString(R.string.mail_file) : "");
        break;
      }

      case 4: {
        String moreText;
        // Picks the label from getTypeStyle(): 1 gives more_mail, 2 more_contacts, 3
        // more_mail_file, and anything else empty text.
        moreText = item.getTypeStyle() == 1 ? mActivity.getString(R.string.more_mail)
            : item.getTypeStyle() == 2 ? mActivity.getString(R.string.more_contacts)
            : item.getTypeStyle() == 3 ? mActivity.getString(R.string.more_mail_file) : "";
        TextView searchMore = (TextView) holder.getView(R.id.search_email_more_item);
        searchMore.setText(moreText);
        // This handler bypasses clickListener and starts the activity directly from mActivity.
        searchMore.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {


            String type;
            // Any typeStyle other than 1 or 2, including 3 and 0, sends "moreMailFile".
            type = item.getTypeStyle() == 1 ? "moreMail"
                : item.getTypeStyle() == 2 ? "moreContacts" : "moreMailFile";
            Intent intent = new Intent(mActivity, ShowMoreSearchMailActivtiy.class);
            intent.putExtra("type", type);
            // keyword is read now, at tap time, so a setKeyword call made after binding is still
            // picked up.
            intent.putExtra("content", keyword);
            mActivity.startActivity(intent);
          }
        });
        break;
      }
    }
  }

  /**
   * Rows read the field when tapped, so this can be called before or after binding; null makes
   * taps on those rows do nothing.
   */
  public void setClickListener(OnResultClickListener clickListener) {
    this.clickListener = clickListener;
  }

  public interface OnResultClickListener {
    void onResultClick(SearchMailInfo itemdata, int itemposition);
  }
}
