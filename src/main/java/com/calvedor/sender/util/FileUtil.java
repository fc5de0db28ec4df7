/*
 * Reads a bundled asset completely into a String.
 */
package com.calvedor.sender.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * File helpers.
 */
public class FileUtil {
    /**
     * The whole text of an asset, read as UTF-8.
     */
    public static String readAsset(Context context, String assetName) throws IOException {
        InputStream in = context.getAssets().open(assetName);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 only at the end of the stream, so the loop copies every chunk
            // whatever its size.
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            // The finally block closes the asset stream even when reading or decoding throws.
            in.close();
        }
    }
}
