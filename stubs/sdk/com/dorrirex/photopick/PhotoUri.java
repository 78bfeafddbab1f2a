// Stand-in for the dorrirex photo picker's result item (not served here): a picked photo's file Uri.
package com.dorrirex.photopick;

import java.io.File;
import java.io.Serializable;

public class PhotoUri implements Serializable {
    /** The photo's Uri as text. */
    public final String path;

    public PhotoUri(String path) {
        this.path = path;
    }

    /** The file behind a file: Uri or a plain path. */
    public static File toFile(String path) {
        return new File(path.startsWith("file://") ? path.substring(7) : path);
    }
}
