/*
 * Scans the collage clips of a virtual image for segment types and loads only the analyzers those
 * types need before calling back. A clip with segment type 1 sets bNeedPerson and type 2 sets
 * bNeedSky. checkAI then chains the loads: the person analyzer check first, then the sky check
 * from inside its callback. The caller's inited fires once, after the last needed load, or
 * straight away when neither is needed.
 */
package com.lannovo.uisdk.ui.template.helper.use;

import android.content.Context;

import com.lannovo.uisdk.bean.image.VirtualIImageInfo;
import com.lannovo.uisdk.bean.model.CollageInfo;
import com.lannovo.uisdk.bean.model.ImageOb;
import com.lannovo.uisdk.util.helper.ModelHelperImp;

import java.util.List;

/**
 * 模板 AI 辅助处理函数
 */
public class AIHelper {

    /**
     * These flags are never reset, so a second checkAI call keeps any true value from an earlier
     * scan.
     */
    private boolean bNeedPerson = false;
    private boolean bNeedSky = false;

    private Context mContext;
    private VirtualIImageInfo virtualImageInfo;

    public AIHelper(Context context, VirtualIImageInfo info) {
        mContext = context;
        virtualImageInfo = info;
    }

    public void checkAI(ModelHelperImp.Callbck cb) {
        List<CollageInfo> clips = virtualImageInfo.getCollageInfos();

        if (null != clips) {
            for (CollageInfo info : clips) {
                // Each clip's image object tag must be an ImageOb. A null clip list skips the
                // scan.
                ImageOb imageOb = (ImageOb) info.getImageObject().getTag();
                if (imageOb.getSegmentType() == 1) {
                    bNeedPerson = true;
                } else if (imageOb.getSegmentType() == 2) {
                    bNeedSky = true;
                }
            }
        }

        if (bNeedPerson) {
            // The sky check is nested in this callback so the two loads run one after the other.
            ModelHelperImp.checkAnalyzer(mContext, () -> {
                if (bNeedSky) {
                    loadSky(() -> cb.inited());
                } else {
                    cb.inited();
                }
            });
        } else if (bNeedSky) {
            loadSky(() -> cb.inited());
        } else {
            cb.inited();
        }
    }

    /**
     * 智能抠天空
     */
    private void loadSky(ModelHelperImp.Callbck cb) {
        ModelHelperImp.checkSkyAnalyzer(mContext, () -> {
            cb.inited();
        });
    }


}
