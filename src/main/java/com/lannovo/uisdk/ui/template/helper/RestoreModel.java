/*
 * Builds a VirtualIImageInfo from a TemplateData's template and its replacement slots. process
 * copies and sorts the slots, adds one subtitle entry per template word item, then replace() puts
 * user media into the background scene and into picture-in-picture slots. When it does, it copies
 * display properties from each template original (alpha, angle, flip, mask, blend, chroma key,
 * blur, clip or show rect). For picture-in-picture slots it also re-runs face detection to refresh
 * beauty face points. The public replaceScene and replaceCollage overloads do the property
 * transfer again later without face detection. initData must run first, because replace and
 * getClipRectF read mPEScene and mAspectRatio.
 */
package com.lannovo.uisdk.ui.template.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;

import com.alibaba.android.mnnkit.entity.FaceDetectionReport;
import com.lannovo.bean.template.ReplaceType;
import com.lannovo.uisdk.bean.FilterInfo;
import com.lannovo.uisdk.bean.image.VirtualIImageInfo;
import com.lannovo.uisdk.bean.model.CollageInfo;
import com.lannovo.uisdk.bean.model.ImageOb;
import com.lannovo.uisdk.bean.model.WordInfoExt;
import com.lannovo.uisdk.bean.template.ReplaceMedia;
import com.lannovo.uisdk.bean.template.TemplateInfo;
import com.lannovo.uisdk.beauty.analyzer.MNNKitFaceManager;
import com.lannovo.uisdk.beauty.bean.BeautyFaceInfo;
import com.lannovo.uisdk.util.helper.BitmapUtil;
import com.lannovo.uisdk.util.helper.FilterUtil;
import com.lannovo.uisdk.util.helper.PEHelper;
import com.lannovo.uisdk.util.helper.ResultHelper;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.PEImageObject;
import com.alvaza.models.PEScene;
import com.alvaza.models.VisualFilterConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <p>
 * 描述：制作VirtualIImageInfo
 * <p>
 */
public class RestoreModel {
    private static final String TAG = "RestoreModel";
    /**
     * Copies of every non-null slot, sorted by timeline start with watermarks last; process
     * appends to it and nothing here clears it.
     */
    private final ArrayList<ReplaceMedia> mMediaList = new ArrayList<>();
    /**
     * One entry per template subtitle, sorted by start time.
     */
    private final ArrayList<ReplaceMedia> mSubList = new ArrayList<>();
    /**
     * Starts as the template scene from initData; the private replaceScene with a Context swaps in
     * a new PEScene, while the overload without one edits this scene in place.
     */
    private PEScene mPEScene;//变换的Scene
    /**
     * Monitor on which resetFacePoint waits for its pool worker to finish detection.
     */
    private Object mLock = new Object();
    /**
     * 配置文件
     */
    private TemplateInfo info;
    /**
     * 原始模板数据
     */
    private ArrayList<ReplaceMedia> mReplaceList;

    /**
     * Template width divided by height, set in initData; a 1080x1920 template gives 0.5625.
     */
    private float mAspectRatio;

    public float getAspectRatio() {
        return mAspectRatio;
    }

    /**
     * 背景图片数据
     */
    public ArrayList<ReplaceMedia> getMediaList() {
        return mMediaList;
    }

    public ArrayList<ReplaceMedia> getSubList() {
        return mSubList;
    }

    /**
     * Keeps the list object that getAllMediaList returns, so later setMediaList calls on the same
     * TemplateData are seen here.
     */
    public RestoreModel(TemplateData mTemplateManager) {
        info = mTemplateManager.getTemplateInfo();
        mReplaceList = mTemplateManager.getAllMediaList();
    }

