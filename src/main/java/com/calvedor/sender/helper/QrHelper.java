/*
 * createCode encodes content into a BitMatrix, copies it cell by cell into an ARGB bitmap, then
 * paints the optional logo over the middle. The caller picks the format; the charset,
 * error-correction and margin hints are passed to zxing for every format.
 */
package com.calvedor.sender.helper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws a code with zxing. High error correction lets the logo cover the centre fifth of a QR
 * code and still scan.
 */
public class QrHelper {
    private static final int SIZE = 480;

    public static Bitmap createCode(String content, Bitmap logo, BarcodeFormat format) throws WriterException {
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hints.put(EncodeHintType.MARGIN, 1);
        // The matrix may not be exactly SIZE square, so the real width and height are read back
        // below.
        BitMatrix matrix = new MultiFormatWriter().encode(content, format, SIZE, SIZE, hints);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major index: the cell at (x, y) goes to y*width+x.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap code = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        code.setPixels(pixels, 0, width, 0, 0, width, height);
        if (logo != null) {
            // At 480 pixels the side is 96 and left = top = (480-96)/2 = 192, so the logo covers
            // 192 to 288 on both axes.
            int side = Math.min(width, height) / 5;
            int left = (width - side) / 2;
            int top = (height - side) / 2;
            // A null source rect scales the whole logo into the target square.
            new Canvas(code).drawBitmap(logo, null, new Rect(left, top, left + side, top + side), null);
        }
        return code;
    }
}
