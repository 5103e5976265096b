/*
 * Turns a string into a square QR-code Bitmap. The zxing MultiFormatWriter encodes the text as
 * UTF-8 into a BitMatrix. Each set module becomes an opaque black pixel and each clear module an
 * opaque white one, and the row-major pixel array is then copied into an ARGB_8888 bitmap.
 */
package com.velvovik.library.android.encode;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Hashtable;

/**
 * 二维码生成类
 */
public final class EncodingHandler {

    private static final int BLACK = 0xff000000;
    private static final int WHITE = 0xffffffff;

    public static Bitmap createQRCode(String str,int widthAndHeight) throws WriterException
    {
        Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        // A WriterException from encoding propagates to the caller. The loops below size
        // themselves from the matrix's own width and height rather than from widthAndHeight.
        BitMatrix matrix = new MultiFormatWriter().encode(str,BarcodeFormat.QR_CODE, widthAndHeight, widthAndHeight, hints);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // Pixels are stored row-major: pixel (x, y) sits at index y * width + x, so x=3, y=2 in a
        // 100-wide matrix lands at index 203.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++)
        {
            for (int x = 0; x < width; x++)
            {
                if (matrix.get(x, y))
                {
                    pixels[y * width + x] = BLACK;
                }
                else
                {
                    pixels[y * width + x] = WHITE;
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // An offset of 0 and a stride of width match the row-major layout filled above.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        return bitmap;
    }


}
