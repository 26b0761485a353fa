/*
 * Reads a whole asset file into one UTF-8 string, logging and returning null on any read failure.
 */
package com.minozo.sgkoreasdk.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class JsonUtil {

    /**
     * The text of an asset file, or null when it cannot be read.
     */
    public static String json2Str(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Stops when read returns -1 at end of stream.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            // Decodes once after all bytes are collected, so a multi-byte character split across a
            // 4096-byte chunk stays intact.
            return out.toString("UTF-8");
        } catch (IOException e) {
            SDKUtils.showLog("can't read " + fileName + " : " + e);
            return null;
        }
    }
}
