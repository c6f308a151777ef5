/*
 * Turns image files and Parse files into Bitmaps of a fixed size, and can rewrite an image file in
 * place as a resized PNG. Decoding always goes through a byte array: files are read whole into
 * memory, BitmapFactory decodes the bytes, and ThumbnailUtils.extractThumbnail scales and
 * center-crops to the target size. compress chains getResizedBitmap with a PNG write back to the
 * same path.
 */
package com.dalterio.onthego.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import com.parse.ParseFile;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {
    /**
     * Sizes the buffer from the file length, cast to int, and asks for the whole file in one read
     * call.
     */
    public static byte[] fullyReadFileToBytes(File f) throws IOException {
        int size = (int) f.length();
        byte bytes[] = new byte[size];
        FileInputStream fis = new FileInputStream(f);

        BufferedInputStream bis = new BufferedInputStream(fis);
        bis.read(bytes, 0, size);
        bis.close();

        return bytes;
    }

    /**
     * Any exception, such as a failed read of the Parse data, yields null instead of propagating;
     * the requested size is always 180 by 180 pixels.
     */
    public static Bitmap getThumbnail(ParseFile file) {
        try {
            Bitmap imagemap = BitmapFactory.decodeByteArray(file.getData(), 0, file.getData().length);
            Bitmap mThumbnail = ThumbnailUtils.extractThumbnail(imagemap, 180, 180);
            return mThumbnail;
        } catch (Exception ex) {
            return null;
        }
    }

    public static Bitmap getResizedBitmap(File file, int newWidth, int newHeight) {
        try {
            byte data[] = fullyReadFileToBytes(file);
            Bitmap imagemap = BitmapFactory.decodeByteArray(data, 0, data.length);
            Bitmap mThumbnail = ThumbnailUtils.extractThumbnail(imagemap, newWidth, newHeight);
            return mThumbnail;
        } catch (Exception ex) {
            return null;
        }
    }

    public static boolean compress(File file, int newWidth, int newHeight) {
        Bitmap bitmap = getResizedBitmap(file, newWidth, newHeight);
        // A file that cannot be decoded is left as it is.
        if (bitmap == null)
            return false;

        FileOutputStream out = null;
        try {
            // Opening the output stream truncates the file, which is why the bitmap is decoded
            // from it first; the boolean returned below reflects only whether this stream was
            // opened and then closed.
            out = new FileOutputStream(file);
            // PNG is a lossless format, the compression factor (100) is ignored
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                    return true;
                } else
                    return false;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
