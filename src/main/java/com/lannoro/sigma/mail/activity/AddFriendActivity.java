/*
 * Lets the user add a mail contact under an owner account, or rename or delete an existing one
 * when opened with both a selected address and an owner. The toolbar's right action validates the
 * address, fills in a name if it is blank, and passes both to addFriend. addFriend inserts or
 * updates a row in MailContactStore, posts event type 23 with the owner, and closes the screen. In
 * add mode the setTopLayout row toggles the pin flag topChecked, which mailWatcher gates and
 * resets. In edit mode the same row marks the contact deleted with status -1.
 */
package com.lannoro.sigma.mail.activity;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import cn.finalteam.galleryfinal.d.j;

import com.lannoro.lib.util.WindowUtils;
import com.lannoro.sigma.R;
import com.lannoro.sigma.activity.CustomActivity;
import com.lannoro.sigma.application.CustomApplication;
import com.lannoro.sigma.dialog.DialogUtils;
import com.lannoro.sigma.event.EventFilter;
import com.lannoro.sigma.mail.store.MailContactStore;
import com.lannoro.sigma.mail.model.MailContactInfo;
import com.lannoro.sigma.mail.util.MailUtils;

import java.util.List;

public class AddFriendActivity extends CustomActivity {
    @Bind(R.id.friend_mail)
    EditText friendMail;
    @Bind(R.id.friend_name)
    EditText friendName;
    @Bind(R.id.set_top_layout)
    LinearLayout setTopLayout;
    @Bind(R.id.set_top_tv)
    TextView setTopTv;
    /**
     * Set by mailWatcher whenever the address field holds non-blank text; while it is false, taps
     * on the pin row in add mode do nothing.
     */
    boolean hasMailInput = false;
    /**
     * The pin choice passed to addFriend as isTop. The add-mode toggle flips it, and clearing the
     * address forces it back to false.
     */
    boolean topChecked = false;
    private MailContactStore contactManager;
    /**
     * Address of the contact being edited. When it is empty, initViews shows add-mode labels and
     * addFriend applies the pin flag.
     */
    private String selectedEmail;
    /**
     * Owner account resolved in initData; every store lookup is keyed by this value together with
     * an address.
     */
    String ownerEmail;

