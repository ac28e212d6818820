package com.dalrivio.veflow.bean.info

/**
 * 撤销信息
 *
 */
sealed class UndoInfo(var name: String)
