/*
 * Shows mail conversation summaries in a swipeable list with a tappable search header added at
 * construction. Each row gets its time, title, latest text flattened to one line, a count badge,
 * delay and attachment icons, and a letter avatar. Swiping from one edge reveals a delay toggle
 * and from the other a delete action. Clicks, long presses and both swipe actions go to an
 * optional OnMetaActionListener, and each swipe action closes its row afterward through
 * swipeHelper.
 */
package com.lannoro.sigma.mail.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.util.Attributes;
import com.daimajia.swipe.SwipeLayout;
import com.letter.avatar.LetterAvatar;
import com.lannoro.lib.util.DensityUtil;
import com.lannoro.sigma.R;
import com.lannoro.sigma.adapter.SwipeRecyclerBaseAdapter;
import com.lannoro.sigma.mail.activity.SearchMailActivtiy;
import com.lannoro.sigma.mail.model.MessageMeta;
import com.lannoro.sigma.mail.util.MailUtils;
import com.lannoro.sigma.util.DateUtils2;
import com.lannoro.view.recyclerview.adapter.CommonViewHolder;

import java.util.List;

public class MailMetaAdapter extends SwipeRecyclerBaseAdapter<MessageMeta> {
    private Activity mActivity;

    private int radius;
    private int badgeRadius;

    public MailMetaAdapter(Activity mActivity, List<MessageMeta> mDatas) {
        super(mActivity, R.layout.mail_meta_item, mDatas);
        this.mActivity = mActivity;
        radius = DensityUtil.dp2px(mActivity, 3.0F);
        // The badge radius is 11dp, larger than the 3dp avatar radius, so the count badge is drawn
        // much rounder.
        badgeRadius = DensityUtil.dp2px(mActivity, 11.0F);

        // Single mode lets only one row stay swiped open at a time; the search header is added
        // after the mode is set.
        setSwipeMode(Attributes.Mode.Single);
        addSearchHeader();
    }