    @Override
    protected void initViews() {
        // Read here, before initData runs its own checks, because the toolbar labels below depend
        // on whether this extra is empty.
        selectedEmail = getIntent().getStringExtra("com.lannoro.sigma.extra.SelectEmail");
        setBodyLayout(R.layout.activity_add_friend, true);
        WindowUtils.setStatusBarColorRes(this, R.color.lightcyan);
        toolbar.setToolbarBackground(R.color.lightcyan);
        toolbar.setMainTitleLeftDrawable(R.drawable.nav_icon_cancelw_white);
        if (TextUtils.isEmpty(selectedEmail)) {
            toolbar.setMainTitleRightText(getString(R.string.save));
        } else {
            toolbar.setMainTitle(getString(R.string.add_friend));
            toolbar.setMainTitleRightText(getString(R.string.finish));
        }
        toolbar.setMainTitleColor(Color.parseColor("#FFFFFF"));
        toolbar.setMainTitleRightColor(Color.parseColor("#FFFFFF"));
        // Both fields are trimmed first, so input made only of spaces counts as empty. A failed
        // check only shows a toast and leaves the screen open.
        toolbar.setMainTitleRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mail = friendMail.getText().toString().trim();
                String name = friendName.getText().toString().trim();

                if (TextUtils.isEmpty(mail)) {
                    DialogUtils.showCustomToast(AddFriendActivity.this, getString(R.string.mail_account_required));
                } else if (!MailUtils.isValidEmail(mail)) {
                    DialogUtils.showCustomToast(AddFriendActivity.this, getString(R.string.mail_address_error));
                } else {
                    // Without a name, fall back to the local part of the address
                    if (TextUtils.isEmpty(name)) {
                        if (mail.contains("@")) {
                            // Takes the text before the first "@", so a local part of "ann" gives
                            // the name "ann".
                            name = mail.split("@")[0];
                        } else {
                            name = "";
                        }
                    }
                    // In edit mode topChecked is never set, because the row acts as delete there,
                    // and addFriend ignores isTop in that mode anyway.
                    addFriend(mail, name, topChecked);
                }
            }
        });
    }

    @Override
    protected void bindButterKnife() {
        super.bindButterKnife();
        // The watcher is attached only after the views are bound, because friendMail is null
        // before then.
        friendMail.addTextChangedListener(mailWatcher);

        friendName.setFocusable(true);
        friendName.setFocusableInTouchMode(true);
        // Gives the name field focus and keeps the soft keyboard open, so typing starts in the
        // name field.
        friendName.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Inserts or updates, keyed by owner and address. An existing row, including one with status
     * -1, gets status 0, the new name and, in add mode, the new top flag. If several rows match, only the first
     * is updated.
     */
    private void addFriend(String mail, String name, boolean isTop) {
        // Owner plus address decides between insert and update, so saving the same address twice
        // reuses the stored row instead of creating a second one.
        List<MailContactInfo> list = contactManager.queryByOwnerAndEmail(ownerEmail, mail);
        if (list.isEmpty()) {
            MailContactInfo contact = new MailContactInfo();
            contact.setOwnerEmail(ownerEmail);
            contact.setEmail(mail);
            contact.setName(name);
            contact.setTop(isTop);
            contact.setUserPhotoColor(j.b(0, 3));
            contactManager.insert(contact);
        } else {
            MailContactInfo contact = list.get(0);
            contact.setName(name);
            contact.setStatus(0);
            // Edit mode has no pin choice: the contact keeps its pin state.
            if (TextUtils.isEmpty(selectedEmail)) {
                contact.setTop(isTop);
            }
            contactManager.update(contact);
        }
        DialogUtils.showCustomToast(this, getString(R.string.add_friend_success));
        // Posted only after the insert or update, so anything that handles event type 23 sees the
        // stored change for this owner.
        post(new EventFilter(23, ownerEmail));
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // No enter animation for the screen that returns, and the close animation for this one;
        // this applies to every exit, including save and delete.
        overridePendingTransition(0, R.anim.activity_close);
    }

    @Override
    protected void initData() {
        // With exactly one account, that account is the owner; otherwise the session username is.
        // The OwnerEmail extra (add and edit mode) overrides both.
        if (CustomApplication.getSession().getAccounts().size() == 1) {
            ownerEmail = CustomApplication.getSession().getAccountNames().get(0);
        } else {
            ownerEmail = CustomApplication.getSession().username;
        }
        if (getIntent().hasExtra("com.lannoro.sigma.extra.OwnerEmail")) {
            ownerEmail = getIntent().getStringExtra("com.lannoro.sigma.extra.OwnerEmail");
        }
        // The store must be set before either click listener below can run, because both listeners
        // query it.
        contactManager = MailContactStore.getInstance();
        // Delete mode requires both extras; with only SelectEmail present, the pin-toggle listener
        // is installed instead.
        if (getIntent().hasExtra("com.lannoro.sigma.extra.SelectEmail")
                && getIntent().hasExtra("com.lannoro.sigma.extra.OwnerEmail")) {
            selectedEmail = getIntent().getStringExtra("com.lannoro.sigma.extra.SelectEmail");
            ownerEmail = getIntent().getStringExtra("com.lannoro.sigma.extra.OwnerEmail");
            if (getIntent().hasExtra("com.lannoro.sigma.extra.Account")) {
                friendName.setText(getIntent().getStringExtra("com.lannoro.sigma.extra.Account"));
                // Moves the cursor to the end of the prefilled name, so further typing appends to
                // it.
                friendName.setSelection(getIntent().getStringExtra("com.lannoro.sigma.extra.Account").length());
            }
            friendMail.setText(selectedEmail);
            // The address is part of the lookup key, so it is locked in edit mode; otherwise a
            // save would write to a different row.
            friendMail.setEnabled(false);
            setTopTv.setText(getString(R.string.delete_contact));
            setTopTv.setTextColor(ContextCompat.getColor(this, R.color.red_textcolor));

            setTopLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Queries again at tap time and soft-deletes only the first match. The toast,
                    // the event and finish happen even when no row is found.
                    List<MailContactInfo> list = contactManager.queryByOwnerAndEmail(ownerEmail, selectedEmail);
                    if (!list.isEmpty()) {
                        // Status -1 marks the contact as deleted
                        list.get(0).setStatus(-1);
                        contactManager.update(list.get(0));
                    }
                    DialogUtils.showToast(AddFriendActivity.this, R.string.delete_contact_success);
                    post(new EventFilter(23, ownerEmail));
                    finish();
                }
            });
        } else {
            setTopLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored with no message until the address field has text; after
                    // that the address must also pass validation before the flag flips.
                    if (hasMailInput) {
                        String mail = friendMail.getText().toString().trim();

                        if (TextUtils.isEmpty(mail)) {
                            DialogUtils.showCustomToast(AddFriendActivity.this, getString(R.string.mail_account_required));
                        } else if (!MailUtils.isValidEmail(mail)) {
                            DialogUtils.showCustomToast(AddFriendActivity.this, getString(R.string.mail_address_error));
                        } else {
                            // Flips the flag and recolours the label; the text colour is the only
                            // visible sign of the pin state.
                            if (topChecked) {
                                topChecked = false;
                                setTopTv.setTextColor(ContextCompat.getColor(AddFriendActivity.this, R.color.textColor));
                            } else {
                                topChecked = true;
                                setTopTv.setTextColor(ContextCompat.getColor(AddFriendActivity.this, R.color.search_text));
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Registered in bindButterKnife. Only onTextChanged does any work; the other two callbacks are
     * empty.
     */
    private TextWatcher mailWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Tracks whether the address has non-blank text. Clearing it resets the colour and
            // topChecked.
            if (!friendMail.getText().toString().trim().isEmpty()) {
                hasMailInput = true;
            } else {
                hasMailInput = false;
                topChecked = false;
                setTopTv.setTextColor(ContextCompat.getColor(AddFriendActivity.this, R.color.textColor));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}
