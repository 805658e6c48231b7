/*
 * Lists the mail contacts from MailContactStore, leaving out the session's own account addresses,
 * so the user can invite them. initViews sets the layout and toolbar. initData then builds the
 * adapter over the contactList field and calls loadContacts, which queries the store on an io
 * thread and fills contactList on the main thread. Each row shows a colored avatar and a button
 * that marks the contact as invited and passes it to inviteContact. The stored Subscription is
 * cancelled in onDestroy.
 */
package com.lannoro.sigma.mail.activity;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.lannoro.lib.util.DensityUtil;
import com.lannoro.lib.util.WindowUtils;
import com.lannoro.sigma.R;
import com.lannoro.sigma.activity.CustomActivity;
import com.lannoro.sigma.application.CustomApplication;
import com.lannoro.sigma.mail.model.ContactSelectInfo;
import com.lannoro.sigma.mail.model.MailContactInfo;
import com.lannoro.sigma.mail.store.MailContactStore;
import com.lannoro.sigma.mail.util.MailUtils;
import com.lannoro.sigma.ui.DividerItemDecoration;
import com.lannoro.view.recyclerview.CustomRecyclerView;
import com.lannoro.view.recyclerview.adapter.CommonViewHolder;
import com.lannoro.view.recyclerview.adapter.ListItemAdapter;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class InviteFriendActivtiy extends CustomActivity {

    /**
     * The adapter's backing list. It is only replaced in handleResult on the main thread, just
     * before notifyDataSetChanged.
     */
    private List<ContactSelectInfo> contactList = new ArrayList<>();
    @Bind(R.id.invite_contact_list)
    CustomRecyclerView mRecyclerView;
    private ListItemAdapter<ContactSelectInfo> adapter;
    private MailContactStore contactManager;
    /**
     * Refilled from the session on each loadContacts, so the user's own addresses are not offered
     * for invitation.
     */
    private ArrayList<String> excludedEmails = new ArrayList<>();
    private Subscription subscription;

    @Override
    protected void initViews() {
        setBodyLayout(R.layout.activity_invite_friend,true);
        WindowUtils.setStatusBarColorRes(this, R.color.lightcyan);
        toolbar.setMainTitle(getString(R.string.invite_friend));
        toolbar.setMainTitleLeftText(getString(R.string.mail_back));
    }

    @Override
    protected void initData() {
        super.initData();
        contactManager = MailContactStore.getInstance();
        mRecyclerView.getRecyclerView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        adapter = new ListItemAdapter<ContactSelectInfo>(mContext,R.layout.activity_contacts_item,contactList) {
            // The 3 dp corner radius is converted to pixels once for the whole adapter rather than
            // on each bind.
            int radius = DensityUtil.dp2px(InviteFriendActivtiy.this,3.0F);
            @Override
            public void convert(CommonViewHolder holder, final int position, final ContactSelectInfo contact) {
                final TextView sendText = (TextView)holder.getView(R.id.send);
                ImageView contactPic = holder.getImageView(R.id.contact_pic);
                final TextView sendButton = (TextView)holder.getView(R.id.send);
                // getContactColor returns 0 for an unknown address, and MailUtils.getColor maps
                // that value to a color resource id.
                int colorId = MailUtils.getColor(getContactColor(contact.getEmail()));
                com.a.a.a mLetterAvatar = com.a.a.a.bw().a(""+contact.getName().trim().charAt(0),ContextCompat.getColor(InviteFriendActivtiy.this,colorId),radius);
                holder.getImageView(R.id.contact_pic).setImageDrawable(mLetterAvatar);
                contactPic.setVisibility(View.VISIBLE);
                // Views are recycled, so the invited label and the background alpha (100 when
                // invited, 255 otherwise) are reset from the model on every bind.
                if (contact.isSelect()){
                    sendText.setText(getString(R.string.has_invited));
                    sendButton.getBackground().setAlpha(100);
                }else {
                    sendText.setText(getString(R.string.invited));
                    sendButton.getBackground().setAlpha(255);
                }
                sendButton.setVisibility(View.VISIBLE);
                sendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the first tap acts. Writing the flag back into contactList keeps
                        // the row shown as invited when it is bound again after scrolling.
                        if (!contact.isSelect()){
                            sendButton.getBackground().setAlpha(100);
                            sendText.setText(getString(R.string.has_invited));
                            contact.setSelect(true);
                            contactList.set(position,contact);
                            List<ContactSelectInfo> snds = new ArrayList<>();
                            snds.add(contact);
                            inviteContact(contact);
                        }
                    }
                });
                holder.setText2(R.id.contact_name, contact.getName());
                holder.setText2(R.id.contact_mail, contact.getEmail());
                // This screen reuses the contacts row layout, so the row's cc_send control is
                // hidden.
                holder.setVisibility2(R.id.cc_send, View.GONE);
            }
        };
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, 1,R.drawable.divider,0));
        mRecyclerView.setAdapter(adapter);
        loadContacts();
    }

    private void inviteContact(final ContactSelectInfo contactSelectInfo) {
    }

    /**
     * Uses the photo color of the first stored contact with this address, or 0 when the store has
     * none or returns null.
     */
    public int getContactColor(String email){
        List<MailContactInfo> contactInfos = contactManager.queryByEmail(email);
        if (contactInfos != null && contactInfos.size()>0){
            MailContactInfo info = contactInfos.get(0);
            return info.getUserPhotoColor();
        }
        return 0;
    }

    @Override
    protected void onDestroy() {
        if (subscription != null){
            subscription.unsubscribe();
        }
        super.onDestroy();
    }

    private void loadContacts() {
        // Without a session the exclusion list keeps its previous contents, which are empty on the
        // first load.
        if (CustomApplication.getSession() != null){
            excludedEmails.clear();
            excludedEmails.addAll(CustomApplication.getSession().getAccountNames());
        }
        final List<ContactSelectInfo> contacts = new ArrayList<>();
        // Results are collected into the local contacts list off the main thread. A single true
        // value then hands them to the main thread, so the adapter's list is never changed during
        // a layout pass.
        subscription = Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                // Inside this callback contactList is the store's result list, not the field of
                // the same name.
                List<MailContactInfo> contactList = contactManager.getContactsExcluding(excludedEmails);
                for (int i= 0 ;i<contactList.size();i++){
                    contacts.add(new ContactSelectInfo(false,false,contactList.get(i).getName(),contactList.get(i).getEmail()));
                }
                subscriber.onNext(true);
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleResult((Boolean)o);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the error is only printed, and the list keeps its previous,
                        // initially empty, contents.
                        e.printStackTrace();
                    }

                    public void handleResult(Boolean snapshot){
                        contactList.clear();
                        contactList.addAll(contacts);
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish() so the screen leaves with the activity_close animation and
        // no enter animation for the screen below.
        overridePendingTransition(0,R.anim.activity_close);
    }
}
