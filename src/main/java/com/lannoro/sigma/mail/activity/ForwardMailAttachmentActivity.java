/*
 * Lists the attachments passed in the intent, lets the user delete some, and returns the remaining
 * list to the caller. A toolbar toggle switches between preview mode, where tapping a row opens
 * the file, and edit mode, where tapping toggles the row's check box and its entry in
 * checkedFiles. The remove bar then drops every attachment whose file name is in checkedFiles.
 * previewMode is shared with the adapter, so each mode change refreshes the whole list. Closing
 * with the left button returns attachmentFiles under result code 10013.
 */
package com.lannoro.sigma.mail.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.lannoro.sigma.R;
import com.lannoro.sigma.activity.CustomActivity;
import com.lannoro.sigma.mail.model.MailFile;
import com.lannoro.sigma.mail.util.MailUtils;
import com.lannoro.sigma.ui.DividerItemDecoration;
import com.lannoro.sigma.util.DateUtils2;
import com.lannoro.sigma.util.FileUtils;
import com.lannoro.view.recyclerview.CustomRecyclerView;
import com.lannoro.view.recyclerview.adapter.CommonViewHolder;
import com.lannoro.view.recyclerview.adapter.ListItemAdapter;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ForwardMailAttachmentActivity extends CustomActivity {
    @Bind(R.id.remove_file)
    RelativeLayout removeFile;
    @Bind(R.id.mail_file_view)
    CustomRecyclerView mRecyclerView;
    private LinearLayoutManager layoutManager;
    private ListItemAdapter adapter;
    /**
     * The list the adapter shows and the caller gets back; replaced by the intent's list in
     * initData.
     */
    private List<MailFile> attachmentFiles = new ArrayList<>();

    /**
     * True means rows show file icons and open files on tap; false means rows show check boxes and
     * a tap selects the row.
     */
    private boolean previewMode = true;
    /**
     * Selected files, matched by file name and newest first; emptied after each removal.
     */
    List<MailFile> checkedFiles = new ArrayList<MailFile>();

    @Override
    protected void initViews() {
        setBodyLayout(R.layout.activity_forward_attachment_detail, true);
        toolbar.setMainTitle(getString(R.string.mail_file));
        toolbar.setMainTitleLeftDrawable(R.drawable.nav_icon_cancel);
        toolbar.setMainTitleRightText(getString(R.string.mail_main_edit));
        toolbar.setMainTitleLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The list is returned as it stands, so removals made here reach the caller. The
                // cast needs the list's runtime class to be serializable.
                bundle.putSerializable("mailFileList", (Serializable) attachmentFiles);
                intent.putExtras(bundle);
                setResult(10013, intent);
                finish();
            }
        });
        toolbar.setMainTitleRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode is read from the button's current text: if it shows cancel, edit mode
                // is on and this press leaves it.
                if (toolbar.rightTitleView.getText().toString().equals(getString(R.string.cancel))) {
                    removeFile.setVisibility(View.GONE);
                    toolbar.setMainTitleRightText(getString(R.string.mail_main_edit));
                    previewMode = true;
                } else {
                    removeFile.setVisibility(View.VISIBLE);
                    toolbar.setMainTitleRightText(getString(R.string.cancel));
                    previewMode = false;
                }
                // adapter stays null when the intent's list was empty, because initRecyclerView
                // then never runs.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void initData() {
        removeFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing ends edit mode and restores the edit label, just as the cancel toggle
                // does.
                previewMode = true;
                removeFile.setVisibility(View.GONE);
                toolbar.setMainTitleRightText(getString(R.string.mail_main_edit));

                // Each attachment is compared by name with every checked file. For example, with
                // attachments [a, b, c] and b checked, b is removed at i = 1 and i returns to 1
                // after the increment. c, now at index 1, is checked next, leaving [a, c]. All
                // attachments whose name matches a checked one are removed.
                for (int i = 0; i < attachmentFiles.size(); i++) {
                    int k = -1;
                    for (int j = 0; j < checkedFiles.size(); j++)
                        if (checkedFiles.get(j).getFileName().equals(attachmentFiles.get(i).getFileName())) {
                            k = i;
                        }
                    if (k != -1) {
                        attachmentFiles.remove(k);
                        // the next entry moved into this index
                        i--;
                    }

                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // Cleared after the loop, so the next edit starts with no selection.
                checkedFiles.clear();
            }
        });
        attachmentFiles.clear();
        // Precondition: the intent carries this list extra; without it attachmentFiles becomes
        // null and isEmpty below throws.
        attachmentFiles = (List<MailFile>) getIntent().getSerializableExtra("com.lannoro.sigma.extra.MESSAGE_MAIL_FILE_LIST");

        if (!attachmentFiles.isEmpty()) {
            initRecyclerView();
        }
    }

    private void initRecyclerView() {
        mRecyclerView.getRecyclerView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        adapter = new ListItemAdapter<MailFile>(this, R.layout.all_mail_file_item, attachmentFiles) {
            @Override
            public void convert(CommonViewHolder holder, final int position, final MailFile file) {
                ImageView avatar = holder.getImageView(R.id.mail_avatar);
                TextView ffileName = (TextView) holder.getView(R.id.file_name);
                holder.setText2(R.id.file_time, DateUtils2.formatRelativeDate(file.getReceivedDate(), ForwardMailAttachmentActivity.this));

                String fileName = file.getFileName();
                ffileName.setText(fileName);

                final CheckBox cb = (CheckBox) holder.getView(R.id.itemCheck);
                // The check box ignores touches. Its state changes only through the container
                // listener below, which keeps it in step with file.isChecked().
                cb.setClickable(false);
                cb.setFocusable(false);

                if (previewMode) {
                    int img = MailUtils.getChatFileIcon(fileName);
                    avatar.setImageDrawable(ContextCompat.getDrawable(ForwardMailAttachmentActivity.this, img));
                    avatar.setVisibility(View.VISIBLE);
                    cb.setVisibility(View.GONE);
                } else {
                    cb.setChecked(file.isChecked());
                    cb.setVisibility(View.VISIBLE);
                    avatar.setVisibility(View.GONE);
                }
                holder.getView(R.id.container).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (previewMode) {

                            // Tapping a file that is not yet on disk does nothing.
                            if (new File(file.getFilePath()).exists()) {
                                if (file.isSupportedFile()) {
                                    Intent intent = new Intent(ForwardMailAttachmentActivity.this, PreviewMailImageActivity.class);
                                    intent.putExtra("com.lannoro.sigma.extra.MESSAGE_MAIL_FILE", file);
                                    ForwardMailAttachmentActivity.this.startActivity(intent);
                                } else {
                                    // Other files open in a viewer for their type.
                                    FileUtils.openFile(ForwardMailAttachmentActivity.this,
                                            new File(file.getFilePath()), file.getFilePath());
                                }
                            }
                        } else {
                            if (file.isChecked()) {
                                cb.setChecked(false);
                                file.setChecked(false);
                                // An unchecked file is kept: it leaves the selection.
                                for (int i = checkedFiles.size() - 1; i >= 0; i--) {
                                    if (checkedFiles.get(i).getFileName().equals(file.getFileName())) {
                                        checkedFiles.remove(i);
                                    }
                                }
                            } else {
                                cb.setChecked(true);
                                file.setChecked(true);
                                // The name check keeps duplicate names out of checkedFiles, and
                                // add(0, ...) puts the newest selection first.
                                if (!isFileChecked(file)) {
                                    checkedFiles.add(0, file);
                                }
                            }
                        }

                    }
                });

            }
        };

        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, 1, R.drawable.divider, 0));
        layoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * A linear search by file name, not by object identity, so two attachments with the same name
     * count as one selection.
     */
    public boolean isFileChecked(MailFile checkedFile) {
        for (MailFile checked : checkedFiles) {
            if (checked.getFileName().equals(checkedFile.getFileName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        // Runs on each call to finish, including the left-button close, so the close animation
        // plays whenever the screen ends this way.
        overridePendingTransition(0, R.anim.activity_close);
    }
}