    private void addSearchHeader() {
        // The header is inflated with no parent, and tapping its search area opens the search
        // screen.
        View header = mInflater.inflate(R.layout.search_view, null);

        header.findViewById(R.id.search_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent openSearchActivity = new Intent(mActivity, SearchMailActivtiy.class);
                mActivity.startActivity(openSearchActivity);
            }
        });

        addHeaderView(header);
    }

    /**
     * Decides between the letter avatar and the checkbox in convert; returning false keeps the
     * avatar.
     */
    public boolean isSelectMode() {
        return false;
    }

    @Override
    public int getSwipeLayoutId(int position) {
        return R.id.swipe;
    }

    @Override
    public void convert(final CommonViewHolder holder, final int position, final MessageMeta data) {
        holder.setText2(R.id.mail_time, DateUtils2.formatRelativeDate(data.getReceivedDate(), mActivity));
        holder.setText2(R.id.mail_title, data.getTitle());
        if (data.getNewMessage() != null) {
            // Line breaks are removed so the preview stays on one line; a null message shows an
            // empty string.
            holder.setText2(R.id.mail_message, data.getNewMessage().replace("\n", ""));
        } else {
            holder.setText2(R.id.mail_message, "");
        }
        ImageView msgCountIMG = holder.getImageView(R.id.msg_count);
        int msgCoun = 0;
        // The count is capped at 99 so the badge has at most two digits; for example, 150 messages
        // show "99".
        if (data.getMessageCount() < 100) {
            msgCoun = data.getMessageCount();
        } else {
            msgCoun = 99;
        }
        // Unread messages give a highlighted badge showing the total count, capped as above. With
        // none unread, the badge appears only for more than one message and uses the neutral
        // color, so a single read message has no badge.
        if (data.getUnreadMessageCount() > 0) {
            int countColor = ContextCompat.getColor(mActivity, R.color.piv_bg_4);
            LetterAvatar letterAvatar = LetterAvatar.builder().buildRoundRect(msgCoun + "", countColor, badgeRadius);
            msgCountIMG.setVisibility(View.VISIBLE);
            msgCountIMG.setImageDrawable(letterAvatar);
        } else if (data.getMessageCount() > 1) {
            int countColor = ContextCompat.getColor(mActivity, R.color.msg_count);
            LetterAvatar letterAvatar = LetterAvatar.builder().buildRoundRect(msgCoun + "", countColor, badgeRadius);

            msgCountIMG.setVisibility(View.VISIBLE);
            msgCountIMG.setImageDrawable(letterAvatar);
        } else {
            msgCountIMG.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(data.getFrom())) {
            holder.setText2(R.id.mail_from, data.getFrom());
        } else {
            holder.setText2(R.id.mail_from, "");
        }
        ImageView delayImg = holder.getImageView(R.id.mail_delay);
        if (data.hasDelay()) {
            delayImg.setVisibility(View.VISIBLE);
        } else {
            delayImg.setVisibility(View.GONE);
        }
        ImageView attechIMG = holder.getImageView(R.id.mail_attachment);
        if (data.hasAttachment()) {
            attechIMG.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the icon's space in the row, unlike the GONE used for the delay
            // icon.
            attechIMG.setVisibility(View.INVISIBLE);
        }
        final ImageView headUrl = holder.getImageView(R.id.mail_avatar);
        final CheckBox checkBox = holder.getView(R.id.itemCheck);
        // The checkbox does not take clicks or focus, so taps reach the container, which passes
        // the box to onCheckClick.
        checkBox.setClickable(false);
        checkBox.setFocusable(false);
        if (!isSelectMode()) {
            String firstChar = "";
            int colorCode;
            if (!TextUtils.isEmpty(data.getFrom())) {
                firstChar = data.getFrom().charAt(0) + "";
            } else {
                // "N" is the avatar letter when the sender is empty.
                firstChar = "N";
            }
            colorCode = data.getUserPhotoColor();
            int color = ContextCompat.getColor(mActivity, MailUtils.getColor(colorCode));
            LetterAvatar letterAvatar = LetterAvatar.builder().buildRoundRect(firstChar, color, radius);
            headUrl.setImageDrawable(letterAvatar);
            headUrl.setVisibility(View.VISIBLE);
            checkBox.setVisibility(View.GONE);
        } else {
            checkBox.setChecked(data.isChecked());
            checkBox.setVisibility(View.VISIBLE);
            headUrl.setVisibility(View.GONE);
        }
        holder.getView(R.id.container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onCheckClick(data, position, checkBox);
                }
            }
        });

        holder.getView(R.id.container).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (actionListener != null) {
                    return actionListener.onItemLongClick(data, position);
                }
                // Without a listener the long press is not consumed.
                return false;
            }
        });
        SwipeLayout swipeLayout = (SwipeLayout) holder.getView(R.id.swipe);
        //设置滑动模式
        swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
        swipeLayout.setClickToClose(true);
        final TextView delayTV = holder.getView(R.id.delay_tv);
        // The same delay label reads as cancel when a delay is set and as the set action
        // otherwise.
        if (data.hasDelay()) {
            delayTV.setText(mActivity.getString(R.string.cancel_delate_mail_button));
        } else {
            delayTV.setText(mActivity.getString(R.string.mail_delate_text));
        }
        // The drag views are found by the tags "Bottom0" and "Bottom1", so the row layout must
        // carry those tags.
        swipeLayout.addDrag(SwipeLayout.DragEdge.Left, swipeLayout.findViewWithTag("Bottom0"));
        holder.getView(R.id.mail_delate_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onDelayClick(data, position, delayTV);
                }
                // The row is closed after each action, whether or not a listener handled it.
                swipeHelper.closeItem(position);
            }
        });
        swipeLayout.addDrag(SwipeLayout.DragEdge.Right, swipeLayout.findViewWithTag("Bottom1"));
        holder.getView(R.id.delete_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onSwipeDelete(data, position);
                }
                swipeHelper.closeItem(position);
            }
        });

        // Registers the row with the swipe helper so it can track open rows in single mode.
        swipeHelper.bindView(holder.itemView, position);
    }

    public void setActionListener(OnMetaActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public interface OnMetaActionListener {
        void onCheckClick(MessageMeta metaInfo, int position, CheckBox checkBox);

        boolean onItemLongClick(MessageMeta metaInfo, int position);

        void onSwipeDelete(MessageMeta metaInfo, int position);

        void onDelayClick(MessageMeta metaInfo, int postion, TextView delayTv);
    }

    private OnMetaActionListener actionListener;
}
