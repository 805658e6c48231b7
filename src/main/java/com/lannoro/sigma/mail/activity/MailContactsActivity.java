/*
 * Lists the mail contacts of the current owner accounts in sections with a letter side bar for
 * jumping, and lets the user open a chat with a contact, pin or unpin it, or delete it.
 * bindButterKnife sets up the guide overlay, creates the adapter through setupRecyclerView and
 * hooks up the side bar; initData then loads contacts for the session's active names.
 * reloadContacts rereads the store, fills contactInfos and the adapter's sectionItems, and runs
 * again after each pin, delete or owner-change event. ownerEmails is shared by the reload, the
 * chat intent and the add-friend button.
 */
package com.lannoro.sigma.mail.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.lannoro.frame.activity.ActivityConfig;
import com.lannoro.lib.util.WindowUtils;
import com.lannoro.sigma.R;
import com.lannoro.sigma.activity.CustomActivity;
import com.lannoro.sigma.application.CustomApplication;
import com.lannoro.sigma.dialog.DialogUtils;
import com.lannoro.sigma.event.EventFilter;
import com.lannoro.sigma.helper.SettingPrefs;
import com.lannoro.sigma.mail.adapter.ContactsAdapter;
import com.lannoro.sigma.mail.contactslist.Contact;
import com.lannoro.sigma.mail.contactslist.ContactComparator;
import com.lannoro.sigma.mail.contactslist.SideBar;
import com.lannoro.sigma.mail.model.MailContactInfo;
import com.lannoro.sigma.mail.remind.ContactIndexer;
import com.lannoro.sigma.mail.remind.MailRemindSettings;
import com.lannoro.sigma.mail.store.MailContactStore;
import com.lannoro.sigma.mail.util.MailUtils;
import com.lannoro.sigma.ui.BlankItemDecoration;
import com.lannoro.sigma.ui.CustomToolbar;
import com.lannoro.sigma.ui.DividerItemDecoration;
import com.lannoro.view.recyclerview.CustomRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class MailContactsActivity extends CustomActivity
        implements View.OnClickListener {
    @Bind(R.id.mail_contact_view)
    CustomRecyclerView mRecyclerView;
    @Bind(R.id.add_new_firend)
    FloatingActionButton addNewFirend;
    @Bind(R.id.line)
    View line;
    @Bind(R.id.sidrbar)
    SideBar sideBar;
    @Bind(R.id.dialog_toast)
    TextView dialogToast;
    @Bind(R.id.get_it)
    Button getIt;
    @Bind(R.id.show_guide)
    ImageView showGuide;
    @Bind(R.id.search_layout)
    LinearLayout searchLayout;

    private MailContactStore contactManager;

    /**
     * Mirrors the last query result. Pin and delete search it to find the records to update.
     */
    private List<MailContactInfo> contactInfos = new ArrayList<>();
    private ArrayList<String> accountEmails = new ArrayList<>();
    private ContactsAdapter contactAdapter;
    private ContactComparator contactsHelper;
    /**
     * Handed to ContactsAdapter in setupRecyclerView and refilled in place by reloadContacts;
     * getPositionForSection scans it.
     */
    private List<Contact> sectionItems = new ArrayList<>();
    private LinearLayoutManager layoutManager;

    /**
     * Owners whose contacts are shown. It starts as the session's active names and becomes a
     * one-element list on event 23; add-friend reads its first element.
     */
    private List<String> ownerEmails = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The event bus is enabled here so that onEventMainThread receives EventFilter posts.
        initActivity(savedInstanceState, ActivityConfig.create().setEventBusEnabled(true));
    }

    @Subscribe
    public void onEventMainThread(EventFilter event) {
        if (event != null) {
            // Only type 23 is handled. Its payload is cast to String, so any other payload type
            // throws ClassCastException. The owners then become just that address, followed by a
            // reload.
            switch (event.getEventTypes()) {
                case 23:
                    String ownerEmail = (String) event.getPayload();
                    ownerEmails.clear();
                    List<String> email = new ArrayList<>();
                    email.add(ownerEmail);
                    ownerEmails = email;
                    reloadContacts(ownerEmails);
                    break;
            }
        }
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_mail_contacts);
        WindowUtils.setStatusBarColorRes(this, R.color.colorPrimary);
        toolbar = (CustomToolbar) this.findViewById(R.id.toolbar);
        toolbar.setMainTitle("");
        toolbar.setMainTitleLeftText(getString(R.string.mail_back));
        toolbar.setMainTitleLeftDrawable(R.drawable.nav_back);
        toolbar.setToolbarBackground(R.color.white);
        this.setSupportActionBar(toolbar);
        toolbar.setMainTitleLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void bindButterKnife() {
        super.bindButterKnife();

        // The guide shows while the preference is false. Tapping getIt stores true, so the guide
        // does not show again.
        if (!SettingPrefs.getShowContactGuide(this)) {
            String language = SettingPrefs.getUsedSelectLanguage(this);
            // Only the exact value "en_GB" picks the English image; any other value, empty
            // included, gets the default one.
            if (!TextUtils.isEmpty(language) && language.equals("en_GB")) {
                showGuide.setImageResource(R.drawable.guide_contact_en);
            } else {
                showGuide.setImageResource(R.drawable.guide_contact);
            }
            showGuide.setVisibility(View.VISIBLE);

            getIt.setVisibility(View.VISIBLE);
            getIt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SettingPrefs.setShowContactGuide(MailContactsActivity.this, true);
                    showGuide.setVisibility(View.GONE);
                    getIt.setVisibility(View.GONE);
                }
            });
        } else {
            showGuide.setVisibility(View.GONE);
            getIt.setVisibility(View.GONE);
        }

        // Both must be ready before reloadContacts runs, since the reload uses the store and calls
        // contactAdapter. setupRecyclerView also creates the layoutManager that the side bar
        // scrolls.
        contactManager = MailContactStore.getInstance();
        setupRecyclerView();
        View titleView = getLayoutInflater().inflate(R.layout.main_mail_title, null);
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        toolbar.addView(titleView, params);

        addNewFirend.setOnClickListener(this);
        contactsHelper = new ContactComparator();

        sideBar.setTextView(dialogToast);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = getPositionForSection(s.charAt(0));
                // -1 means no section starts with that letter, so touching it does nothing. Offset
                // 0 puts the found item at the top.
                if (position != -1) {
                    layoutManager.scrollToPositionWithOffset(position, 0);
                }
            }
        });
    }

    @Override
    protected void initData() {
        toolbar.setMainTitle(getString(R.string.mail_contacts));
        ownerEmails.addAll(CustomApplication.getSession().getActiveNames());
        reloadContacts(ownerEmails);
    }

    private void reloadContacts(List<String> resetEmail) {
        List<MailContactInfo> orderContacts = contactManager.queryActiveByOwners(resetEmail);

        // Both lists are cleared before refilling, so an empty query leaves no stale rows.
        contactInfos.clear();
        sectionItems.clear();

        if (!orderContacts.isEmpty()) {
            for (MailContactInfo contactInfo : orderContacts) {
                // firstSpell becomes the name's first character without quotes, lower-cased, as a
                // one-character string. An empty name throws here.
                contactInfo.setFirstSpell(contactInfo.getName().replace("\"", "").toLowerCase().charAt(0) + "");
            }
            contactInfos.addAll(orderContacts);
        }

        // With no contacts the side bar is hidden.
        if (contactInfos.isEmpty()) {
            sideBar.setVisibility(View.GONE);
        } else {
            sideBar.setVisibility(View.VISIBLE);
            // The sectioned rows are built from contactInfos with the comparator and the side bar.
            // Their sort keys drive both getPositionForSection and the "*" pin check.
            List<Contact> contacts = ContactIndexer.getInstance().buildSectionedList(contactInfos, contactsHelper, sideBar);
            sectionItems.addAll(contacts);
        }


        // Notifies even when the list is empty, so cleared rows disappear.
        contactAdapter.notifyDataSetChanged();
    }

    private void setupRecyclerView() {
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MailContactsActivity.this, SearchMailActivtiy.class);
                // The search gets the session's account names, refreshed on each tap. With no
                // session, the previous list, possibly empty, is sent.
                if (CustomApplication.getSession() != null) {
                    accountEmails.clear();
                    accountEmails.addAll(CustomApplication.getSession().getAccountNames());
                }
                intent.putStringArrayListExtra("account", accountEmails);
                intent.putExtra("SearchMail", true);
                startActivity(intent);
            }
        });

        mRecyclerView.getRecyclerView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        contactAdapter = new ContactsAdapter(this, sectionItems, contactManager);
        contactAdapter.setOnContactActionListener(new ContactsAdapter.OnContactActionListener() {

            @Override
            public void onContactClick(Contact item, int position) {
                Intent intent = new Intent(MailContactsActivity.this, ChatMailActivity.class);
                // The cast holds because ownerEmails is always assigned an ArrayList in this
                // class.
                intent.putStringArrayListExtra("com.lannoro.sigma.extra.OwnerEmail", (ArrayList<String>) ownerEmails);
                // Element 1 of MailUtils.parseNameAndEmail's result is what gets passed as the
                // account.
                intent.putExtra("com.lannoro.sigma.extra.Account", MailUtils.parseNameAndEmail(item.getEmail())[1]);
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, 0);
            }

            @Override
            public boolean onContactLongClick(final Contact item, final int position) {
                showContactMenu(item);
                // Returns false after showing the menu.
                return false;
            }

            @Override
            public void onToTopClick(Contact item, int position, boolean isFirstItem) {
                boolean topFlag = false;

                // A "*" sort key is treated as pinned, so the tap unpins. Otherwise the contact is
                // pinned and the remind sound plays with the vibrate flag false.
                if (item.getSortKey().equals("*")) {
                    topFlag = false;
                } else {
                    topFlag = true;
                    MailRemindSettings.getInstance().playRemindSoundWithVibrate(MailContactsActivity.this, false);

                }

                // Matching on both owner and email leaves the same address under another owner
                // unchanged.
                for (MailContactInfo contactInfo : contactInfos) {
                    if (contactInfo.getOwnerEmail().equals(item.getOwnerEmail())
                            && contactInfo.getEmail().equals(item.getEmail())) {
                        contactInfo.setTop(topFlag);
                        contactManager.update(contactInfo);
                    }
                }

                reloadContacts(ownerEmails);
            }

            @Override
            public void onDeleteClick(Contact item, int position) {
                // Matches on email only, so the address gets status -1 under every owner loaded
                // here. Example: a@x under two owners gives both records -1.
                for (MailContactInfo contactInfo : contactInfos) {
                    if (contactInfo.getEmail().equals(item.getEmail())
                            ) {
                        contactInfo.setStatus(-1);
                        contactManager.update(contactInfo);
                    }
                }
                reloadContacts(ownerEmails);
                DialogUtils.showToast(MailContactsActivity.this, R.string.deleta_contact_success);
            }
        });
        mRecyclerView.addItemDecoration(new BlankItemDecoration());
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayout.VERTICAL, R.drawable.divider, 0));

        layoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(layoutManager);

        mRecyclerView.setAdapter(contactAdapter);
    }

    public void showContactMenu(final Contact item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(R.string.clip_title);

        // Items are indexed 0 for pin or unpin (label chosen by the "*" key), 1 for delete and 2
        // for cancel.
        String[] menus = new String[]{item.getSortKey().equals("*") ? getString(R.string.cancel_to_top) : getString(R.string.to_top), getString(R.string.delete), getString(R.string.cancel)};
        builder.setItems(menus, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Index 2 has no case, so cancel just closes the dialog.
                switch (which) {
                    case 0:
                        boolean topFlag = false;

                        if (item.getSortKey().equals("*")) {
                            topFlag = false;
                        } else {
                            topFlag = true;
                            MailRemindSettings.getInstance().playRemindSoundWithVibrate(mContext, false);

                        }
                        for (MailContactInfo contactInfo : contactInfos) {
                            if (contactInfo.getOwnerEmail().equals(item.getOwnerEmail())
                                    && contactInfo.getEmail().equals(item.getEmail())) {
                                contactInfo.setTop(topFlag);
                                contactManager.update(contactInfo);
                            }
                        }

                        reloadContacts(ownerEmails);
                        break;
                    case 1:
                        for (MailContactInfo contactInfo : contactInfos) {
                            if (contactInfo.getEmail().equals(item.getEmail())
                                    ) {
                                contactInfo.setStatus(-1);
                                contactManager.update(contactInfo);
                            }
                        }
                        reloadContacts(ownerEmails);
                        DialogUtils.showToast(MailContactsActivity.this, R.string.deleta_contact_success);
                        break;
                }
            }
        });

        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Linear scan that returns the first index whose sort key, upper-cased, starts with the given
     * character. Example: sort key "bob" gives 'B' (66), matching section 'B'. An empty sort key
     * throws.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < sectionItems.size(); i++) {
            String sortStr = sectionItems.get(i).getSortKey();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_new_firend:
                // get(0) throws if ownerEmails is empty. When the first owner is the all_mail
                // label, the session username replaces it if that username is non-empty; otherwise
                // the label is passed unchanged.
                String ownerEmail = ownerEmails.get(0);
                Intent intent = new Intent(this, AddFriendActivity.class);
                if (ownerEmail.trim().equals(getString(R.string.all_mail))) {
                    String username = CustomApplication.getSession().username;
                    if (!TextUtils.isEmpty(username)) {
                        ownerEmail = username;
                    }
                }
                intent.putExtra("com.lannoro.sigma.extra.OwnerEmail", ownerEmail);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_open, 0);
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Posts event 49 with a null payload each time this screen closes, after super.finish.
        post(new EventFilter(49, null));
        overridePendingTransition(0, R.anim.right_out);
    }
}
