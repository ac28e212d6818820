package com.dalrivio.veflow.api

import androidx.annotation.IntDef

/**
 * The client RetrofitCreator.create picks: TYPE_DEFAULT (0), TYPE_UPLOAD (1) or TYPE_PE_SDK (2).
 */
@IntDef(0, 1, 2)
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class RetrofitType
