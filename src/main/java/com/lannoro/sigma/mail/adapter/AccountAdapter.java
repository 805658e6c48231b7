/*
 * Binds account strings into popup rows, choosing each row's background from the list type and the
 * row's place in the list.
 */
package com.lannoro.sigma.mail.adapter;

import android.content.Context;
import android.view.View;

import com.lannoro.sigma.R;
import com.lannoro.view.adapter.CommonAdapter;
import com.lannoro.view.adapter.ViewHolder;

import java.util.ArrayList;

public class AccountAdapter extends CommonAdapter<String> {


    /**
     * Only 10 and 11 select a background set, and in type 10 the first row also shows the
     * image_primary icon.
     */
    private int listType = 0 ;

    public AccountAdapter(Context context, ArrayList<String> items, int type) {
        super(context, R.layout.popup_account_item, items);
        this.listType = type;
    }

    @Override
    public void convert(ViewHolder adapterHelper, int position, String entity) {
        adapterHelper.setVisibility(R.id.image_primary, listType == 10 && position == 0 ? View.VISIBLE:View.GONE);
        adapterHelper.setText(R.id.text_account, entity);
        // Other list types set no background here.
        switch (listType){
            case 10:
                // The first-row check comes before the last-row check, so a one-item list gets the
                // top background. Example with three rows: 0 top, 1 middle, 2 last.
                if (position == 0) {
                    adapterHelper.getConvertView().setBackgroundResource(R.drawable.main_popu_top_selector);
                } else if (getCount() - 1 ==  position) {
                    adapterHelper.getConvertView().setBackgroundResource(R.drawable.main_popu_selector);
                } else {
                    adapterHelper.getConvertView().setBackgroundResource(R.drawable.main_popu_buttom_selector);
                }
                break;
            case 11:
                if (position == 0) {
                    adapterHelper.getConvertView().setBackgroundResource(R.drawable.mail_account_top_bg);
                } else if (getCount() - 1 ==  position) {
                    adapterHelper.getConvertView().setBackgroundResource(R.drawable.mail_account_select_bg);
                } else {
                    adapterHelper.getConvertView().setBackgroundResource(R.drawable.mail_account_middle_bg);
                }
                break;
        }

    }

}
