/*
 * Mail box list with one highlighted row. The selection index lives in the adapter: replaceItems
 * resets it to 0 when it swaps the data, convert uses it for each row's background, and
 * getSelectedMailBox reads it back. Tapping a different row moves it, redraws the list and tells
 * the listener.
 */
package com.lannoro.sigma.mail.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import com.lannoro.sigma.R;
import com.lannoro.sigma.mail.model.MailBoxInfo;
import com.lannoro.view.adapter.CommonAdapter;
import com.lannoro.view.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MailBoxAdapter extends CommonAdapter<MailBoxInfo> {

    private OnMailBoxClickListener listener;
    /**
     * Index of the highlighted row; it starts at 0, so the first box is selected by default.
     */
    private int selectedPosition;

    public MailBoxAdapter(Context context) {
        super(context, R.layout.main_mail_box_item, new ArrayList<MailBoxInfo>());
    }

    public void replaceItems(List<MailBoxInfo> items) {
        selectedPosition = 0;
        mData.clear();
        mData.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * The highlighted box, or null while the list is empty.
     */
    public MailBoxInfo getSelectedMailBox() {
        // Comparing with getCount covers any list shorter than the index, not only an empty one.
        return selectedPosition < getCount() ? this.getItem(selectedPosition) : null;
    }

    @Override
    public void convert(ViewHolder holder, int position, final MailBoxInfo mailBox) {
        ImageView icon = holder.getImageView(R.id.mail_box_icon);
        holder.setText(R.id.mail_box_name, mailBox.getMailBoxName());
        // Type 2 and type 1 get their own icons; every other type shares the filebox_sel icon.
        if (mailBox.getType() == 2) {
            icon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.leftbar_icon_mail));
        } else if (mailBox.getType() == 1) {
            icon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.menu_icon_sendbox_sel));
        } else {
            icon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.menu_icon_filebox_sel));
        }

        final View mailBoxItem = holder.getView(R.id.mail_box_item);
        mailBoxItem.setBackgroundResource(
            selectedPosition == position ? R.drawable.main_left_buttom_bg : R.drawable.main_left_bottom_selector
        );
        mailBoxItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
                // A tap on the row already selected does nothing. Example: selection 0, tap row 2,
                // selection becomes 2, all rows redraw, then the listener gets the box and 2.
                if (selectedPosition != position) {
                    selectedPosition = position;
                    notifyDataSetChanged();

                    if (listener != null)
                        listener.onMailBoxClick(mailBox, position);
                }
            }
        });
    }

    public void setOnMailBoxClickListener(OnMailBoxClickListener listener) {
        this.listener = listener;
    }

    public interface OnMailBoxClickListener {
        void onMailBoxClick(MailBoxInfo mailBox, int position);
    }

}
