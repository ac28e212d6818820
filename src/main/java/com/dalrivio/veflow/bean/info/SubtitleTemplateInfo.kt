package com.dalrivio.veflow.bean.info

/***
 * 字幕模版实体
 */
class SubtitleTemplateInfo {
    /** 资源类型 */
    var type: String? = null
    /** 资源版本 */
    var ver = 0
    /** 资源名称 */
    var name: String? = null
    /** 宽度 背景，用于显示的画布显示*/
    var width = 0
    /** 高度 背景，用于显示的画布显示*/
    var height = 0
    /** 时长 整个资源的显示时长 */
    var duration = 0f
    /** 中心点X */
    var centerX = 0f
    /** 中心点Y */
    var centerY = 0f
    /** 本地路径  */
    var localPath: String? = null
    /** 背景（相对整个画布的展示）*/
    var background: SubBackground? = null
    /** 文字说明 */
    var text: Array<SubText>? = null
}
