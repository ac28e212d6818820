/*
 * Loads and deletes local drafts through SdkEntry on the IO dispatcher, posting the fetched list
 * to liveData; the selected draft is posted to currentDraft.
 */
package com.lannovo.demo.ui.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.lannovo.api.IVirtualImageInfo
import com.lannovo.api.SdkEntry
import com.dalrivio.veflow.db.entity.Draft

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LocalDraftViewModel(application: Application) : AndroidViewModel(application) {
    var liveData = MutableLiveData<List<IVirtualImageInfo>>()
    var currentDraft = MutableLiveData<IVirtualImageInfo>()

    fun load() {
        viewModelScope.launch(Dispatchers.IO) {
            // postValue is used because this runs off the main thread.
            liveData.postValue(SdkEntry.getDraftList(getApplication()))
        }
    }

    fun setCurrent(info: IVirtualImageInfo?) {
        currentDraft.postValue(info)
    }

    fun deleteDraft(info: IVirtualImageInfo) {
        viewModelScope.launch(Dispatchers.IO) {
            SdkEntry.deleteDraft(getApplication(), info)
            // After deleting, the list is fetched again so observers see it without the removed
            // draft.
            liveData.postValue(SdkEntry.getDraftList(getApplication()))
        }
    }

    fun updateDraft(info: Draft){

    }

}
