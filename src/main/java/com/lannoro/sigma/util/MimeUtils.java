package com.lannoro.sigma.util;

import android.webkit.MimeTypeMap;

public class MimeUtils {

    /** The MIME type for the file name's extension; "" when it is unknown, never null. */
    public static String getMimeType(String path) {
        String name = path == null ? "" : path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return "";
        }
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
        return type == null ? "" : type;
    }
}
