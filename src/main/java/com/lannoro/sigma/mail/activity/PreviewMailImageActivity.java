/*
 * Displays an attached image under a titled toolbar by decoding the file path of the MailFile
 * passed in the intent.
 */
package com.lannoro.sigma.mail.activity;

import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.lannoro.sigma.R;
import com.lannoro.sigma.activity.CustomActivity;
import com.lannoro.sigma.mail.model.MailFile;

/**
 * Shows the local image of the MailFile in extra MESSAGE_MAIL_FILE (only its file path is read).
 */
public class PreviewMailImageActivity extends CustomActivity {

    @Override
    protected void initViews() {
        setBodyLayout(R.layout.activity_preview_mail_image, true);
        toolbar.setMainTitle(getString(R.string.preview_mail_file));
        MailFile file = (MailFile) getIntent().getSerializableExtra("com.lannoro.sigma.extra.MESSAGE_MAIL_FILE");
        ImageView image = findViewById(R.id.preview_image);
        // With no file or path the image view stays empty; a file that cannot be decoded gives a
        // null bitmap, which also leaves it empty.
        if (file != null && file.getFilePath() != null) {
            image.setImageBitmap(BitmapFactory.decodeFile(file.getFilePath()));
        }
    }
}