    /**
     * 需要在异步线程中执行
     *
     * @param context
     * @return
     */
    public VirtualIImageInfo process(Context context) {
        // Must come first: replace and getClipRectF depend on mPEScene and mAspectRatio set here.
        initData(info);
        for (ReplaceMedia media : mReplaceList) {
            if (media == null) {
                continue;
            }
            // Cover points to the chosen media, so the copy added next carries the user's path.
            if (media.getMediaObject() != null) {
                media.setCover(media.getMediaObject().getMediaPath());
            }
            mMediaList.add(media.copy());
        }
        /*按时间线起点从小到大排序，水印排在最后*/
        Collections.sort(mMediaList, (o1, o2) -> {
            if (o1 == null || o2 == null) {
                return 0;
            }
            // A watermark on the left always sorts after, one on the right before; starts 500 and
            // 0 plus a watermark sort as 0, 500, watermark.
            if (o1.getMediaType() == ReplaceType.TypeWater) {
                return 1;
            }
            if (o2.getMediaType() == ReplaceType.TypeWater) {
                return -1;
            }
            // Int difference of starts: 3000 minus 1000 gives 2000, so o1 goes after o2.
            int diff = o1.getTimeLineStart() - o2.getTimeLineStart();
            return diff;
        });

        /*替换字幕*/
        List<WordInfoExt> wordInfoExts = info.getShortInfoImp().getWordInfoExts();
        // Without template subtitles mSubList stays empty.
        if (wordInfoExts != null && wordInfoExts.size() > 0) {
            int position = 0;
            for (WordInfoExt ext : wordInfoExts) {
                ReplaceMedia replaceMedia = new ReplaceMedia(ReplaceType.TypeWord);
                replaceMedia.setWordInfoExt(ext);
                replaceMedia.setTimeLineStart(ext.getStart());
                replaceMedia.setDuration(ext.getDuration());

                // Positions follow the template's word order from 0, assigned before the sort
                // below.
                replaceMedia.setPosition(position++);
                // Each subtitle's cover is the first picture-in-picture image, or null when there
                // is none.
                PEImageObject imageObject = getIndexScene();
                String path = imageObject != null ? imageObject.getMediaPath() : null;
                replaceMedia.setCover(path);
                mSubList.add(replaceMedia);
            }
        }

        Collections.sort(mSubList, (o1, o2) -> {
            if (o1 == null || o2 == null) {
                return 0;
            }
            int diff = o1.getTimeLineStart() - o2.getTimeLineStart();
            return diff;
        });

        // Works on mReplaceList, the originals, not the sorted copies in mMediaList.
        replace(context);
        VirtualIImageInfo workInfo = new VirtualIImageInfo();
        // Passes the scene image as it stands after replace, so a replaced background is used.
        info.getShortInfoImp().toInfo(workInfo, mPEScene != null ? mPEScene.getPEImageObject() : null,
                info.getBGColor());
        workInfo.setProportionMode(1, mAspectRatio);
        workInfo.setOriginalProportion(mAspectRatio);

        return workInfo;
    }

    private void initData(TemplateInfo info) {
        // 1f forces float division; 720/1280 gives 0.5625 instead of integer 0.
        mAspectRatio = 1f * info.getWidth() / info.getHeight();
        mPEScene = info.getShortInfoImp().getPEScene();
    }

    private void replace(Context context) {
        List<CollageInfo> pipList = info.getShortInfoImp().getPipList();
        // The analyzer is created once before the loop and released after it, so every
        // resetFacePoint inference in between can use it.
        MNNKitFaceManager.getInstance().createFaceAnalyzer(context);
        for (ReplaceMedia media : mReplaceList) {
            // Locked slots and slots without user media keep the template content.
            if (media.getMediaObject() == null || media.isLocking()) {
                continue;
            }
            int pos = media.getPosition();
            // Background slots are cropped only when the template has no frames; with frames the
            // show rect is fitted instead.
            if (media.getMediaType() == ReplaceType.TypeBG) {
                //有蒙板时，不裁剪，原始显示
                replaceScene(context, media.getMediaObject(), pos,
                        info.getShortInfoImp().getFrameList().size() == 0);
            } else if (media.getMediaType() == ReplaceType.TypePip) {
                // A position outside the picture-in-picture list is skipped without error.
                if (pos >= 0 && pos < pipList.size()) {
                    replaceCollage(context, media.getMediaObject(), pipList.get(pos));
                }
            }
        }
        MNNKitFaceManager.getInstance().release();
    }

