/*
 * Creates matting processors from a configuration object. MattingerOption holds a model type, two
 * model file paths, an input size that defaults to 512x512 and an optional extra string.
 * getMattinger passes the option to MattingerImpl, whose constructor calls marshall to turn it
 * into the byte array used for native initialization. marshall first checks that both model files
 * exist, then writes the fields in a fixed order.
 */
package com.alvaza.matting;

import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.utils.PooledByteWriter;
import com.alvaza.matting.internal.MattingerImpl;

import java.security.InvalidParameterException;

public final class MattingerFactory {

    private MattingerFactory() {

    }


    /**
     * 创建预处理器
     *
     * @param mattingerOption 预处理器配置
     * @return 预处理器
     */
    public static Mattinger getMattinger(MattingerOption mattingerOption) {
        // A new processor is built on every call, and its constructor marshals the option at once,
        // so a missing model file surfaces here as InvalidParameterException.
        return new MattingerImpl(mattingerOption);
    }


    /**
     * 预处理器配置
     */
    public static class MattingerOption {

        public final static int PORTRAIT_MATTING = 0;
        public final static int SKY_MATTING = 1;
        /**
         * Portrait is the default, so an option that never passes a type through setModel matts
         * portraits.
         */
        private int modelType = PORTRAIT_MATTING;
        private String primaryModelPath;
        private String secondaryModelPath;
        //输入图像尺寸。模型输入图像的长宽，默认512x512
        private int inputWidth = 512;
        private int inputHeight = 512;
        //扩展参数
        private String extraParam;


        public MattingerOption() {

        }

        public MattingerOption(int modelType, String primaryModelPath, String secondaryModelPath) {
            setModel(modelType, primaryModelPath, secondaryModelPath);
        }

        public MattingerOption(String primaryModelPath, String secondaryModelPath) {
            setModel(PORTRAIT_MATTING, primaryModelPath, secondaryModelPath);
        }


        /**
         * Shortcut that always sets the portrait model type along with the two paths.
         */
        public MattingerOption setModel(String primaryModelPath, String secondaryModelPath) {
            return setModel(PORTRAIT_MATTING, primaryModelPath, secondaryModelPath);
        }

        /**
         * 设置模型参数
         *
         * @param modelType           模型类型：人像，天空，默认人像。
         * @param primaryModelPath    主模型文件路径，必选。
         * @param secondaryModelPath 次模型文件路径，必选。
         * @return 当前配置
         */
        public MattingerOption setModel(int modelType, String primaryModelPath, String secondaryModelPath) {
            this.modelType = modelType;
            this.primaryModelPath = primaryModelPath;
            this.secondaryModelPath = secondaryModelPath;
            return this;
        }

        public byte[] marshall() {
            // The writer comes from a pool, so the finally block returns it even when the
            // existence check throws.
            PooledByteWriter writer = PooledByteWriter.acquire();
            try {
                if (!FileUtils.isExist(EnhanceVideoEditor.darkness(), primaryModelPath)
                        || !FileUtils.isExist(EnhanceVideoEditor.darkness(), secondaryModelPath)) {
                    throw new InvalidParameterException("Matting model not exists.");
                }
                // This order is the byte layout native_mattingInit receives: type, secondary path,
                // primary path, width, height, extra parameter. The secondary path comes before
                // the primary one, and reordering these writes changes what the native side reads.
                writer.writeInt(modelType);
                writer.writeString(secondaryModelPath);
                writer.writeString(primaryModelPath);
                writer.writeInt(inputWidth);
                writer.writeInt(inputHeight);
                writer.writeString(extraParam);
                return writer.toByteArray();
            } finally {
                writer.release();
            }
        }

    }
}
