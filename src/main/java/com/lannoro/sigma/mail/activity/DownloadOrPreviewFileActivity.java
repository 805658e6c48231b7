/*
 * Shows one mail attachment passed in the intent. If the file is already on disk, the user can
 * preview or share it; otherwise the screen starts a download and opens or shares the file when
 * the download ends. initData reads the MailFile and sets the button label and progress views.
 * onClick either opens the file or, after a network and storage-permission check, marks it
 * downloading, saves it through MailFileStore and starts DownloadMailFileService. The service's
 * outcome comes back as an EventFilter on the event bus, where completion opens or shares the file
 * and failure restores the controls. shareAfterDownload carries the user's choice from the click
 * to that event.
 */
package com.lannoro.sigma.mail.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;

import com.lannoro.frame.activity.ActivityConfig;
import com.lannoro.lib.util.NetworkUtils;
import com.lannoro.lib.util.PermissionUtils;
import com.lannoro.sigma.R;
import com.lannoro.sigma.activity.CustomActivity;
import com.lannoro.sigma.dialog.DialogUtils;
import com.lannoro.sigma.event.EventFilter;
import com.lannoro.sigma.mail.intentservice.DownloadMailFileService;
import com.lannoro.sigma.mail.model.MailFile;
import com.lannoro.sigma.mail.model.MailMessageInfo;
import com.lannoro.sigma.mail.store.MailFileStore;
import com.lannoro.sigma.mail.store.MailMessageInfoQuery;
import com.lannoro.sigma.mail.util.MailUtils;
import com.lannoro.sigma.util.FileUtils;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * Description : 预览或下载邮件附件
 */
public class DownloadOrPreviewFileActivity extends CustomActivity implements View.OnClickListener {

