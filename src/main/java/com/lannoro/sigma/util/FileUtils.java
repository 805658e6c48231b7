/*
 * Tests file names for image extensions and opens a file in another app by guessing its MIME type
 * from the name. It shows a toast when no type is found or the launch throws.
 */
package com.lannoro.sigma.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.lannoro.sigma.R;
import com.lannoro.sigma.dialog.DialogUtils;

import java.io.File;
import java.net.URLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileUtils {
    /**
     * With (?i) case is ignored, so photo.Jpg matches. The .+? needs a character before the dot,
     * so a bare .png does not.
     */
    private static String imagePattern = "(?i).+?\\.(JPEG|jpeg|JPG|jpg|GIF|gif|BMP|bmp|PNG|png)$";

    public static boolean isImageFile(String fileName) {
        Pattern pattern = Pattern.compile(imagePattern);
        Matcher matcher = pattern.matcher(fileName);
        return matcher.find();
    }

    public static void openFile(Context mContext, File file, String fileName) {
        try {
            // The JDK file-name map is tried first, and Android's extension table is tried only
            // when that yields nothing.
            String type = URLConnection.getFileNameMap().getContentTypeFor(fileName);
            if (TextUtils.isEmpty(type)) {
                String fileExt = MimeTypeMap.getFileExtensionFromUrl(fileName);
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExt);
            }
            if (TextUtils.isEmpty(type)) {
                DialogUtils.showCustomToast(mContext, mContext.getString(R.string.not_open_file));
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // NEW_TASK lets a context that is not an activity start the viewer.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri = Uri.fromFile(file);
                intent.setDataAndType(uri, type);
                mContext.startActivity(intent);
            }
        } catch (Exception ex) {
            DialogUtils.showCustomToast(mContext, mContext.getString(R.string.can_not_open));
        }
    }
}
