/*
 * View model for the template browser. Both loads run on a worker thread and post their results,
 * so observers receive the data on the main thread. A failed or null network result is posted as
 * an empty list rather than null.
 */
package com.lannovo.uisdk.data.vm.template;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.lannovo.bean.DataBean;
import com.lannovo.bean.SortBean;
import com.lannovo.net.repository.PENetworkRepository;
import com.lannovo.uisdk.bean.template.TemplateShowInfo;
import com.lannovo.uisdk.util.PathUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Template sorts and the templates of one sort from the template server; a failed call posts an
 * empty list.
 */
public class TemplateActivityVM extends AndroidViewModel {
    private final MutableLiveData<List<SortBean>> mSortData = new MutableLiveData<>();
    private final MutableLiveData<List<TemplateShowInfo>> mData = new MutableLiveData<>();

    public TemplateActivityVM(@NonNull Application application) {
        super(application);
        // Path setup runs once here, before any load can run.
        PathUtils.initialize(application);
    }

    public MutableLiveData<List<SortBean>> getSortData() {
        return mSortData;
    }

    public MutableLiveData<List<TemplateShowInfo>> getData() {
        return mData;
    }

    public void loadSort() {
        // Each call starts a new background task. If calls overlap, each task posts its own
        // result, and observers end up with whichever result was posted last.
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            @Override
            public void onBackground() {
                List<SortBean> list = PENetworkRepository.getSort();
                // Substituting an empty list means observers of the sorts never receive null.
                mSortData.postValue(list == null ? new ArrayList<>() : list);
            }
        });
    }

    public void loadData(SortBean sort) {
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            @Override
            public void onBackground() {
                // sort must be non-null, because its id is read on the worker thread.
                List<DataBean> list = PENetworkRepository.getData(sort.getId());
                List<TemplateShowInfo> data = new ArrayList<>();
                if (list != null) {
                    for (DataBean bean : list) {
                        // Each server entry is wrapped one to one, so the list posted keeps the
                        // server's order.
                        data.add(new TemplateShowInfo(bean));
                    }
                }
                mData.postValue(data);
            }
        });
    }
}