    @Bind(R.id.file_name)
    TextView fileName;
    @Bind(R.id.file_download)
    Button fileDownload;
    @Bind(R.id.file_share)
    Button fileShare;
    @Bind(R.id.file_type_iv)
    ImageView file_type_iv;
    @Bind(R.id.file_progressbar)
    ProgressBar file_progressbar;
    @Bind(R.id.file_progress)
    TextView file_progress;
    /**
     * Attachment on display; read from the intent in initData and changed in place as a download
     * starts, ends or fails.
     */
    MailFile mailFile;
    MailFileStore mailFileDb;
    /**
     * Stored message records matching the attachment's owner address, folder and mail uid, loaded
     * in initData.
     */
    List<MailMessageInfo> list;
    /**
     * 下载完成后是否分享
     */
    boolean shareAfterDownload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The event bus must be enabled here, or onEventMainThread never receives the download
        // completion and failure events.
        initActivity(savedInstanceState, ActivityConfig.create().setEventBusEnabled(true));
    }

    @Override
    protected void initViews() {
        setBodyLayout(R.layout.activity_download_orpreview, true);
        setToolbarTitle(getString(R.string.preview_mail_file));
        toolbar.setMainTitleLeftText(getString(R.string.mail_back));
    }

    @Override
    protected void bindButterKnife() {
        super.bindButterKnife();
        // Both buttons route to onClick below, which tells them apart by view id.
        fileShare.setOnClickListener(this);
        fileDownload.setOnClickListener(this);
    }


    @Override
    protected void initData() {
        // Precondition: the intent carries this MailFile extra, since every line below reads
        // mailFile without a null check.
        mailFile = (MailFile) getIntent().getSerializableExtra("com.lannoro.sigma.extra.MESSAGE_MAIL_FILE");
        mailFileDb = MailFileStore.getInstance();
        list = MailMessageInfoQuery.getInstance().listByFolderAndUid(mailFile.getOwnerEmail(), mailFile.getFolderName(), mailFile.getMailUid());
        fileName.setText(mailFile.getFileName());
        file_type_iv.setImageDrawable(ContextCompat.getDrawable(this, MailUtils.getDownloadFileIcon(mailFile.getFileName())));
        // updateButtons runs first and clears the downloading flag if the file is already on disk.
        // The progress views then follow the flag, so reopening the screen mid-download shows
        // progress again.
        updateButtons();
        if (mailFile.isDownloading()) {
            file_progressbar.setVisibility(View.VISIBLE);
            file_progress.setVisibility(View.VISIBLE);
        } else {
            file_progressbar.setVisibility(View.INVISIBLE);
            file_progress.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Labels the main button by whether a file exists at the stored path: preview when it is
     * there, download otherwise. A file on disk also clears the downloading flag, so a later click
     * opens it instead of being ignored.
     */
    public void updateButtons() {
        File file = new File(mailFile.getFilePath());
        if (file.exists()) {
            fileDownload.setText(getString(R.string.mail_preview));
            mailFile.setDownloading(false);
        } else {
            fileDownload.setText(getString(R.string.mail_download));
        }
        fileShare.setText(getString(R.string.share));
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.file_download:
                // The pressed background is set on every tap, whatever the branch below does.
                fileDownload.setBackground(ContextCompat.getDrawable(this, R.drawable.contacts_buttom_bg_after));
                // While a download is running, a tap does nothing, so this button cannot start a
                // second download.
                if (!mailFile.isDownloading()) {
                    File file = new File(mailFile.getFilePath());
                    if (file.exists()) {
                        // Supported files open in PreviewMailImageActivity under the same extra
                        // key; all others go to FileUtils.openFile.
                        if (mailFile.isSupportedFile()) {
                            Intent intent = new Intent(this, PreviewMailImageActivity.class);
                            intent.putExtra("com.lannoro.sigma.extra.MESSAGE_MAIL_FILE", mailFile);
                            startActivity(intent);
                        } else {
                            FileUtils.openFile(this, file, mailFile.getFilePath());
                        }
                    } else {
                        if (NetworkUtils.isNetworkAvailable(this)) {
                            String[] permissions = new String[]{
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            };
                            // When checkAndRequest returns true, the download starts here. The
                            // permission result for request code 1002 repeats these same start
                            // steps in onRequestPermissionsResult.
                            if (PermissionUtils.checkAndRequest(this, 1002, permissions)) {
                                // The downloading flag is saved through mailFileDb before the
                                // service starts. The button stays unclickable until a completion
                                // or failure event turns it back on.
                                mailFile.setDownloading(true);
                                fileDownload.setClickable(false);
                                file_progressbar.setVisibility(View.VISIBLE);
                                file_progress.setVisibility(View.VISIBLE);
                                mailFileDb.update(mailFile);
                                DownloadMailFileService.startDownload(this, mailFile, false);
                            }
                        } else {
                            DialogUtils.showCustomToast(this, getString(R.string.message_network_error));
                        }
                    }
                }
                break;
            case R.id.file_share:
                fileShare.setBackground(ContextCompat.getDrawable(this, R.drawable.share_buttom_after_bg));
                File file = new File(mailFile.getFilePath());
                if (file.exists()) {
                    String fileType = mailFile.isSupportedFile() ? "image/*" : "application/octet-stream";
                    Uri uri = Uri.fromFile(file);
                    Intent mIntent = new Intent();
                    mIntent.setAction(Intent.ACTION_SEND);
                    mIntent.setType(fileType);
                    mIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(Intent.createChooser(mIntent, getString(R.string.share_to)));

                } else {
                    // The flag is set even when the network is down or a download is already
                    // running. So whichever completion this screen handles next ends in the share
                    // chooser instead of a preview.
                    shareAfterDownload = true;
                    // Only fileDownload is made unclickable during the download; the share button
                    // stays active but does nothing while isDownloading is true.
                    if (!mailFile.isDownloading()) {
                        if (NetworkUtils.isNetworkAvailable(this)) {
                            String[] permissions = new String[]{
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            };
                            if (PermissionUtils.checkAndRequest(this, 1002, permissions)) {
                                mailFile.setDownloading(true);
                                fileDownload.setClickable(false);
                                file_progressbar.setVisibility(View.VISIBLE);
                                file_progress.setVisibility(View.VISIBLE);
                                mailFileDb.update(mailFile);
                                DownloadMailFileService.startDownload(this, mailFile, false);
                            }
                        } else {
                            DialogUtils.showCustomToast(this, getString(R.string.message_network_error));
                        }
                    }
                }


                break;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1002:
                // If any permission is denied, the download does not start; on full grant, the
                // same steps as in onClick follow.
                if (!PermissionUtils.allGranted(grantResults)) break;
                mailFile.setDownloading(true);
                fileDownload.setClickable(false);
                file_progressbar.setVisibility(View.VISIBLE);
                file_progress.setVisibility(View.VISIBLE);
                mailFileDb.update(mailFile);
                DownloadMailFileService.startDownload(this, mailFile, false);
                break;
        }
    }

    /**
     * 附件下载状态改变
     */
    @Subscribe
    public void onEventMainThread(EventFilter eventFilter) {
        if (eventFilter == null) {
            return;
        }
        switch (eventFilter.getEventTypes()) {
            case 6:// 附件下载完成
                String messageUidDowned = (String) eventFilter.getPayload();
                // The path is read back from the stored record, and the first match is used,
                // so the query must return at least one entry here. The message id is shared by
                // every attachment of the mail: only a stored file of this one counts, and only
                // while this screen's file is not on disk yet.
                List<MailFile> mailFileList = !new File(mailFile.getFilePath()).exists() && messageUidDowned.equals(mailFile.getMessageId()) ? mailFileDb.queryDuplicates(mailFile) : null;
                // The stored record's file decides success: only when it exists on disk does the
                // screen leave the downloading state.
                if (mailFileList != null && new File(mailFileList.get(0).getFilePath()).exists()) {
                    mailFile.setDownloading(false);
                    file_progressbar.setVisibility(View.INVISIBLE);
                    file_progress.setVisibility(View.INVISIBLE);
                    fileDownload.setClickable(true);
                    showToast(getString(R.string.download_mailFil_success));
                    // The path is taken from the stored record, so the checks below and the share
                    // or preview use the file the service wrote.
                    mailFile.setFilePath(mailFileList.get(0).getFilePath());

                    updateButtons();
                    File file = new File(mailFile.getFilePath());
                    // shareAfterDownload picks the follow-up: the share chooser, or else the same
                    // preview-or-open split that a click on an existing file uses.
                    if (shareAfterDownload) {
                        if (file.exists()) {
                            String fileType = mailFile.isSupportedFile() ? "image/*" : "application/octet-stream";
                            Uri uri = Uri.fromFile(file);
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_SEND);
                            intent.setType(fileType);
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                            startActivity(Intent.createChooser(intent, getString(R.string.share_to)));
                        }
                    } else {
                        if (file.exists()) {
                            if (mailFile.isSupportedFile()) {
                                Intent intent = new Intent(this, PreviewMailImageActivity.class);
                                intent.putExtra("com.lannoro.sigma.extra.MESSAGE_MAIL_FILE", mailFile);
                                startActivity(intent);
                                // Only the image preview path closes this screen; after
                                // FileUtils.openFile the screen stays open.
                                finish();
                            } else {
                                FileUtils.openFile(this, file, mailFile.getFilePath());
                            }
                        }
                    }
                }
                break;
            case 9:// 附件下载失败
                String messageUidFailD = (String) eventFilter.getPayload();
                // Failure is matched on message id only, so a failure for any attachment of the
                // same mail resets this screen too. shareAfterDownload keeps its value.
                if (messageUidFailD.equals(mailFile.getMessageId())) {
                    file_progressbar.setVisibility(View.INVISIBLE);
                    mailFile.setDownloading(false);
                    file_progress.setVisibility(View.INVISIBLE);
                    fileDownload.setClickable(true);
                    showToast(getString(R.string.download_mailFil_fail));
                }
                break;
        }
    }

}
