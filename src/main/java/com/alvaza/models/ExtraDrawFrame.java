package com.alvaza.models;

import android.graphics.Bitmap;
import android.opengl.Matrix;

import com.alvaza.models.internal.ExtraDrawBridge;

/**
 * 通过 {@link ExtraDrawListener} 获取到GPU生成的纹理帧数据，进行业务逻辑的绘制，(目前支持GPU纹理绘制、CPU位图绘制).
 */
public class ExtraDrawFrame {

    /**
     * 对象类型 (包括 预览对象 main 部分，历史对象(带转场的上一个对象，非主要的字带或特效等) )
     */
    public ExtraDrawBridge internalObj;

    /**
     * 纹理id (可能是OES 也可能是普通的id)
     */
    public int textureId;

    /**
     * 纹理类型 (OES  TEXTURE_2D)
     */
    public int flags;

    /**
     * 帧宽高
     */
    public int width, height;

    /**
     * 画面角度(顺时针) (gl绘制辅助)
     */
    public int degress;

    /**
     * 纹理到画面的变换矩阵
     */
    public float[] transforms;

    /**
     * textureId中存储的是OES纹理
     */
    public static final int FRAME_TYPE_OES = 1 << 0;

    /**
     *  textureId中存储的是TEXTURE_2D纹理
     */
    public static final int FRAME_TYPE_NORMAL = 0;

    /**
     * 帧数据为CPU数据(仅在CPU模式下生效)
     */
    public static final int FRAME_TYPE_BGRA = 1 << 1;


    public ExtraDrawFrame() {
        // Identity by default, so a frame with no transform set maps the texture unchanged.
        transforms = new float[16];
        Matrix.setIdentityM(transforms, 0);
    }

    /**
     * 直接将纹理数据转成bitmap(隐性绘制 并非主动)
     *
     * @param bitmap
     * @return
     */
    public boolean asBitmap(Bitmap bitmap) {
        return ExtraDrawBridge.draw(this, bitmap);
    }


    /**
     * 是否为专用绘制帧
     *
     * @return
     */
    public boolean fromMaskObject() {
        // 0x400 标志位表示帧来自蒙板对象
        return (flags & 0x400) == 1024;
    }

    /**
     * 通过蒙板效果来将原纹理绘制
     * 纹理为蒙板具备以下优势点: 外界无需获取预览帧的原始数据(纹理/bitmap)、通过类似过度帧的配置实现反转、过渡和缩放效果
     * 纹理为目标数据(贴纸/投影帧) 外界需要获取预览原始数据(与相同分辨率比大小 如有需要 可以外接进行缩放) 然后过度处理贴回去
     *
     * @param maskFrame  蒙板纹理 (形状内 表示该区域绘制 形状0则为不做修改)
     * @param filter     灰度过渡/反转/缩放参数
     * @return           绘制是否成功
     */
    public boolean drawFrameWithMask(ExtraDrawMaskFrame maskFrame, ExtraDrawMaskFilterConfig filter) {
        return ExtraDrawBridge.draw(this, maskFrame, filter);
    }

    /**
     * 复制(也会复制绑定对象)
     *
     * @return
     */
    public ExtraDrawFrame copy() {
        // transforms is copied into a new array. internalObj is shared,
        // not duplicated.
        ExtraDrawFrame frame = new ExtraDrawFrame();
        frame.internalObj = this.internalObj;
        frame.textureId = this.textureId;
        frame.flags = this.flags;
        frame.width = this.width;
        frame.height = this.height;
        frame.degress = this.degress;
        if (this.transforms != null) {
            frame.transforms = this.transforms.clone();
        }
        return frame;
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            // This only drops the reference. The bridge object is not released here.
            this.internalObj = null;
        } finally {
            super.finalize();
        }
    }
}
