/*
 * Decodes an image stream into a bitmap and turns it into text, one line per pixel row joined by
 * newLine. Each pixel whose packed color is non-zero adds one character whose code is that pixel's
 * red component (0 to 255).
 */
package com.dalterio.onthego.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.InputStream;

public class GraphicsToText {

    /**
     * If the stream cannot be decoded, bitmap is null, getWidth throws inside the try, and the
     * method returns an empty string.
     */
    public static String getString(InputStream inputStream, String newLine) {

        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);

        StringBuilder sb = new StringBuilder();
        try {

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int size = width * height;
            int pixelColors[] = new int[size];

            for (int yIndex = 0; yIndex < height; ++yIndex) {

                for (int destinationIndex = 0; destinationIndex < width; destinationIndex++) {
                    int pixel = bitmap.getPixel(destinationIndex, yIndex);

                    // Only a fully zero ARGB value is skipped, so a pixel with red 0 and some
                    // other non-zero channel still appends char 0.
                    if(pixel != 0)  sb.append((char) Color.red(pixel));
                }

                // Separators go between rows only, so a height of 3 yields two separators.
                if (yIndex < height - 1)
                    sb.append(newLine);
            }

            byte pixels[] = new byte[size * 3];
            for (int i = 0; i < size; ++i) {
                int pixelColor = pixelColors[i];
                int R = Color.red(pixelColor);
                int G = Color.green(pixelColor);
                int B = Color.blue(pixelColor);
                if(R != 0)   sb.append((char) R);
            }

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        return sb.toString();
    }

}
