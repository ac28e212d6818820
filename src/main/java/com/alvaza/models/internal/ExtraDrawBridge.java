/*
 * Passes extra-draw requests to the frame's internalObj. Each static draw packs the frame into
 * bytes, along with the mask and filter settings for a masked draw, and puts them in a shared
 * argument array with any bitmap or mask data. It then calls internalObj with operation 0 for a
 * bitmap draw or 1 for a masked draw. Only a Long result of 0 or more counts as success; a null
 * internalObj or any other result gives false. Instances wrap an editor or surface renderer and
 * forward invoke calls to its invokeExtraDraw.
 */
package com.alvaza.models.internal;

import android.graphics.Bitmap;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.SurfaceRenderer;
import com.alvaza.internal.editor.utils.PooledByteWriter;
import com.alvaza.models.ExtraDrawFrame;
import com.alvaza.models.ExtraDrawMaskFilterConfig;
import com.alvaza.models.ExtraDrawMaskFrame;

import java.util.Arrays;

public class ExtraDrawBridge {
    private Object target;
    // Shared argument buffer, cleared after every call
    private static Object args[] = new Object[5];


    public ExtraDrawBridge(SurfaceRenderer target) {
        this.target = target;
    }

    public ExtraDrawBridge(EnhanceVideoEditor target) {
        this.target = target;
    }

    /**
     * The arguments are filled before the null check on internalObj, but the finally block also
     * clears them on that early return.
     */
    public static boolean draw(ExtraDrawFrame frame, Bitmap bitmap) {
        args[0] = pack(frame);
        args[1] = bitmap;
        try {
            if (frame.internalObj == null)
                return false;
            Object o = frame.internalObj.invoke(0, (Object[]) args);
            if (o instanceof Long)
                return ((Long) o).longValue() >= 0;
            return false;
        } finally {
            Arrays.fill(args, null);
        }
    }

    public static boolean draw(ExtraDrawFrame frame, ExtraDrawMaskFrame maskFrame, ExtraDrawMaskFilterConfig filterConfig) {
        args[0] = pack(frame);
        args[1] = pack(maskFrame);
        // Mask type 0 sends the raw buffer and any other type sends the bitmap; the same type
        // value is the first field packed into slot 1.
        if (maskFrame.getMaskDataType() == 0) {
            args[2] = maskFrame.getBuffer();
        } else {
            args[2] = maskFrame.getBitmap();
        }
        args[3] = pack(filterConfig);

        try {
            if (frame.internalObj == null)
                return false;
            Object o = frame.internalObj.invoke(1, (Object[]) args);
            if (o instanceof Long)
                return ((Long) o).longValue() >= 0;
            return false;
        } finally {
            Arrays.fill(args, null);
        }
    }

    /**
     * Dispatches on the target's runtime type; a null target gives a null result.
     */
    private Object invoke(int i, Object in) {

        Object out = null;
        if (target instanceof EnhanceVideoEditor) {
            out = ((EnhanceVideoEditor) target).invokeExtraDraw(i, in);
        } else if (target instanceof SurfaceRenderer) {
            out = ((SurfaceRenderer) target).invokeExtraDraw(i, in);
        }

        return out;
    }

    private static byte[] pack(ExtraDrawFrame frame) {
        // The writer comes from a pool before the null check, so the null path must recycle it
        // too; the write order sets the layout of the returned bytes.
        PooledByteWriter writer = PooledByteWriter.obtain();
        if (frame == null) {
            writer.recycle();
            return null;
        }
        try {
            writer.write(frame.textureId);
            writer.write(frame.width);
            writer.write(frame.height);
            writer.write(frame.degress);
            writer.write(frame.flags);

            return writer.toByteArray();
        } finally {
            writer.recycle();
        }
    }

    private static byte[] pack(ExtraDrawMaskFrame maskFrame) {
        // Packs only the mask's header fields (type, width, height and channel); the mask data
        // itself travels separately in slot 2.
        PooledByteWriter writer = PooledByteWriter.obtain();
        if(maskFrame==null) {
            writer.recycle();
            return null;
        }
        try {
            writer.write(maskFrame.getMaskDataType());
            writer.write(maskFrame.getWidth());
            writer.write(maskFrame.getHeight());
            writer.write(maskFrame.getChannel());
            return writer.toByteArray();
        }finally {
            writer.recycle();
        }
    }

    private static byte[] pack(ExtraDrawMaskFilterConfig filterConfig) {
        // Seven fields in a fixed order; changing the order or a field's type changes the bytes
        // the receiver gets.
        PooledByteWriter writer = PooledByteWriter.obtain();
        if(filterConfig==null) {
            writer.recycle();
            return null;
        }
        try {
            writer.write(filterConfig.sigmaSpace);
            writer.write(filterConfig.sigmaColor);
            writer.write(filterConfig.coverageMin);
            writer.write(filterConfig.coverageMax);
            writer.write(filterConfig.blendMode);
            writer.write(filterConfig.lightWrapping);
            writer.write(filterConfig.flags);
            return writer.toByteArray();
        }finally {
            writer.recycle();
        }

    }
}
