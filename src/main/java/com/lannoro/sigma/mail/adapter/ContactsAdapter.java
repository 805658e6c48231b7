/*
 * Swipeable contact list with section header rows (view type 1) and contact rows (view type 2).
 * createItemViewHolder inflates a layout per type, convert hands each item to bindContact, and
 * contact rows get a letter tile, an optional catalog letter and swipe actions whose clicks go to
 * an OnContactActionListener. getItemViewType and getPositionForSection read contacts by position,
 * the same list handed to the superclass, so the two must stay in step.
 */
package com.lannoro.sigma.mail.adapter;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.lannoro.lib.util.DensityUtil;
import com.lannoro.sigma.R;
import com.lannoro.sigma.adapter.SwipeRecyclerAdapter;
import com.lannoro.sigma.mail.contactslist.Contact;
import com.lannoro.sigma.mail.store.MailContactStore;
import com.lannoro.sigma.mail.util.MailUtils;
import com.lannoro.view.recyclerview.adapter.CommonViewHolder;

import java.util.List;

public class ContactsAdapter extends SwipeRecyclerAdapter {

    private Activity mActivity;
    private List<Contact> contacts;
    private MailContactStore manager;
    private OnContactActionListener listener;

    /**
     * Tile corner radius: 3dp converted to pixels once in the constructor.
     */
    private int radius = 0;

    public ContactsAdapter(Activity activity, List<Contact> data, MailContactStore mAcccountManager) {
        super(activity, R.layout.activity_contacts_item_detail, data);
        this.mActivity = activity;
        this.manager = mAcccountManager;
        this.contacts = data;

        radius = DensityUtil.dp2px(mActivity, 3.0F);
    }

    @Override
    public int getSwipeLayoutId(int position) {
        return R.id.swipe;
    }

    @Override
    public boolean isSectionViewType(int viewType) {
        return viewType == 1;
    }

    public void bindContact(CommonViewHolder viewHolder, int pos, Contact contact) {
        // Header rows only show the sort key, or an empty string when it is empty or null.
        switch (getItemViewType(pos)) {
            case 1:
                String sort_key = contact.getSortKey();
                viewHolder.setText2(R.id.search_email_item, "" + (TextUtils.isEmpty(sort_key) ? "" : sort_key));
                break;
            case 2:
                int res = MailUtils.getColor(contact.getUserPhotoColor());
                // The tile receives the name's first character, so a contact row needs a non-empty
                // name; its color comes from the contact's photo color through MailUtils.
                com.a.a.a tileProvider_sen = com.a.a.a.bw().a(
                    ("" + contact.getName().charAt(0)), ContextCompat.getColor(mActivity, res), radius
                );
                viewHolder.getImageView(R.id.contact_pic).setImageDrawable(tileProvider_sen);

                final TextView catalogLayout = (TextView) viewHolder.getView(R.id.catalog);
                viewHolder.setText2(R.id.contact_name, contact.getName());
                viewHolder.setText2(R.id.contact_mail, contact.getEmail());

                // The catalog letter shows only on the first row whose sort key starts with this
                // row's first sort-key character, giving one heading per group. Example: sort keys
                // A, A, B put it on rows 0 and 2.
                int section = contact.getSortKey().charAt(0);
                if (pos == getPositionForSection(section)) {
                    catalogLayout.setVisibility(View.VISIBLE);
                    catalogLayout.setText(contact.getSortKey());
                } else {
                    catalogLayout.setVisibility(View.GONE);
                }

                // Captured so the click handlers report the position this row was bound at.
                final int position = pos;
                viewHolder.getView(R.id.container).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null)
                            listener.onContactClick(contact, position);
                    }
                });

                SwipeLayout swipeLayout = (SwipeLayout) viewHolder.getView(R.id.swipe);
                swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
                swipeLayout.setClickToClose(true);
                // A left drag reveals the child tagged Bottom0; the right drag added below reveals
                // the child tagged Bottom1.
                swipeLayout.addDrag(SwipeLayout.DragEdge.Left, swipeLayout.findViewWithTag("Bottom0"));

                TextView top_tag = (TextView) viewHolder.getView(R.id.mail_tag);
                // A sort key of exactly * switches the label to the cancel text; every other key
                // shows the to-top text.
                if (contact.getSortKey().equals("*")) {
                    top_tag.setText(mActivity.getString(R.string.cancel_to_top));
                } else {
                    top_tag.setText(mActivity.getString(R.string.to_top));
                }

                final int toTopPos = pos;
                viewHolder.getView(R.id.to_top_layout).setOnClickListener(new View.OnClickListener() {
                    boolean toTop = false;
                    @Override
                    public void onClick(View v) {
                        // The swiped row is closed before the listener runs; the delete handler
                        // below does it the other way round.
                        swipeHelper.closeItem(toTopPos);
                        if (listener != null)
                            listener.onToTopClick(contact, position, toTop);
                    }
                });

                viewHolder.getView(R.id.container).setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        // Without a listener the long click is reported as not handled.
                        return listener != null ? listener.onContactLongClick(contact, position) : false;
                    }
                });


                swipeLayout.addDrag(SwipeLayout.DragEdge.Right, swipeLayout.findViewWithTag("Bottom1"));
                viewHolder.getView(R.id.delete_layout).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (listener != null)
                            listener.onDeleteClick(contact, position);

                        swipeHelper.closeItem(position);
                    }
                });
                // Registers the row's view with swipeHelper under pos, the same position the
                // closeItem calls above use.
                swipeHelper.bindView(viewHolder.itemView, pos);
                break;
        }
    }

    @Override
    public CommonViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        CommonViewHolder holder = null;
        // Types 2 and 1 inflate their own layouts; any other type falls back to the superclass.
        if(viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_contacts_item_detail, parent, false);
            holder = new CommonViewHolder(view);
        } else if(viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_email_item, parent, false);
            holder = new CommonViewHolder(view);
        } else {
            holder = super.createItemViewHolder(parent, viewType);
        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 maps to the header view type; 2 and every other value map to the contact view
        // type.
        return contacts.get(position).getType() == 2 ? 2 : contacts.get(position).getType() == 1 ? 1 : 2;
    }

    @Override
    public void convert(CommonViewHolder viewHolder, int pos, Object item) {
            bindContact(viewHolder, pos, (Contact) item);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Goes straight to createItemViewHolder, so the type switch there decides every holder.
        return createItemViewHolder(parent, viewType);
    }

    public int getPositionForSection(int section) {
        // Linear scan returning the index of the first contact whose upper-cased first sort-key
        // character equals section, or -1 when none does. Example: keys a, B, B with section 'B'
        // return 1.
        for (int i = 0; i < contacts.size(); i++) {
            String sortStr = contacts.get(i).getSortKey();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    public void setOnContactActionListener(OnContactActionListener listener) {
        this.listener = listener;
    }

    public interface OnContactActionListener {
        void onContactClick(Contact contact, int position);
        void onToTopClick(Contact contact, int position, boolean toTop);
        boolean onContactLongClick(Contact contact, int position);
        void onDeleteClick(Contact contact, int position);
    }

}
