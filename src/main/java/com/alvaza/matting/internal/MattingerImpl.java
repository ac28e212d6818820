/*
 * Binds the Java matting interface to a native engine. The static block loads the AlvaZaInfer
 * library unless CoreHelper reports it as loaded externally, and the constructor turns the
 * marshalled option into a native handle used by every later call. processSync allocates an
 * ARGB_8888 bitmap the size of the input and lets native code fill it from the input bitmap. It
 * returns that bitmap in a MattingResult, or recycles it and returns null on a negative code;
 * process runs the same call through MattingTaskBitmap. close frees the handle once, and the
 * finalizer calls close.
 */
package com.alvaza.matting.internal;

import android.graphics.Bitmap;

import com.alvaza.CoreHelper;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.internal.matting.MattingBase;
import com.alvaza.matting.InputImage;
import com.alvaza.matting.MattingResult;
import com.alvaza.matting.Mattinger;
import com.alvaza.matting.MattingerFactory;
import com.alvaza.matting.tasks.MattingTask;
import com.alvaza.utils.Log;

public class MattingerImpl implements Mattinger {

    static {
        if (!CoreHelper.isLoadLibrayExternal()) {
            System.loadLibrary("AlvaZaInfer");
        }
    }

    private long nativeHandle;

    public MattingerImpl(MattingerFactory.MattingerOption option) {
        nativeHandle = MattingBase.native_mattingInit(option.marshall(), LogUtil.isDebug());
    }


    @Override
    public MattingTask<MattingResult> process(final InputImage inputImage) {
        return new MattingTaskBitmap(inputImage, this).execute();
    }

    @Override
    public MattingResult processSync(InputImage inputImage) {
        Log.d("AlvaZa(MattingTask)", "Matting start");
        try {
            Bitmap bitmapDst = Bitmap.createBitmap(inputImage.getWidth(), inputImage.getHeight(),
                    Bitmap.Config.ARGB_8888);
            int mattingSize = MattingBase.native_mattingProcess(nativeHandle, inputImage.getBitmap(), bitmapDst);
            if (mattingSize >= 0) {
                return new MattingResult(bitmapDst);
            }else {
                bitmapDst.recycle();
            }
            return null;
        } finally {
            Log.d("AlvaZa(MattingTask)", "Matting end");
        }
    }


    @Override
    public void close() {
        // Zeroing the handle after the native close makes repeated close calls, including the one
        // from finalize, do nothing.
        if (nativeHandle != 0) {
            MattingBase.native_mattingClose(nativeHandle);
            nativeHandle = 0;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            close();
        } finally {
            super.finalize();
        }
    }

}
