// Stand-in for the dorrirex permission library's file helper (not served here), done with Android's
// own calls: the file goes into the intent as its Uri and type, readable (and writable if asked) by
// the receiver.
package com.dorrirex.permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class FileUris {
    public static void attachFileToIntent(Context context, Intent intent, String type, File file, boolean writable) {
        intent.setDataAndType(Uri.fromFile(file), type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (writable) {
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
    }
}
