/*
 * Reads whole streams into strings. readAssetsTxt opens an asset and decodes it as UTF-8, and
 * readStream, which HttpUtils also uses for response bodies, copies until the end of the stream.
 */
package com.prilatia.dialog.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {
    public static String readAssetsTxt(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            return readStream(in, "UTF-8");
        } catch (IOException e) {
            // A missing or unreadable asset is logged and returns null, so callers must check for
            // null.
            e.printStackTrace();
            return null;
        }
    }

    public static String readStream(InputStream in, String encode) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        // Decoding runs once over all the bytes, so a multi-byte character split across two
        // 4096-byte reads stays intact. An unknown encoding name throws
        // UnsupportedEncodingException.
        return out.toString(encode);
    }
}
