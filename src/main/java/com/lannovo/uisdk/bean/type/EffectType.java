/*
 * Defines string constants naming effect categories, with a source-retained StringDef annotation
 * that restricts annotated Strings to five of them.
 */
package com.lannovo.uisdk.bean.type;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 转场，动感，时间，定格，分屏
 */
public class EffectType {

    @StringDef( value = {ZHUANCHANG,DONGGAN,TIME,DINGGE,FENPING})
    @Retention( RetentionPolicy.SOURCE )
    public @interface Effect {
    }

    public final static String ZHUANCHANG = "转场";
    public final static String DONGGAN = "动感";
    public final static String TIME = "时间";
    public final static String DINGGE = "定格";
    /**
     * This constant is not among the values allowed by the Effect annotation.
     */
    public final static String DINGGE_EN = "Freeze-Frame";
    public final static String FENPING = "分屏";
}
