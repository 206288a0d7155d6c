package com.galdaro.visor.utils;

import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The content padding of a compiled nine-patch chunk (Bitmap.getNinePatchChunk()). The chunk
 * starts with four bytes (deserialized flag and the x-div, y-div and colour counts), then two
 * 32-bit offsets, then the left, right, top and bottom paddings, in the device's byte order.
 */
public class NinePatchChunk {

    private static final int PADDINGS_OFFSET = 12;

    public Rect mPaddings = new Rect();

    public static NinePatchChunk deserialize(byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.nativeOrder());
        buffer.position(PADDINGS_OFFSET);
        NinePatchChunk chunk = new NinePatchChunk();
        chunk.mPaddings.left = buffer.getInt();
        chunk.mPaddings.right = buffer.getInt();
        chunk.mPaddings.top = buffer.getInt();
        chunk.mPaddings.bottom = buffer.getInt();
        return chunk;
    }
}
