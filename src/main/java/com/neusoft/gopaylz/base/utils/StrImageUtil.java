/*
 * Decodes a Base64 image and writes it under filesDir/img, naming the file after the id code, or
 * "photo" when that is blank. A later call with the same code overwrites the same file.
 */
package com.neusoft.gopaylz.base.utils;

import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class StrImageUtil {

    /** Writes a Base64 photo to the app's files (one per id code) and returns the file's path, or null. */
    public static String generateImage(Context context, String base64Img, String idCode) {
        if (StrUtil.isEmpty(base64Img)) {
            return null;
        }
        File dir = new File(context.getFilesDir(), "img");
        File file = new File(dir, (StrUtil.isEmpty(idCode) ? "photo" : idCode) + ".jpg");
        try {
            // Decoding happens before any file work; bad Base64 throws IllegalArgumentException,
            // which is caught below and returns null.
            byte[] bytes = Base64.decode(base64Img, Base64.DEFAULT);
            // The img folder is created on first use; if it neither exists nor can be made, the
            // result is null.
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return null;
            }
            // try-with-resources closes the stream even when the write fails.
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            }
            return file.getAbsolutePath();
        } catch (IOException | IllegalArgumentException e) {
            LogUtil.e(StrImageUtil.class, "generateImage: " + e);
            return null;
        }
    }
}
