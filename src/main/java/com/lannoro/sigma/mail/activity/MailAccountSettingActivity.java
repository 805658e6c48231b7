/*
 * Settings screen for one mail account, chosen by the owner email passed in the intent. It shows
 * and edits the display name, signature text, signature and main-account toggles and avatar, and
 * can unbind the account. initEvents reads the address and wires the toggles to preferences.
 * initData depends on that address to load the account through the stores and to wire the save,
 * signature and photo buttons. Unbinding runs on an IO thread: it deletes everything stored under
 * the address, then moves the main-account role and session onto a remaining account, or clears
 * the session when none remains.
 */
package com.lannoro.sigma.mail.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.Bind;

import com.lannoro.lib.util.PermissionUtils;
import com.lannoro.sigma.R;
import com.lannoro.sigma.activity.CustomActivity;
import com.lannoro.sigma.application.CustomApplication;
import com.lannoro.sigma.dialog.DialogUtils;
import com.lannoro.sigma.dialog.SignaturePopup;
import com.lannoro.sigma.event.EventFilter;
import com.lannoro.sigma.helper.SettingPrefs;
import com.lannoro.sigma.imageloader.GalleryUtils;
import com.lannoro.sigma.mail.model.MailAccountInfo;
import com.lannoro.sigma.mail.model.MailContactInfo;
import com.lannoro.sigma.mail.model.MailFile;
import com.lannoro.sigma.mail.model.MailFolderInfo;
import com.lannoro.sigma.mail.model.MailMessageInfo;
import com.lannoro.sigma.mail.model.MessageMeta;
import com.lannoro.sigma.mail.store.MailAccountStore;
import com.lannoro.sigma.mail.store.MailContactStore;
import com.lannoro.sigma.mail.store.MailDelayStore;
import com.lannoro.sigma.mail.store.MailFileStore;
import com.lannoro.sigma.mail.store.MailFolderStore;
import com.lannoro.sigma.mail.store.MailMessageInfoQuery;
import com.lannoro.sigma.mail.store.MessageMetaQuery;
import com.lannoro.sigma.mail.util.MailUtils;
import com.lannoro.sigma.ui.ToggleButton;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MailAccountSettingActivity extends CustomActivity {

    @Bind(R.id.mail_main_account)
    ToggleButton mailMainAccount;
    @Bind(R.id.mail_signature)
    ToggleButton mailSignature;
    @Bind(R.id.mail_notice)
    ToggleButton mailNotice;
    @Bind(R.id.text_username)
    EditText text_username;
    @Bind(R.id.text_mail)
    TextView text_mail;
    @Bind(R.id.sign)
    TextView sign;
    @Bind(R.id.mail_user_pic)
    ImageView mailUserPic;
    @Bind(R.id.photo_view)
    CircleImageView photoView;
    @Bind(R.id.save_mail_account)
    LinearLayout saveMailAccount;

    /**
     * Address of the account being edited. initEvents replaces it with the intent extra, and it
     * keys every preference and store query in this screen.
     */
    String ownerEmail = "";
    /**
     * Read in initData and read again when unbinding, so the unbind flow compares against the
     * current preference.
     */
    String mainAccountEmail = "";
    @Bind(R.id.edit_signatue)
    LinearLayout editSignatue;

    /**
     * All store fields are assigned in initData and used by the save handler and the unbind job,
     * so they are null until initData has run.
     */
    private MessageMetaQuery messageMetaDao;
    /**
     * Stored row for ownerEmail, or null when none matches; when null, saving changes no name.
     */
    MailAccountInfo currentAccount;

    private MailFileStore mailFileDao;
    private MailMessageInfoQuery mailMessageDao;
    private MailContactStore mailContactDao;
    private MailFolderStore mailExtraDao;
    private MailAccountStore mailAccountDao;

    @Override
    protected void initViews() {
        setBodyLayout(R.layout.activity_mail_account_setting, true);
        toolbar.setMainTitle("");
        toolbar.setMainTitleLeftDrawable(R.drawable.nav_icon_cancel);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.unbind_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the unbind item is handled, and it opens a confirmation before anything is deleted.
        switch (item.getItemId()) {
            case R.id.action_unbind:
                showUnbindDialog();
                break;
        }
        return false;

    }

    @Override
    protected void initEvents() {
        super.initEvents();
        Intent intent = getIntent();
        ownerEmail = intent.getStringExtra("com.lannoro.sigma.extra.OwnerEmail");
        String signature = SettingPrefs.getSignature(this, ownerEmail);
        // The toggle is on only for the exact value "OPEN"; null, empty, "CLOSE" or any other
        // value shows it off. This is set before the listener below is attached, so the initial
        // state is not written back.
        if (!TextUtils.isEmpty(signature) && signature.equals("OPEN"))
            mailSignature.setChecked(true);
        else
            mailSignature.setChecked(false);
        // Acts only when a session exists and lists more than one account; with a single account,
        // toggling stores nothing. Turning it off hands the role to the first listed account with
        // a different address: for accounts a, b, c with b as owner, a becomes main.
        mailMainAccount.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (CustomApplication.getSession() != null) {
                    List<MailAccountInfo> accounts = CustomApplication.getSession().getAccounts();
                    if (accounts != null && accounts.size() > 1) {
                        if (!b) {
                            // Hand the main account role to the first other account
                            for (MailAccountInfo item : accounts) {
                                if (!item.getEmail().equals(ownerEmail)) {
                                    SettingPrefs.setMailEmail(MailAccountSettingActivity.this, item.getEmail());
                                    break;
                                }
                            }
                        } else {
                            SettingPrefs.setMailEmail(MailAccountSettingActivity.this, ownerEmail);
                        }
                        post(new EventFilter(24, null));
                    }
                }
            }
        });
        mailSignature.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Writes "OPEN" or "CLOSE" under ownerEmail, the same values initEvents reads.
                if (b)
                    SettingPrefs.setSignature(MailAccountSettingActivity.this, "OPEN", ownerEmail);
                else
                    SettingPrefs.setSignature(MailAccountSettingActivity.this, "CLOSE", ownerEmail);
            }
        });
        mailNotice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            }
        });
        // The color comes from the account's own contact color index through MailUtils.getColor.
        // The first character of ownerEmail (an empty string for an empty address) and that color
        // are passed on the next line, and the result becomes the avatar image.
        int color = ContextCompat.getColor(this, MailUtils.getColor(getContactColorIndex(ownerEmail)));
        com.a.a.a avatar = com.a.a.a.bw().a(ownerEmail.length() > 0 ? ownerEmail.charAt(0) + "" : "", color, 280);
        mailUserPic.setImageDrawable(avatar);
    }

    /**
     * Looks up the contact stored with the address as both owner and email, which is the account's
     * own entry, and returns its photo color. Returns 0 when the query gives null or no rows.
     */
    public int getContactColorIndex(String address) {
        List<MailContactInfo> infos = MailContactStore.getInstance().queryByOwnerAndEmail(address, address);
        if (infos != null && infos.size() > 0) {
            return infos.get(0).getUserPhotoColor();
        }
        return 0;
    }

    @Override
    protected void initData() {
        super.initData();
        messageMetaDao = MessageMetaQuery.getInstance();
        mailAccountDao = MailAccountStore.getInstance();
        mailMessageDao = MailMessageInfoQuery.getInstance();
        mailFileDao = MailFileStore.getInstance();
        mailContactDao = MailContactStore.getInstance();
        mailExtraDao = MailFolderStore.getInstance();
        // When no account matches, the name and address views keep their layout text.
        currentAccount = mailAccountDao.queryByEmail(ownerEmail);
        if (currentAccount != null) {
            String username = currentAccount.getUserName();
            String mail = currentAccount.getEmail();
            text_username.setText(username);
            text_mail.setText(mail);
        }
        // Checks the main-account toggle only when the stored main address equals this account.
        // Otherwise it keeps its default state.
        mainAccountEmail = SettingPrefs.getMailEmail(this);
        if (!TextUtils.isEmpty(mainAccountEmail) && mainAccountEmail.equals(ownerEmail)) {
            mailMainAccount.setChecked(true);
        }
        // Key shared with the signature popup and the unbind reset; the string resource is the
        // fallback text. This local name shadows the toggle field of the same name.
        final String mailSignature = (String) SettingPrefs.getPreference(mContext, "used_mail_signature_" + ownerEmail, mContext.getString(R.string.send_from_sigma));
        if (!TextUtils.isEmpty(mailSignature)) {
            sign.setText(mailSignature);
        }
        // Saving renames only when the trimmed name is non-empty and the account was found. The
        // account's own contact row is renamed too, so contact-based displays show the same name.
        saveMailAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentAccount != null) {
                    String newName = text_username.getText().toString().trim();
                    if (!TextUtils.isEmpty(newName)) {
                        currentAccount.setUserName(newName);
                        mailAccountDao.update(currentAccount);
                        List<MailContactInfo> mailContactInfos = mailContactDao.queryByOwnerAndEmail(ownerEmail, ownerEmail);
                        if (!mailContactInfos.isEmpty()) {
                            mailContactInfos.get(0).setName(newName);
                            mailContactDao.update(mailContactInfos.get(0));
                        }
                    }
                }

                // Posted and followed by finish even when nothing was saved, so pressing save also
                // closes the screen unchanged.
                post(new EventFilter(24, null));
                finish();
            }
        });
        editSignatue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A saved signature updates the shown text and is stored under the same key
                // initData reads, so reopening the screen shows it.
                SignaturePopup popup = new SignaturePopup(mContext,  ownerEmail,new SignaturePopup.SignatureListener() {
                    @Override
                    public void onSignatureSaved(String signature) {
                        sign.setText(signature);
                        SettingPrefs.setPreference(MailAccountSettingActivity.this, "used_mail_signature_" + ownerEmail, signature);
                    }
                });
                popup.setDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {

                    }
                }).showAtLocation(saveMailAccount, Gravity.BOTTOM, 5, 5);
            }
        });
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openGallery();
            }
        });
    }

    /**
     * Each check that fails returns without picking. Code 1001 covers storage alone and 1002
     * covers storage plus camera, and onRequestPermissionsResult acts only on 1002.
     */
    private void openGallery() {
        if (!PermissionUtils.checkAndRequest(this, 1001, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}))
            return;
        if (!PermissionUtils.checkAndRequest(this, 1002, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA"}))
            return;

        // Only the first returned path is shown, and an empty list leaves the image as it was. The
        // picked image is set on the view only and is not stored.
        GalleryUtils.selectPhotos(this, true, 1, null, new GalleryUtils.OnPhotosSelectedListener() {
            @Override
            public void onPhotosSelected(List<String> photos) {
                if(photos.size() > 0){
                    mailUserPic.setImageURI(Uri.parse(photos.get(0)));
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result, storage, is checked before opening the same picker as
        // openGallery.
        switch (requestCode) {
            case 1002:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    GalleryUtils.selectPhotos(this, true, 1, null, new GalleryUtils.OnPhotosSelectedListener() {
                        @Override
                        public void onPhotosSelected(List<String> photos) {
                            if(photos.size() > 0){
                                mailUserPic.setImageURI(Uri.parse(photos.get(0)));
                            }
                        }
                    });
                }
                break;
        }
    }

    /**
     * Confirming shows the loading state and runs the removal on an IO thread, delivering the
     * result on the main thread.
     */
    private void showUnbindDialog() {
        String unbindTitle = getString(R.string.delete_mail_account);
        String unbindMessage = getString(R.string.delete_mail_account_tip);
        DialogUtils.showAlertDialog(this, unbindTitle, unbindMessage, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int i) {
                showLoading();
                Observable.create(new Observable.OnSubscribe<Boolean>() {
                    @Override
                    public void call(Subscriber<? super Boolean> subscriber) {
                        // Remove everything stored for this account
                        MailAccountInfo accountInfo = mailAccountDao.queryByEmail(ownerEmail);
                        // Passes the deleted account's refresh token and an empty string to
                        // setAuthState.
                        if (accountInfo != null) {
                            mailAccountDao.delete(accountInfo);
                            SettingPrefs.setAuthState(mContext, accountInfo.getRefreshToken(), "");
                        }
                        // Its reminders and scheduled sends, and its signature settings, go too.
                        for (int type = 0; type <= 2; type++) {
                            MailDelayStore.getInstance().deleteAll(MailDelayStore.getInstance().queryByEmailAndType(ownerEmail, type));
                        }
                        // An empty flag reads as off in initEvents, and the signature text goes
                        // back to the default resource string.
                        SettingPrefs.setSignature(mContext, "", ownerEmail);
                        SettingPrefs.setPreference(mContext, "used_mail_signature_" + ownerEmail, getString(R.string.send_from_sigma));
                        // Each store is queried by owner, and rows are deleted only when the list
                        // is non-null and non-empty.
                        List<MessageMeta> metas = messageMetaDao.listByOwner(ownerEmail);
                        if (metas != null && metas.size() > 0) {
                            messageMetaDao.deleteAllMeta(metas);
                        }
                        List<MailMessageInfo> messageInfos = mailMessageDao.listByOwner(ownerEmail);
                        if (messageInfos != null && messageInfos.size() > 0) {
                            mailMessageDao.deleteAll(messageInfos);
                        }
                        // queryByOwners takes a list, so a one-element list holds the address.
                        List<String> ownerAddresses = new ArrayList<>();
                        ownerAddresses.add(ownerEmail);
                        List<MailFile> mailFiles = mailFileDao.queryByOwners(ownerAddresses);
                        if (mailFiles != null && mailFiles.size() > 0) {
                            // Files on disk are removed before their rows. An exception stops the
                            // remaining file deletions, but the rows below are still deleted
                            // because the catch sits inside the same branch.
                            try {
                                for (MailFile file : mailFiles) {
                                    File deleteFile = new File(file.getFilePath());
                                    if (deleteFile.exists()) {
                                        deleteFile.delete();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            mailFileDao.deleteAll(mailFiles);
                        }

                        List<MailFolderInfo> mailFolderInfos = mailExtraDao.queryByOwner(ownerEmail);
                        if (mailFolderInfos != null && mailFolderInfos.size() > 0) {
                            mailExtraDao.deleteAll(mailFolderInfos);
                        }
                        List<MailContactInfo> mailContactInfos = mailContactDao.queryByOwner(ownerEmail);
                        if (mailContactInfos != null && mailContactInfos.size() > 0) {
                            mailContactDao.deleteAll(mailContactInfos);
                        }

                        // Read after the account row was deleted, so this list no longer holds the
                        // unbound account, while the session list may still hold it.
                        List<MailAccountInfo> accounts = mailAccountDao.queryAll();
                        List<MailAccountInfo> sessionAccounts = CustomApplication.getSession() == null ? null : CustomApplication.getSession().getAccounts();
                        // With no main account recorded, the unbound one is handled as the main one.
                        mainAccountEmail = SettingPrefs.getMailEmail(mContext);
                        if (TextUtils.isEmpty(mainAccountEmail)) mainAccountEmail = ownerEmail;
                        // After the fallback above this is false only when ownerEmail itself is
                        // empty.
                        if (!TextUtils.isEmpty(mainAccountEmail)) {
                            if (mainAccountEmail.equals(ownerEmail)) {

                                if (CustomApplication.getSession() != null) {
                                    // For session a, b, c with main a unbound: a is found at index
                                    // 0 and removed, and b becomes main in both preferences and in
                                    // the session. The session credentials become b's, and every
                                    // remaining account's owner is set to b and saved.
                                    if (sessionAccounts != null && sessionAccounts.size() > 1) {
                                        // The main account was removed: promote the first remaining one
                                        int removeInt = -1;
                                        // If the address appears twice, the last matching index is
                                        // the one removed.
                                        for (MailAccountInfo item : sessionAccounts) {
                                            if (item.getEmail().equals(ownerEmail))
                                                removeInt = sessionAccounts.indexOf(item);
                                        }
                                        if (removeInt != -1)
                                            sessionAccounts.remove(removeInt);
                                        MailAccountInfo newMainAccount = sessionAccounts.get(0);
                                        SettingPrefs.setMailEmail(MailAccountSettingActivity.this, newMainAccount.getEmail());
                                        SettingPrefs.setUsedSelectMail(mContext,newMainAccount.getEmail());
                                        CustomApplication.getSession().updateAccounts(accounts, newMainAccount.getEmail());
                                        CustomApplication.getSession().username = newMainAccount.getEmail();
                                        CustomApplication.getSession().password = newMainAccount.getPassword();
                                        for (MailAccountInfo item : sessionAccounts) {
                                            item.setOwnerAccount(newMainAccount.getEmail());
                                        }
                                        mailAccountDao.updateAll(sessionAccounts);
                                    } else {
                                        // The last account was removed: clear the session
                                        CustomApplication.getSession().username = "";
                                        CustomApplication.getSession().password = "";
                                        CustomApplication.getSession().updateAccounts(new ArrayList<MailAccountInfo>(), ownerEmail);
                                        CustomApplication.setSession(null);
                                        SettingPrefs.setMailEmail(MailAccountSettingActivity.this, "");
                                        post(new EventFilter(38, ownerEmail));
                                    }
                                }
                            } else {
                                // When a non-main account is unbound, the selected-mail preference
                                // moves to the first remaining stored account only if it pointed
                                // at this one and an account remains. The main address stays as it
                                // is.
                                if(SettingPrefs.getUsedSelectMail(mContext).equals(ownerEmail)){
                                    if(!accounts.isEmpty()){
                                        SettingPrefs.setUsedSelectMail(mContext,accounts.get(0).getEmail());
                                    }
                                }
                                CustomApplication.getSession().updateAccounts(accounts, mainAccountEmail);

                            }
                        }
                        // onCompleted is never signalled here, so onUnbound does the hiding. An
                        // exception thrown above reaches onError, which hides the loading state
                        // but keeps the screen open.
                        subscriber.onNext(true);
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber() {
                            @Override
                            public void onCompleted() {
                                hideLoading();
                            }

                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                                hideLoading();
                            }

                            @Override
                            public void onNext(Object o) {
                                onUnbound((Boolean) o);
                            }

                            // Runs on the main thread after every deletion and session change
                            // above has finished. It posts the event with the address, shows the
                            // toast and closes the screen.
                            public void onUnbound(Boolean o) {
                                hideLoading();
                                post(new EventFilter(34, ownerEmail));
                                DialogUtils.showToast(MailAccountSettingActivity.this, R.string.mail_unbind);
                                finish();
                            }
                        });
            }
        });
    }
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.activity_close);
    }
}
