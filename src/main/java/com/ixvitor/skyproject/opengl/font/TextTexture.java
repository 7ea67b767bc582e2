package com.ixvitor.skyproject.opengl.font;

import android.graphics.Bitmap;

import com.ixvitor.skyproject.fw.CMUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;

public class TextTexture {

    protected Bitmap bmp;

    // w/h - bitmap size; textureWidth/textureHeight - rounded up to a power of two
    public int h, w, textureWidth, textureHeight;

    public byte[] rgb;

    public TextTexture(Bitmap bitmap, GL10 gl, int width, int height) {
        bmp = bitmap;

        w = width;
        h = height;

        textureWidth = CMUtil.nextPowerOfTwo(width);
        textureHeight = CMUtil.nextPowerOfTwo(height);

        // Assumes 4 bytes per pixel; copyPixelsToBuffer throws if the bitmap holds more bytes than
        // this buffer.
        ByteBuffer bb = ByteBuffer.allocate(w * h * 4);
        bmp.copyPixelsToBuffer(bb);
        bb.position(0);
        rgb = bb.array();
    }

    /** Returns whether n is a power of 2. */
    public static boolean isPowerOfTwo(int n) {
        // Clearing the lowest set bit leaves zero only for a single set bit, e.g. 8 & 7 == 0.
        return n != 0 && ((n - 1) & n) == 0;
    }

    /**
     * Returns the next power of 2 if n is not a power of 2.
     */
    public static int nextPowerOfTwo(int n) {
        // Example: 100 becomes 128, 64 stays 64, 0 becomes 2.
        if (!isPowerOfTwo(n)) {
            int i = 0;
            do {
                i++;
            } while (!(Math.pow(2, i) >= n));
            n = (int) Math.pow(2, i);
        }
        return n;
    }
}
