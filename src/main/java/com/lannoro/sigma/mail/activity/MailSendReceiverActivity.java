/*
 * Lists everyone on one mail: the sender, then each To address, then each Cc address. Each row has
 * a letter avatar, a display name, the address and a role label. initData reads the owner account,
 * the toolbar title and an optional serialized MailMessageInfo from the launching Intent. It
 * splits the comma-separated recipient fields into the receivers list and hands that same list to
 * a ListItemAdapter. A row's name and avatar colour come from MailContactStore when that owner has
 * a contact for the address, and tapping a row opens ChatMailActivity for the entry at that
 * position.
 */
package com.lannoro.sigma.mail.activity;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;

import com.avatar.drawable.LetterAvatar;
import com.lannoro.lib.util.DensityUtil;
import com.lannoro.sigma.R;
import com.lannoro.sigma.activity.CustomActivity;
import com.lannoro.sigma.mail.model.MailContactInfo;
import com.lannoro.sigma.mail.model.MailMessageInfo;
import com.lannoro.sigma.mail.store.MailContactStore;
import com.lannoro.sigma.mail.util.MailUtils;
import com.lannoro.sigma.ui.DividerItemDecoration;
import com.lannoro.view.recyclerview.CustomRecyclerView;
import com.lannoro.view.recyclerview.adapter.CommonViewHolder;
import com.lannoro.view.recyclerview.adapter.ListItemAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示邮件发送地址的列表
 */
public class MailSendReceiverActivity extends CustomActivity {


    /**
     * Non-static inner class that pairs one raw address string, as taken from the message fields,
     * with the localized role label shown beside it.
     */
    public class Recipient {
        String email;
        String state;

        public String getState() {
            return state;
        }

        public String getEmail() {
            return email;
        }


        public Recipient(String email, String state) {
            this.email = email;
            this.state = state;
        }
    }

    @Bind(R.id.mail_contact_list)
    CustomRecyclerView mRecyclerView;
    ListItemAdapter<Recipient> receiverAdapter;
    /**
     * Filled once in initData before the adapter is built. The adapter and the click listener both
     * read it, so a row's position is its index here.
     */
    List<Recipient> receivers = new ArrayList<Recipient>();
    String ownerEmail;
    String title;
    MailMessageInfo messageInfo;
    private MailContactStore contactStore;

    @Override
    protected void initViews() {
        setBodyLayout(R.layout.activity_mail_send_receiver, true);
        toolbar.setMainTitleLeftDrawable(R.drawable.nav_icon_cancel);

    }

    @Override
    protected void initData() {
        super.initData();
        contactStore = MailContactStore.getInstance();
        mRecyclerView.getRecyclerView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Either extra may be absent, which leaves the field null, and ownerEmail is then passed
        // as null to the contact lookup.
        ownerEmail = getIntent().getStringExtra("com.lannoro.sigma.extra.OwnerEmail");
        title = getIntent().getStringExtra("com.lannoro.sigma.extra.Title");
        toolbar.setMainTitle(title);
        // Without this extra, receivers stays empty and the list shows no rows.
        if (getIntent().hasExtra("MailMessageInfo")) {
            messageInfo = (MailMessageInfo) getIntent()
                    .getSerializableExtra("MailMessageInfo");
            String sender = messageInfo.getFrom();
            String receiverTo = messageInfo.getRecipientTO();
            String receiverCC = messageInfo.getRecipientCC();
            String[] receiverTos = new String[0];
            String[] receiverCCs = new String[0];
            if (!TextUtils.isEmpty(receiverTo)) {
                if (receiverTo.contains(",")) {
                    receiverTos = receiverTo.split(",");
                } else {
                    receiverTos = new String[]{receiverTo};
                }
            }
            if (!TextUtils.isEmpty(receiverCC)) {
                if (receiverCC.contains(",")) {
                    receiverCCs = receiverCC.split(",");
                } else {
                    receiverCCs = new String[]{receiverCC};
                }
            }
            // Row order is fixed: sender, then To, then Cc. For example, From s, To "a,b" and Cc
            // "c" give s, a, b and c at positions 0 to 3, so position 0 is always the sender when
            // this branch runs.
            receivers.add(new Recipient(sender, getString(R.string.mail_sender)));
            for (int i = 0; i < receiverTos.length; i++) {
                receivers.add(new Recipient(receiverTos[i], getString(R.string.mail_receiver)));
            }
            for (int i = 0; i < receiverCCs.length; i++) {
                receivers.add(new Recipient(receiverCCs[i], getString(R.string.mail_cc)));
            }
        }
        receiverAdapter = new ListItemAdapter<Recipient>(mContext,
                R.layout.activity_send_receiver_item,
                receivers) {
            // 3 dp is converted to pixels once for the adapter and passed to every avatar built in
            // convert.
            int img_l = DensityUtil.dp2px(MailSendReceiverActivity.this, 3.0F);

            @Override
            public void convert(CommonViewHolder holder, int position, Recipient item) {
                // Index 0 holds the name part and index 1 the bare address. The address is both
                // the contact lookup key and the text shown under the name.
                String[] datas = MailUtils.parseNameAndEmail(item.getEmail());
                String account = datas[1];
                List<MailContactInfo> mailContactInfos = contactStore.queryByOwnerAndEmail(ownerEmail, account);
                String userName = datas[0].trim();
                int colorId = MailUtils.getColor(0);
                // A stored contact for this owner and address overrides the parsed name and
                // supplies the avatar colour (else the first colour). Only the first match is used.
                if (!mailContactInfos.isEmpty()) {
                    colorId = MailUtils.getColor(mailContactInfos.get(0).getUserPhotoColor());
                    userName = mailContactInfos.get(0).getName();
                }

                holder.setText2(R.id.contact_name, userName);
                // The avatar shows the first character of the final name, or nothing when that
                // name is empty, on the chosen colour resource resolved to a colour int.
                LetterAvatar a = LetterAvatar.builder()
                        .build(
                                userName.length() > 0 ?
                                        userName.charAt(0) + "" : "",
                                ContextCompat.getColor(MailSendReceiverActivity.this, colorId),
                                img_l
                        );
                holder.getImageView(R.id.contact_pic).setImageDrawable(a);
                holder.setText2(R.id.contact_mail, account);
                TextView state = (TextView) holder.getView(R.id.state);
                state.setText(item.getState());
            }
        };
        receiverAdapter.setItemClickListener(new ListItemAdapter.ItemClickListener() {
            @Override
            public void onItemClick(CommonViewHolder holder, int position) {
                // The owner is sent as a one-element list. The account is the raw recipient string
                // from receivers, not the address parsed out for display.
                Intent itte = new Intent(MailSendReceiverActivity.this, ChatMailActivity.class);
                ArrayList<String> arrayList = new ArrayList<>();
                arrayList.add(ownerEmail);
                itte.putExtra("com.lannoro.sigma.extra.OwnerEmail", arrayList);
                itte.putExtra("com.lannoro.sigma.extra.Account", receivers.get(position).getEmail());
                startActivity(itte);
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, 1, R.drawable.divider, 0));
        mRecyclerView.setAdapter(receiverAdapter);


    }


    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the close animation replaces the default exit transition; 0
        // gives the activity underneath no enter animation.
        overridePendingTransition(0, R.anim.activity_close);
    }


}
