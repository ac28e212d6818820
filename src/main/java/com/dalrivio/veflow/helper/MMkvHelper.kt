/*
 * Stores small pieces of UI and draft state in the default MMKV store under three keys: whether
 * the example is shown, the id of the draft being edited, and a saved example Uri.
 */
package com.dalrivio.veflow.helper

import android.net.Uri

import com.tencent.mmkv.MMKV

object MMkvHelper {
    private const val editDraftId = "draftId"
    private const val createExample = "createExample"
    private const val uiExample = "uiExample"

    fun setUIExample(show: Boolean) {
        MMKV.defaultMMKV().encode(uiExample, show)
    }

    fun isShowExample(): Boolean {
        // Returns true when the flag has never been stored.
        return MMKV.defaultMMKV().decodeBool(uiExample, true)
    }

    /**
     * The id stays stored until endDraft writes -1, so a draft left without endDraft is still
     * reported by undoneDraft.
     */
    fun startDraft(id: Long) {
        MMKV.defaultMMKV().encode(editDraftId, id)
    }

    fun endDraft() {
        MMKV.defaultMMKV().encode(editDraftId, -1)
    }

    fun undoneDraft(): Long {
        // -1 means that no draft is marked as being edited.
        return MMKV.defaultMMKV().decodeLong(editDraftId, -1)
    }

    /**
     * 设置示例媒体权限
     */
    fun putCreatePermission(uri: Uri) {
        MMKV.defaultMMKV().encode(createExample, uri.toString())
    }

    fun getCreateUri(): Uri? {
        val uri = MMKV.defaultMMKV().decodeString(createExample)
        // Returns null when no Uri was ever stored.
        return if (uri != null) Uri.parse(uri) else null
    }

}
