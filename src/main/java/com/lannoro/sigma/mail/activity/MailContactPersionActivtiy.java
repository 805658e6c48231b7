/*
 * Shows the contacts returned by the store for one mail account, merged with the receivers the
 * caller passed in, as a list where each row has separate send and cc toggles. When the toolbar's
 * right-hand text is tapped, the whole list goes back to the caller. initViews sets up the
 * toolbar. initData then reads the intent extras, builds the adapter over selectedContacts and
 * starts loadContacts. loadContacts merges the store results with the incoming receivers on an io
 * thread and swaps them into selectedContacts on the main thread. Row taps flip flags on the
 * ContactSelectInfo objects in that list, and returnSelectedContacts serializes the list as it
 * stands.
 */
package com.lannoro.sigma.mail.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import cn.finalteam.galleryfinal.d.j;

import com.lannoro.lib.util.DensityUtil;
import com.lannoro.lib.util.WindowUtils;
import com.lannoro.sigma.R;
import com.lannoro.sigma.activity.CustomActivity;
import com.lannoro.sigma.mail.model.ContactSelectInfo;
import com.lannoro.sigma.mail.model.MailContactInfo;
import com.lannoro.sigma.mail.store.MailContactStore;
import com.lannoro.sigma.mail.util.MailUtils;
import com.lannoro.sigma.ui.DividerItemDecoration;
import com.lannoro.view.recyclerview.CustomRecyclerView;
import com.lannoro.view.recyclerview.adapter.CommonViewHolder;
import com.lannoro.view.recyclerview.adapter.ListItemAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MailContactPersionActivtiy extends CustomActivity {

    @Bind(R.id.recent_contact_list)
    CustomRecyclerView mRecyclerView;
    ListItemAdapter<ContactSelectInfo> contactAdapter;
    private MailContactStore contactManager;

    private Subscription contactSubscription;
    /**
     * Holds every row shown, not only the picked ones; the select and cc flags on each element
     * mark what is picked. This list is handed to the adapter and is also the list returned.
     */
    private List<ContactSelectInfo> selectedContacts = new ArrayList<>();

    /**
     * Receivers passed in under "list_account"; loadContacts reads them only as merge input.
     */
    private List<ContactSelectInfo> accountContacts = new ArrayList<>();

    /**
     * Defaults to "" until the "account" extra is read. getAvatarColorIndex queries with it for
     * every bound row, so it must be set before the adapter binds.
     */
    public String account = "";

    @Override
    protected void initViews() {
        setBodyLayout(R.layout.activity_mail_contact_persion, true);
        WindowUtils.setStatusBarColorRes(this, R.color.lightcyan);
        toolbar.setToolbarBackground(R.color.lightcyan);
        toolbar.setMainTitle(getString(R.string.recent_contact));
        toolbar.setMainTitleColor(Color.parseColor("#FFFFFF"));
        toolbar.setMainTitleRightText(getString(R.string.complete));
        toolbar.setMainTitleLeftText("");
        toolbar.setMainTitleLeftDrawable(R.drawable.nav_icon_cancelw_white);
        toolbar.setMainTitleRightColor(Color.parseColor("#FFFFFF"));
        toolbar.setMainTitleRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnSelectedContacts();
            }
        });
    }

    private void returnSelectedContacts() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The list is sent as is, so rows with both flags false are included and the caller must
        // check the flags.
        bundle.putSerializable("receiverList", (Serializable) selectedContacts);
        intent.putExtras(bundle);
        // The caller receives result code 10012, with the bundle holding "receiverList".
        setResult(10012, intent);
        finish();
    }

    @Override
    protected void initData() {
        super.initData();
        contactManager = MailContactStore.getInstance();
        mRecyclerView.getRecyclerView().setOverScrollMode(View.OVER_SCROLL_NEVER);

        if (getIntent().hasExtra("list_account")) {
            // Only the cast to List is checked at runtime; the element type is not checked until
            // the elements are used.
            accountContacts.addAll((List<ContactSelectInfo>) getIntent().getSerializableExtra("list_account"));
        }
        if (this.getIntent().hasExtra("account")) {
            account = getIntent().getStringExtra("account");
        }

        // The adapter is built over selectedContacts, which is still empty here. loadContacts
        // fills it later.
        contactAdapter = new ListItemAdapter<ContactSelectInfo>(mContext, R.layout.activity_contacts_item, selectedContacts) {
            // Computed once per adapter rather than once per bound row, and passed as the avatar's
            // radius argument.
            int radius = DensityUtil.dp2px(MailContactPersionActivtiy.this, 3.0F);

            @Override
            public void convert(CommonViewHolder holder, final int position, final ContactSelectInfo contact) {
                // The index goes through MailUtils.getColor to a color resource id, and
                // ContextCompat.getColor then resolves that id to the actual color.
                int randomIndex = getAvatarColorIndex(contact.getEmail());
                int colorId = MailUtils.getColor(randomIndex);
                // Uses the first character of the trimmed name, so an empty or all-blank name
                // throws StringIndexOutOfBoundsException.
                com.a.a.a letterAvatar = com.a.a.a.bw().a(contact.getName().trim().charAt(0) + "",
                        ContextCompat.getColor(MailContactPersionActivtiy.this, colorId), radius);
                holder.getImageView(R.id.contact_pic).setImageDrawable(letterAvatar);
                holder.setText2(R.id.contact_name, contact.getName());
                holder.setText2(R.id.contact_mail, contact.getEmail());
                final TextView sendView = (TextView) holder.getView(R.id.send);

                final TextView ccSendView = (TextView) holder.getView(R.id.cc_send);

                // Backgrounds are set from the flags on every bind, because a recycled row view
                // would otherwise keep the look of the contact it showed before.
                if (contact.isCcSelect()) {
                    ccSendView.setBackgroundResource(R.drawable.contacts_item_press_bg_touming);
                } else {
                    ccSendView.setBackgroundResource(R.drawable.contacts_item_press_bg);
                }

                if (contact.isSelect()) {
                    sendView.setBackgroundResource(R.drawable.sent_press_green_bg_touming);
                } else {
                    sendView.setBackgroundResource(R.drawable.sent_press_green_bg);
                }

                // A new listener replaces the old one on each bind. It flips the cc flag on the
                // captured contact and swaps the background directly, without notifying the
                // adapter.
                ccSendView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (contact.isCcSelect()) {
                            ccSendView.setBackgroundResource(R.drawable.contacts_item_press_bg);
                            contact.setCcSelect(false);
                            selectedContacts.set(position, contact);

                        } else {
                            ccSendView.setBackgroundResource(R.drawable.contacts_item_press_bg_touming);
                            contact.setCcSelect(true);
                            selectedContacts.set(position, contact);
                        }
                    }
                });

                // The send flag is toggled independently of cc, so a row can have both flags true.
                sendView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (contact.isSelect()) {
                            sendView.setBackgroundResource(R.drawable.sent_press_green_bg);
                            contact.setSelect(false);
                            selectedContacts.set(position, contact);

                        } else {
                            sendView.setBackgroundResource(R.drawable.sent_press_green_bg_touming);
                            contact.setSelect(true);
                            selectedContacts.set(position, contact);
                        }
                    }
                });
            }
        };
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayout.VERTICAL, R.drawable.divider, 0));
        mRecyclerView.setAdapter(contactAdapter);

        // Without an "account" extra, nothing is loaded and the list stays empty. The same extra
        // was already copied into account above.
        if (getIntent().hasExtra("account")) {
            loadContacts(getIntent().getStringExtra("account"), accountContacts);
        }
    }

    /**
     * Reuses the photo color index saved on the stored contact for this account and email, so a
     * known contact keeps its color. When there is no match, the index comes from j.b(0, 3). The
     * store is queried on every row bind.
     */
    public int getAvatarColorIndex(String email) {
        int index;
        List<MailContactInfo> infos = contactManager.queryByOwnerAndEmail(account, email);
        if (infos != null && infos.size() > 0) {
            index = infos.get(0).getUserPhotoColor();
        } else {
            index = j.b(0, 3);
        }
        return index;
    }

    @Override
    protected void onDestroy() {
        // Null when loadContacts never ran. Unsubscribing stops onNext from touching the adapter
        // after the activity is gone.
        if (contactSubscription != null) {
            contactSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    /**
     * Builds the rows in store order. Stored contacts matched by email carry the incoming flags,
     * and unmatched stored ones start unpicked. Incoming receivers not in the store follow at the
     * end. Example: store {a, b}, incoming {b with send, c with cc} gives rows a (false, false), b
     * (send), c (cc).
     */
    private void loadContacts(final String owner, final List<ContactSelectInfo> recentContacts) {
        // Filled on the io thread and read only in onNext, which is emitted after the filling loop
        // ends.
        final List<ContactSelectInfo> selectedList = new ArrayList<>();

        contactSubscription = Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                // account holds the same "account" extra that initData passes as owner.
                List<MailContactInfo> infoList = contactManager.queryActiveByOwner(account);

                for (int index = 0; index < infoList.size(); index++) {
                    int recentIndex = -1;
                    // Every incoming entry with this email adds a row, so two incoming entries
                    // sharing an address give two rows. Quotes are stripped from the copied name.
                    for (int ii = 0; ii < recentContacts.size(); ii++) {
                        if (infoList.get(index).getEmail().equals(recentContacts.get(ii).getEmail())
                                ) {
                            selectedList.add(new ContactSelectInfo(recentContacts.get(ii).isCcSelect(), recentContacts.get(ii).isSelect(), recentContacts.get(ii).getName().replace("\"", ""),
                                    recentContacts.get(ii).getEmail()));
                            recentIndex = ii;
                        }
                    }
                    // No incoming entry matched, so the stored contact is added with both flags
                    // false and its name without quotes.
                    if (recentIndex == -1) {
                        selectedList.add(new ContactSelectInfo(false, false, infoList.get(index).getName().replace("\"", ""), infoList.get(index).getEmail()));
                    }
                }
                // Receivers typed by hand (no stored contact) stay in the list with their flags.
                for (ContactSelectInfo recent : recentContacts) {
                    // Once set by |=, stored stays true. An unmatched entry is added as the same
                    // object, not a copy, so its name keeps any quotes.
                    boolean stored = false;
                    for (MailContactInfo info : infoList) {
                        stored |= info.getEmail().equals(recent.getEmail());
                    }
                    if (!stored) {
                        selectedList.add(recent);
                    }
                }
                // The single true only signals that selectedList is complete; its value carries
                // nothing.
                subscriber.onNext(true);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Boolean data) {
                        // Refills the adapter's list in place, then redraws. Flag changes made in
                        // rows before this point are replaced by the merged rows.
                        selectedContacts.clear();
                        selectedContacts.addAll(selectedList);
                        contactAdapter.notifyDataSetChanged();

                    }
                });
    }

    /**
     * The closing animation applies to every finish, including the one after returning the
     * selection.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.activity_close);
    }
}
