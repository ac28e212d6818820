/*
 * Loads a template's TemplateInfo and holds its list of ReplaceMedia slots. setLocalPath reads a
 * directory directly, or on the thread pool may first unzip an archive into the download folder,
 * then reports through OnTemplateListener. setMediaList rebuilds the slot list from the template
 * and gives user media to the unlocked slots in order. getAllMediaList returns the live list,
 * which RestoreModel keeps and reads.
 */
package com.lannovo.uisdk.ui.template.helper;

import android.text.TextUtils;

import com.lannovo.uisdk.bean.template.ReplaceMedia;
import com.lannovo.uisdk.bean.template.TemplateInfo;
import com.lannovo.uisdk.util.PathUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.models.PEImageObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 描述：管理模板数据
 * <p>
 */
public class TemplateData {
    private static final String TAG = "TemplateManager";
    private TemplateInfo mTemplateInfo;
    /**
     * Live slot list; RestoreModel holds this same object.
     */
    private final ArrayList<ReplaceMedia> mReplaceList = new ArrayList<>();

    public boolean setLocalPath(String localPath) {
        // Cleared first so slots from an earlier template don't remain; on a failed read
        // mTemplateInfo becomes null.
        mReplaceList.clear();
        mTemplateInfo = new TemplateInfo();
        if (!mTemplateInfo.readInfo(localPath)) {
            mTemplateInfo = null;
        }
        return mTemplateInfo != null;
    }

    public void setLocalPath(final String path, final OnTemplateListener listener) {
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            @Override
            public void onBackground() {

                if (!TextUtils.isEmpty(path)) {
                    String localPath = path;
                    // Any non-directory path is treated as an archive; the target folder is named
                    // by path.hashCode(), so the same path reuses an earlier extraction.
                    if (!new File(localPath).isDirectory()) {
                        /*先解压到目标目录*/
                        localPath = PathUtils.getFilePath(PathUtils.getDownTemplate(), String.valueOf(path.hashCode()));
                        if (FileUtils.isExist(localPath)) {
                            // Without config.json at the top, the first subdirectory is used; with
                            // no subdirectory localPath becomes null and no template is read.
                            if (!FileUtils.isExist(new File(localPath, "config.json"))) {
                                File[] files = new File(localPath).listFiles();
                                if (files != null && files.length > 0) {
                                    //取第一个子目录，没有则无效
                                    String dir = null;
                                    for (File c : files) {
                                        if (c.isDirectory()) {
                                            dir = PathUtils.getFilePath(c);
                                            break;
                                        }
                                    }
                                    localPath = dir;
                                } else {
                                    // An existing but empty extraction folder ends the background
                                    // step with no template read.
                                    return;
                                }
                            }
                        } else {
                            try {
                                // The folder returned by unzip is read next; an IOException leaves
                                // it null so nothing is read.
                                localPath = FileUtils.unzip(path, localPath);
                            } catch (IOException e) {
                                e.printStackTrace();
                                localPath = null;
                            }
                        }

                    }
                    /*解压完成*/
                    if (!TextUtils.isEmpty(localPath)) {
                        mReplaceList.clear();
                        mTemplateInfo = new TemplateInfo();
                        if (!mTemplateInfo.readInfo(localPath)) {
                            mTemplateInfo = null;
                        }
                    }
                }
            }

            @Override
            public void onEnd() {
                super.onEnd();
                if (listener != null) {
                    // Success means mTemplateInfo is non-null after the background step.
                    listener.onFinish(mTemplateInfo != null);
                }
            }
        });
    }

    public interface OnTemplateListener {
        void onFinish(boolean succeed);
    }

    /**
     * 根据模板配置文件信息，设置资源文件
     */
    public void setMediaList(List<PEImageObject> list) {
        if (mTemplateInfo == null) {
            return;
        }
        mReplaceList.clear();
        // Starts from the full slot list, locked ones included, so a new call discards earlier
        // assignments.
        mReplaceList.addAll(mTemplateInfo.getReplace(true));
        if (list == null) {
            return;
        }
        int pos = 0;
        for (int i = 0; i < mReplaceList.size(); i++) {
            // Stops when user media run out; with slots [locked, open, open] and list [a], only
            // the second slot gets a.
            if (pos >= list.size()) {
                return;
            }
            ReplaceMedia media = mReplaceList.get(i);
            if (!media.isLocking()) {
                media.setMediaObject(list.get(pos));
                pos++;
            }
        }
    }

    /**
     * 获取分割好的模板数据
     *
     * @return
     */
    public TemplateInfo getTemplateInfo() {
        return mTemplateInfo;
    }

    /**
     * 获取模板的所有数据
     *
     * @return
     */
    public ArrayList<ReplaceMedia> getAllMediaList() {
        return mReplaceList;
    }


    /**
     * 获取所有非锁定数据，用于排列和替换.
     *
     * @return
     */
    public ArrayList<ReplaceMedia> getReplaceMediaList() {
        if (mTemplateInfo == null) {
            return null;
        }
        return mTemplateInfo.getReplace(false);
    }

}