    /**
     * 主背景图片替换
     *
     * @param media    指定对象
     * @param pos      替换位置
     * @param isRectF，有蒙板时，为false
     */
    private void replaceScene(Context context, PEImageObject media, int pos, boolean isRectF) {
        // pos is only checked for being negative; it does not select anything here.
        if (media == null || pos < 0) {
            return;
        }
        PEImageObject p = mPEScene.getPEImageObject();
        replaceMedia(media, p, isRectF);

        if (media != null && p != null) {
            List<VisualFilterConfig> filterList = p.getFilterList();
            try {
                // Carries the template image's filters onto the new media; an
                // InvalidArgumentException is printed and replacement continues.
                media.changeFilterList(filterList);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
        //创建一个Scene
        PEScene p1 = mPEScene;
        // The new scene keeps a copy of the old background image, or its color when there is no
        // image.
        PEScene scene = new PEScene();
        PEImageObject background = p1.getBackground();
        int backgroundColor = p1.getBackgroundColor();
        if (background != null) {
            scene.setBackground(background.copy());
        } else {
            scene.setBackground(backgroundColor);
        }
        scene.setPEImage(media.copy());
        // From here on mPEScene no longer refers to the template's scene.
        mPEScene = scene;
    }

    /**
     * Runs only when the ImageOb has beauty settings: detects faces on a bitmap of the new image
     * while this thread waits, then copies base parameters of the first detected face into the
     * first stored face.
     */
    private void resetFacePoint(Context context, ImageOb imageOb, String path) {
        /*美颜参数里边 有点 faceInfo ，点位信息 需要 重新更新。*/
        FilterInfo filter = imageOb.getBeauty();
        if (filter != null && filter.getBeauty() != null) {
            /*先要识别人脸*/
            final ArrayList<BeautyFaceInfo> faceList = new ArrayList<>();
            // One-element array so the lambda can set the flag; it is read and written only under
            // mLock.
            final boolean[] done = new boolean[1];
            try {
                PEImageObject obj = new PEImageObject(context, path);
                final Bitmap bitmap = BitmapUtil.getBitmap(context, obj, 640);
                // Detection runs on the pool while this thread blocks on mLock until the worker
                // marks itself done, even if inference throws.
                ThreadPoolUtils.executeEx(() -> {
                    try {
                    MNNKitFaceManager manager = MNNKitFaceManager.getInstance();
                    FaceDetectionReport[] reports = manager.inference(bitmap);
                    if (reports != null && reports.length > 0) {
                        for (FaceDetectionReport report : reports) {
                            boolean isRepeat = false;
                            // Skips faces whose ID is already listed; setting j to the size ends
                            // the loop.
                            for (int j = 0; j < faceList.size(); j++) {
                                if (faceList.get(j).getFaceId() == report.faceID) {
                                    isRepeat = true;
                                    j = faceList.size();
                                }
                            }
                            if (!isRepeat) {
                                PointF[] points = manager.getPointFList(report, bitmap.getWidth(), bitmap.getHeight());
                                if (points != null) {
                                    // Face rect scaled to fractions of the bitmap; left 160 on a
                                    // 640-wide bitmap becomes 0.25.
                                    RectF rect = new RectF(report.rect.left * 1F / bitmap.getWidth(),
                                            report.rect.top * 1F / bitmap.getHeight(),
                                            report.rect.right * 1F / bitmap.getWidth(),
                                            report.rect.bottom * 1F / bitmap.getHeight());
                                    float proportion = bitmap.getWidth() * 1f / bitmap.getHeight();
                                    faceList.add(new BeautyFaceInfo(report.faceID, proportion,
                                            rect, points));
                                }
                            }
                        }
                    }
                    } finally {
                        synchronized (mLock) {
                            done[0] = true;
                            mLock.notifyAll();
                        }
                    }
                });
                synchronized (mLock) {
                    try {
                        // The loop handles a worker that finishes before wait starts (done already
                        // true) and wakeups without the flag set.
                        while (!done[0]) {
                            mLock.wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Recycled only after the worker has signalled done, so inference no longer reads
                // it.
                bitmap.recycle();
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
            /*已经识别了人脸，寻找原始的点位信息*/
            if (faceList.size() > 0) {
                List<BeautyFaceInfo> beautyInfoFaceList = filter.getBeauty().getFaceList();
                if (beautyInfoFaceList != null && beautyInfoFaceList.size() > 0) {
                    List<BeautyFaceInfo> oldList = beautyInfoFaceList;
                    oldList.get(0).restoreBaseParam(faceList.get(0));
                }
            }
        }
    }

    /**
     * 辅轨替换
     *
     * @param media    指定对象
     * @param collage  目标画中画
     */
    private void replaceCollage(Context context, PEImageObject media, CollageInfo collage) {
        if (media == null || collage == null) {
            return;
        }
        PEImageObject p = collage.getImageObject();
        // Picture-in-picture media is always cropped to the template's clip or show ratio.
        replaceMedia(media, p, true);
        ImageOb item = PEHelper.initImageOb(media);
        // Face points are refreshed from the user's file before the ImageOb is attached below.
        resetFacePoint(context, item, media.getMediaPath());

        PEImageObject object = media.copy();
        object.setTag(item.copy());
        // Filters are applied to the copy that goes into the slot, after the tag is set.
        FilterUtil.applyFilter(object);
        collage.setMedia(object);
    }

    /**
     * 媒体替换属性
     *
     * @param media   源
     * @param show    目标
     * @param isClipF 是否裁剪
     */
    private void replaceMedia(PEImageObject media, PEImageObject show, boolean isClipF) {
        // Either null makes this a no-op, leaving media unchanged.
        if (media == null || show == null) {
            return;
        }
        media.setAlpha(show.getAlpha());
        media.setShowAngle(show.getShowAngle());
        media.setFlipType(show.getFlipType());
        media.setMaskObject(show.getMaskObject());
        media.setBlendParameters(show.getBlendParameters());
        media.setChromaKey(show.getChromaKey());
        media.setBlendEnabled(show.isBlendEnabled());
        media.setBlurConfig(show.getBlurConfig());
        // Crop branch: compute a centered clip matching the template's ratio and copy the show
        // rect as is.
        if (isClipF) {
            media.setClipRectF(getClipRectF(media.getWidth(), media.getHeight(),
                    show.getClipRectF(), show.getShowRectF()));
            media.setShowRectF(new RectF(show.getShowRectF()));
        } else {
            // Fit branch uses a 1080-wide export size with the template ratio; a 1080x1920
            // template gives ratio 0.5625 and exportHeight 1920.
            float proportion = media.getWidth() * 1f / media.getHeight();
            int exportWidth = 1080;
            int exportHeight = (int) (exportWidth / (info.getWidth() * 1f / info.getHeight()));
            RectF rectF = ResultHelper.fixMainTrackShowRectF(show.getShowRectF(), proportion,
                    exportWidth, exportHeight);
            media.setShowRectF(rectF);
        }

        // The template's ImageOb tag, if any, is copied to the media.
        ImageOb tag = (ImageOb) show.getTag();
        if (tag != null) {
            media.setTag(tag.copy());
        }
    }

    /**
     * 创建裁剪数据
     *
     * @param width    宽
     * @param height   高
     * @param clipRect 原始裁剪
     * @param show     目标showRectF
     */
    private RectF getClipRectF(int width, int height, RectF clipRect, RectF show) {
        // Returns a centered crop in pixel coordinates of the media, using the template clip ratio
        // if present, else the ratio of mAspectRatio times the show rect's width/height.
        RectF clip;
        float widthF = 1f * width / height;
        if (clipRect != null && !clipRect.isEmpty()) {
            float clipProportion = clipRect.width() / clipRect.height();
            float deviation;
            // Clip wider than the image: keep full width, trim top and bottom equally.
            if (clipProportion > widthF) {
                //clip高需要偏移
                float heightW = width / clipProportion;
                deviation = (height - heightW) / 2;
                // Example: 3000x4000 image (widthF 0.75), 1:1 clip gives heightW 3000, deviation
                // 500, rect (0,500,3000,3500).
                clip = new RectF(0, deviation, width, heightW + deviation);
            } else {
                //clip宽需要偏移
                float widthW = clipProportion * height;
                // Example: 4000x3000 image (widthF about 1.333), 1:1 clip gives widthW 3000,
                // deviation 500, rect (500,0,3500,3000).
                deviation = (width - widthW) / 2;
                clip = new RectF(deviation, 0, widthW + deviation, height);
            }
        } else {
            float proportion = mAspectRatio;
            if (show != null && !show.isEmpty()) {
                // For a 0.5625 template and a show rect with width equal to height, proportion
                // stays 0.5625.
                proportion *= show.width() / show.height();
            }
            if (proportion > 0) {
                float deviation;
                if (proportion > widthF) {
                    // Equals half of (image height minus width/proportion); 3000x4000 image with
                    // proportion 1 gives 3000*0.25/1.5 = 500.
                    deviation = width * (proportion - widthF) / (proportion * widthF * 2);
                    clip = new RectF(0, deviation, width, height - deviation);
                } else {
                    // Equals half of (image width minus height*proportion); 4000x3000 with 0.5625
                    // gives 1156.25, leaving 1687.5 wide.
                    deviation = height * (widthF - proportion) / 2;
                    clip = new RectF(deviation, 0, width - deviation, height);
                }
            } else {
                // A non-positive proportion gives an empty rect.
                clip = new RectF();
            }
        }
        return clip;
    }

    /**
     * First picture-in-picture image or null, used as the subtitle cover.
     */
    public PEImageObject getIndexScene() {
        if (info.getShortInfoImp().getPipList().size() > 0) {
            return info.getShortInfoImp().getPipList().get(0).getImageObject();
        }
        return null;
    }


    public void replaceScene(PEImageObject media, int pos) {
        // Same crop rule as replace: crop only when the template has no frames.
        replaceScene(media, pos, info.getShortInfoImp().getFrameList().size() == 0);
    }

    /**
     * 主背景图片替换
     *
     * @param media 指定对象
     * @param pos   替换位置
     */
    private void replaceScene(PEImageObject media, int pos, boolean isClipF) {
        if (media == null || pos < 0) {
            return;
        }
        PEImageObject p = mPEScene.getPEImageObject();
        replaceMedia(media, p, isClipF);

        PEImageObject copy = media.copy();
        if (p.getTag() != null) {
            copy.setTag(((ImageOb) p.getTag()).copy());
        }
        mPEScene.setPEImage(copy);

    }

    /**
     * 辅轨替换原始数据更新
     *
     * @param media   指定对象
     * @param collage CollageInfo
     */
    public void replaceCollage(PEImageObject media, CollageInfo collage) {
        // Always fits the show rect (no crop), runs no face detection and applies no filters; the
        // slot gets a copy tagged with the template's ImageOb.
        if (media == null || collage == null) {
            return;
        }
        PEImageObject p = collage.getImageObject();
        replaceMedia(media, p, false);

        PEImageObject obj = media.copy();
        if (p.getTag() != null) {
            obj.setTag(((ImageOb) p.getTag()).copy());
        }
        collage.setMedia(obj);
    }
}
