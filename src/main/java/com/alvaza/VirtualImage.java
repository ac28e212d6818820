/*
 * Assembles an image-based editing session and renders it in one of three ways: a live preview in
 * a VirtualImageView, a snapshot into a caller's Bitmap, or an export that writes one still frame
 * to a file or URI. Callers first register content: scenes, picture-in-picture objects, captions,
 * dewatermark regions, effects, watermarks and background media. All three paths go through the
 * same assembly: collect the scene visuals, prepend background media, rebuild the AE fragment
 * timelines and their custom draw, then lay everything out with a TimelineBuilder. Lists such as
 * visuals, aeFragments and the effect lists, along with customDraw and outputSize, are shared and
 * rebuilt on each pass, so content setters must run before build, getSnapshot or export. clearAll
 * releases every held object and returns the instance to its starting state; once built for
 * playback, the instance refuses to export.
 */
package com.alvaza;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;

import com.alvaza.base.auth.AlvaZaAuth;
import com.alvaza.base.lib.utils.BitmapUtils;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.exception.SnapshotOnMainThreadException;
import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Paint;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.PreviewSurface;
import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.BlendVisualM;
import com.alvaza.internal.editor.modal.CustomDrawM;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.internal.editor.modal.T;
import com.alvaza.listener.ExportListener;
import com.alvaza.listener.ExtraDrawFrameListener;
import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.BlendEffectObject;
import com.alvaza.models.DewatermarkObject;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.EffectType;
import com.alvaza.models.ImageConfig;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.PEImageObject;
import com.alvaza.models.PEScene;
import com.alvaza.models.PermutationMode;
import com.alvaza.models.Scene;
import com.alvaza.models.Trailer;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.Watermark;
import com.alvaza.models.WatermarkBuilder;
import com.alvaza.models.WatermarkEx;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.caption.CaptionObject;
import com.alvaza.utils.Log;
import com.alvaza.utils.MiscUtils;
import com.alvaza.utils.UriUtils;
import com.alvaza.utils.internal.MediaUtils;
import com.alvaza.utils.internal.MosaicBuilder;
import com.alvaza.utils.internal.VisualBuilder;
import com.alvaza.utils.internal.TimelineBuilder;
import com.alvaza.utils.internal.AEFragmentTimelineBuilder;
import com.alvaza.utils.internal.MediaController;
import com.alvaza.utils.internal.ParamConverter;
import com.alvaza.utils.internal.EditorHelper;
import com.alvaza.utils.internal.ObjectPositioner;
import com.alvaza.utils.internal.TrackState;
import com.alvaza.utils.internal.SceneUpdater;
import com.alvaza.utils.internal.bridge.ImageBridge;
import com.alvaza.utils.internal.ViewBackgrounds;
import com.alvaza.utils.internal.ImageObjectFactory;
import com.alvaza.utils.internal.CanvasDrawer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 以图片为主要素材源的非编命令管理类 <br>
 * 1. 支持自定义动画 <br>
 * 
 */
public final class VirtualImage extends BaseVirtual<ImageBridge> {
	/**
	 * Code passed to ExportListener.onExportEnd when the background snapshot or file write fails;
	 * it is a public non-final static, so its value can be changed from outside.
	 */
	public static int RESULT_ERROR = -1;
	/**
	 * Models released and emptied by clearAll; collectVisuals also empties it at the start of
	 * every rebuild.
	 */
	private List<M> modalList = new ArrayList<M>();
	/**
	 * Last previewOnly flag given to collectVisuals: false from buildView, the negation of
	 * dualImageMode from configureEditor. clearAll unbinds the scenes' media only while this is
	 * false.
	 */
	private boolean previewOnly = false;
	/**
	 * Handed to VisualBuilder; prepareExport sets it to true, and configureEditor clears it in
	 * dual image mode when MediaUtils.isSameSize matches.
	 */
	private boolean needsRebuild = true;
	/**
	 * Output width over height, -1 until prepareExport computes it and again after clearAll; also
	 * handed to every VisualBuilder.
	 */
	private float aspectRatio = -1.0F;
	/**
	 * Always 0 here; it is only passed through to VisualBuilder.
	 */
	private int previewFlags = 0;
	/**
	 * Set true at the end of buildView and false only by clearAll; export throws while it is true,
	 * so one instance cannot serve both preview and export.
	 */
	private boolean playbackInUse;
	/**
	 * Preview visuals from buildView; the same list instance is given to the SceneUpdater, so
	 * later scene edits act on it.
	 */
	private List<VisualM> visualList;
	/**
	 * TimelineBuilder bound to the preview view, kept so refreshOverlays can push new filter
	 * configs without a rebuild; null until build runs.
	 */
	private TimelineBuilder overlayHelper;
	/**
	 * Text overlays from collectTransitions for the preview; configureEditor uses its own local
	 * list of the same name instead. clearAll releases them.
	 */
	private List<T> auxiliaryList = new ArrayList<T>();
	/**
	 * Handed with the fragment audio to the timeline builder's setAudios; released and cleared in
	 * clearAll.
	 */
	private List<AudioObject> musicAudios = new ArrayList<AudioObject>();
	/**
	 * Filled from AE fragment audio by addCustomDraw and also handed to VisualBuilder.
	 * addAEFragments removes the previous fragments' audio before replacing them.
	 */
	private List<AudioObject> fragmentAudioObjects = new ArrayList<>();
	/**
	 * clearAll detaches each Music's audio object before emptying the list.
	 */
	private List<Music> musicList = new ArrayList<Music>();

	/**
	 * Draw model that renders every AE fragment over one combined span. addCustomDraw creates it
	 * only when fragments exist; otherwise it stays null, and end media is placed using the
	 * timeline duration alone.
	 */
	private CustomDrawM customDraw;
	// What the timeline builder makes for the MV: its music and its effect layers; the view's layout.
	private final List<M> pendingEffects = new ArrayList<>();
	/**
	 * Passed together with pendingEffects to both helper.configure and overlayHelper.setTracks, so
	 * the rebuilt timeline and the live overlay tracks use the same list instances.
	 */
	private final List<VisualM> overlayEffects = new ArrayList<>();
	/**
	 * Forwarded as the last argument of helper.configure; this class never assigns it, so it stays
	 * 0.
	 */
	private int effectMethods;
	/**
	 * The same instance goes to the ImageBridge built in the constructor and to
	 * collectSubtitleSEOs, so both work on one TrackState.
	 */
	private TrackState trackState;

	/**
	 * Rebuilds fragment timelines in addCustomDraw; setIsZishuo, refresh and stop forward their
	 * calls to it.
	 */
	private AEFragmentTimelineBuilder aeTimelineBuilder = new AEFragmentTimelineBuilder();

	/**
	 * The bridge must exist before both MediaControllers, since each takes it as argument.
	 * effectManager holds picture-in-picture objects, and previewController holds the WatermarkEx
	 * visual.
	 */
	public VirtualImage() {
		enableTitlingAndSpEffectOuter = true;
		currentMvId = 0;
		mvMusicRemoved = false;
		trackState = new TrackState();
		extVirtual = new ImageBridge(this, trackState);
		effectManager = new MediaController(extVirtual);
		previewController = new MediaController(extVirtual);
	}

	/**
	 * 设置图像扩展显示的回调
	 * 
	 * @param listener
	 */
	public void setExtraDrawListener(ExtraDrawFrameListener listener) {
		extVirtual.setExtraDrawListener(listener);
	}

	/**
	 * @return 此 VirtualImage 对象的总时间。
	 */
	public float getDuration() {
		// Derived from the bridge's scene list only; no other timeline content is passed to
		// EditorHelper.
		return EditorHelper.getDuration(extVirtual.getScenes());
	}

	/**
	 * 设置以 PEScene 为单位的场景
	 * 
	 * @param scene
	 *            pe场景
	 */
	public synchronized VirtualImage setPEScene(PEScene scene) {
		// Converts the PE scene to a plain Scene and adds the scene's image object's internal
		// media to it before handing it to the bridge.
		Scene scene1 = scene.getInternal().toScene();
		scene1.addMedia(scene.getPEImageObject().getInternal());
		this.extVirtual.setScene(scene1);
		return this;
	}

	/**
	 * 添加一个画中画对象
	 * 
	 * @param object
	 *            画中画对象
	 */
	public synchronized void addPIPMediaObject(PEImageObject object) {
		// effectManager's visuals are built in buildTimeline and laid out there, so an object
		// added here appears at the next build; updatePIPMediaObject pushes one into a running
		// preview.
		effectManager.addObject(object.getInternal());
	}

	/**
	 * 更新一个画中画对象
	 * 
	 * @param object
	 *            画中画对象
	 */
	public synchronized void updatePIPMediaObject(PEImageObject object) {
		// Defaults to seeking after the change.
		updatePIPMediaObject(object, true);
	}

	public synchronized void updatePIPMediaObject(PEImageObject object,
			boolean autoSeek) {
		// Always uses position 0.
		updatePipObject(object, 0, autoSeek);
	}

	private synchronized void updatePipObject(PEImageObject object,
			int externalLastPosition, boolean autoSeek) {
		// Without a built view there is no preview to patch, so nothing changes, not even
		// effectManager.
		if (object == null || this.view == null) {
			return;
		}
		VisualM visual = effectManager.getVisual(object.getInternal());
		// Only 0 and 1 are accepted as the position; any other value falls back to 0, so 5 becomes
		// 0.
		if (externalLastPosition != 0 && externalLastPosition != 1) {
			externalLastPosition = 0;
		}
		// An object that already has a visual is replaced in place; otherwise a new visual is
		// inserted at layer getInsertAt(2).
		if (visual != null) {
			effectManager.replaceVisual(object.getInternal(), visual, false,
					externalLastPosition, autoSeek);
		} else {
			effectManager.addVisual(object.getInternal(),
					getInsertAt(2), false,
					externalLastPosition, autoSeek);
		}
	}

	/**
	 * 删除一个画中画对象
	 * 
	 * @param object
	 *            画中画对象
	 */
	public synchronized void deletePIPMediaObject(PEImageObject object) {
		// Without a view nothing is removed or released, and the object stays in effectManager.
		if (object == null || this.view == null) {
			return;
		}
		// After removal from the controller, the object's internal object is released as well.
		effectManager.removeObject(object.getInternal());
		object.getInternal().getInternalObj().release();
	}

	/**
	 * The WatermarkEx currently registered as a visual in previewController.
	 */
	private WatermarkEx watermarkEx;

	/**
	 * Replaces the current WatermarkEx: once a view exists, the first visual of previewController
	 * is removed, then a non-null watermark is added at layer getInsertAt(7). Passing null only
	 * removes. Before a view exists, the removal step is skipped.
	 */
	public void setWatermark(WatermarkEx watermarkEx) {
		if (this.view != null && previewController.hasVisuals()) {
			previewController.removeObject((MediaObject) previewController.getVisuals().get(0));
		}
		this.watermarkEx = watermarkEx;
		if (this.watermarkEx != null) {
			previewController.addVisual(watermarkEx,
					getInsertAt(7), false, 0, true);
		}

	}

	/**
	 * Each entry is turned into an image or video visual by addMediaObjects and placed at the
	 * front of visuals.
	 */
	private List<MediaObject> backgroundMedia = new ArrayList<MediaObject>();

	public synchronized void addBackgroundMedia(MediaObject object) {
		backgroundMedia.add(object);
	}

	/**
	 * CaptionLiteObjects are split by isAppliedByMask: mask ones become blend visuals in
	 * collectMaskBlendVisuals, the others become SEOs in collectSubtitleSEOs.
	 */
	private List<CaptionLiteObject> subtitleObjects = new ArrayList<CaptionLiteObject>();
	private List<CaptionLiteObject> maskSubtitleObjects = new ArrayList<>();
	private List<CaptionObject> captionObjects = new ArrayList<CaptionObject>();
	/**
	 * Each DewatermarkObject becomes either a mosaic or blur blend visual or a watermark
	 * AnimationEffects, depending on its type.
	 */
	private List<DewatermarkObject> dewatermarkObjects = new ArrayList<DewatermarkObject>();
	/**
	 * Filled by addMVEffect and handed to helper.configure on each timeline build.
	 */
	private List<BlendEffectObject> blendEffectObjects = new ArrayList<BlendEffectObject>();

	/**
	 * 添加文字/水印/图章/贴纸/涂鸦/方框/舞台对象
	 * 
	 * @param object
	 */
	public void addCaptionLiteObject(CaptionLiteObject object) {
		// The assert only fires when assertions are enabled; otherwise a null object fails with a
		// NullPointerException at getPath.
		assert (object != null);
		// An object with a null or empty path is dropped with a warning and reaches neither list.
		if (!TextUtils.isEmpty(object.getPath())) {
			if (object.isAppliedByMask())
				maskSubtitleObjects.add(object);
			else
				subtitleObjects.add(object);
		} else {
			Log.w("AlvaZa(VirturalImage)", "Add subtitle failed,path not exists.");
		}
	}

	/**
	 * 将字幕对象 API 添加至队列中。
	 * 
	 * @param object
	 */
	public void addCaption(CaptionObject object) {
		// No null or duplicate check: the same object added twice is kept twice.
		captionObjects.add(object);
	}

	/**
	 * 将去水印对象添加至队列中。
	 * 
	 * @param object
	 */
	public void addDewatermark(DewatermarkObject object) {
		dewatermarkObjects.add(object);
	}

	/**
	 * Holds the closing media; created lazily by setEndMedia and appended after the main content
	 * in configureEditor only, not in the preview build.
	 */
	private MediaController endMediaTracker;

	/**
	 * 
	 * 添加一个媒体对象做为结束界面
	 * 
	 * @param object
	 */
	public void setEndMedia(MediaObject object) {
		// A null object is ignored, and any earlier end media stays. A second call releases the
		// existing tracker and reuses it rather than creating a new one.
		if (null != object) {
			if (endMediaTracker == null) {
				endMediaTracker = new MediaController(extVirtual);
			} else {
				endMediaTracker.release();
			}
			endMediaTracker.addObject(object);
		}
	}

	/**
	 * Records an effect by type: it always goes to outEffects and is also indexed under its type
	 * so that clearEffect(EffectType) can find it. A null type is ignored; args are stored as
	 * given.
	 */
	public void addEffect(EffectType type, float fStart, float fEnd,
			Object... args) throws InvalidArgumentException {
		if (type == null) {
			return;
		}
		com.alvaza.models.internal.EffectResource info = new com.alvaza.models.internal.EffectResource(
				null, -1, 0, type, fStart, fEnd, null, 1, args);
		outEffects.add(info);
		List<com.alvaza.models.internal.EffectResource> arrayList;
		// For a known type the existing list is fetched and put back after the append, so repeated
		// calls grow one list per type.
		if (effectsByType.containsKey(type)) {
			arrayList = effectsByType.get(type);
		} else {
			arrayList = new ArrayList<com.alvaza.models.internal.EffectResource>();
		}
		if (arrayList != null) {
			arrayList.add(info);
			effectsByType.put(type, arrayList);
		}
	}

	/**
	 * Ignored for null, and for an info that has filter id -1 and no effect type.
	 */
	public void addEffect(EffectInfo effectInfo) throws InvalidArgumentException {
		if (effectInfo == null)
			return;
		if (effectInfo.getFilterId() == -1 && effectInfo.getEffectType() == null)
			return;
		// Grouped by the info's key so that clearEffect(EffectInfo) can remove every resource
		// added under the same key.
		int key = effectInfo.getKey();
		com.alvaza.models.internal.EffectResource info = new com.alvaza.models.internal.EffectResource(
				effectInfo);
		// Range 1 goes to inEffects, range 0 to outEffects. Other ranges are only indexed by
		// key.
		if (effectInfo.getApplyRange() == 1) {
			inEffects.add(info);
		} else if (effectInfo.getApplyRange() == 0) {
			outEffects.add(info);
		}

		List<com.alvaza.models.internal.EffectResource> arrayList;
		if (effectsByKey.containsKey(key)) {
			arrayList = effectsByKey.get(key);
		} else {
			arrayList = new ArrayList<com.alvaza.models.internal.EffectResource>();
		}
		if (arrayList != null) {
			arrayList.add(info);
			effectsByKey.put(key, arrayList);
		}
	}

	private Watermark watermark;
	private WatermarkBuilder watermarkBuilder;

	/**
	 * 设置水印
	 * 
	 * @param watermark
	 */
	public void setWatermark(Watermark watermark) {
		this.watermark = watermark;
	}

	/**
	 * 设置水印
	 * 
	 * @param watermark
	 */
	public void setWatermark(WatermarkBuilder watermark) {
		this.watermarkBuilder = watermark;
	}

	private Trailer trailer;

	public void setTrailer(Trailer trailer) {
		this.trailer = trailer;
	}

	private Map<EffectType, List<com.alvaza.models.internal.EffectResource>> effectsByType = new HashMap<EffectType, List<com.alvaza.models.internal.EffectResource>>();
	private Map<Integer, List<com.alvaza.models.internal.EffectResource>> effectsByKey = new HashMap<Integer, List<com.alvaza.models.internal.EffectResource>>();

	/**
	 * Removes every resource recorded under the type from both outEffects and inEffects, then
	 * empties the bucket but keeps the key. Built AnimationEffects are not touched, so the change
	 * shows at the next build. An unknown type does nothing.
	 */
	public void clearEffect(EffectType effectType) {
		if (effectsByType.containsKey(effectType)) {
			List<com.alvaza.models.internal.EffectResource> arrayList = effectsByType
					.get(effectType);
			if (arrayList == null) {
				return;
			}
			for (com.alvaza.models.internal.EffectResource info : arrayList) {
				outEffects.remove(info);
			}
			for (com.alvaza.models.internal.EffectResource info : arrayList) {
				inEffects.remove(info);
			}
			arrayList.clear();
		}
	}

	/**
	 * Same as the type variant but matched by key; a null effectInfo fails at getKey.
	 */
	public void clearEffect(EffectInfo effectInfo) {
		int key = effectInfo.getKey();
		if (effectsByKey.containsKey(key)) {
			List<com.alvaza.models.internal.EffectResource> arrayList = effectsByKey
					.get(key);
			if (arrayList == null) {
				return;
			}
			for (com.alvaza.models.internal.EffectResource info : arrayList) {
				outEffects.remove(info);
			}
			for (com.alvaza.models.internal.EffectResource info : arrayList) {
				inEffects.remove(info);
			}
			arrayList.clear();
		}
	}

	/**
	 * Drops both indexes and all four effect lists without releasing any AnimationEffects; callers
	 * that hold built animations release them first, as clearEffects does.
	 */
	private void clearEffectMaps() {
		effectsByType.clear();
		effectsByKey.clear();
		animationsOld.clear();
		outEffects.clear();
		inEffects.clear();
		animationEffects.clear();
	}

	public void clearEffects(VirtualImageView view) {
		clearEffects(view, false);
	}

	/**
	 * 清除所有特效
	 * 
	 * @param refresh
	 *            是否刷新预览
	 */
	public void clearEffects(VirtualImageView view, boolean refresh) {
		// animationsOld and animationEffects hold the built forms of outEffects and inEffects.
		// Each is removed from the view without refresh and then released. With a null view, the
		// lists are cleared without releasing the animations.
		if (view != null && animationsOld.size() > 0) {
			for (AnimationEffects aeAni : animationsOld) {
				view.removeAnimation(aeAni, false);
				aeAni.release();
			}
		}
		if (view != null && animationEffects.size() > 0) {
			for (AnimationEffects aeAni : animationEffects) {
				view.removeAnimation(aeAni, false);
				aeAni.release();
			}
		}
		clearEffectMaps();

		// One refresh at the end instead of one per removal, since each removeAnimation call
		// passes false.
		if (view != null && refresh) {
			view.refresh();
		}
	}

	/**
	 * 设置内置滤镜
	 * 
	 * @param id
	 *            内置滤镜分类id
	 * @return true设置成功.
	 */
	public boolean changeFilter(int id) {
		// Wraps the id in a one-element config list; id 0 turns apply off. Returns false only when
		// applyFilters throws.
		List<VisualFilterConfig> filterConfigList = new ArrayList<>();
		boolean apply = id != 0;
		filterConfigList.add(new VisualFilterConfig(id));
		try {
			applyFilters(filterConfigList, apply);

		} catch (InvalidArgumentException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Always applies, whatever ids the list holds.
	 */
	@Override
	public void changeFilterList(List<VisualFilterConfig> filterConfigs)
			throws InvalidArgumentException {
		applyFilters(filterConfigs, true);
	}

	/**
	 * this.filterConfigs, as left by the base call, is pushed to the bridge, the preview overlay
	 * tracks and the custom draw's filter chain, then applyFilterConfigs runs. Before build,
	 * refreshOverlays and updateCustomDraw do nothing, so the configs take effect when the
	 * timeline is built.
	 */
	@Override
	void applyFilters(List<VisualFilterConfig> filterConfigs, boolean apply)
			throws InvalidArgumentException {
		super.applyFilters(filterConfigs, apply);
		extVirtual.applyFilters(this.filterConfigs);
		refreshOverlays();
		updateCustomDraw();
		applyFilterConfigs();
	}

	/**
	 * 设置内置滤镜
	 * 
	 * @param id
	 *            内置滤镜分类id
	 * @param fMixFactor
	 *            内置滤镜混合级别
	 */
	@Override
	public void changeFilter(int id, float... fMixFactor)
			throws InvalidArgumentException {
		// An InvalidArgumentException from applyFilters is printed here, not rethrown, so callers
		// never see the declared exception.
		VisualFilterConfig config = new VisualFilterConfig(id, fMixFactor);
		List<VisualFilterConfig> filterConfigList = new ArrayList<>();
		filterConfigList.add(config);

		try {
			applyFilters(filterConfigList, config.getId() != 0);
		} catch (InvalidArgumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置自定义调色板
	 * 
	 * @param config
	 * @throws InvalidArgumentException
	 */
	@Override
	public void changeFilter(VisualFilterConfig config)
			throws InvalidArgumentException {
		// A null config fails at getId; an InvalidArgumentException is printed rather than
		// rethrown.
		List<VisualFilterConfig> filterConfigList = new ArrayList<>();
		filterConfigList.add(config);
		try {
			applyFilters(filterConfigList, config.getId() != 0);
		} catch (InvalidArgumentException e) {
			e.printStackTrace();
		}
	}

	@Override
	public List<VisualFilterConfig> getFilterList() {
		// Returns the live list, not a copy; caller changes reach later builds.
		return filterConfigs;
	}

	/**
	 * 移除原音乐
	 * 
	 * @param removeMusic
	 */
	public void removeMVMusic(boolean removeMusic) {
		// Only read when a timeline is configured, so it affects the next build, not a running
		// preview.
		mvMusicRemoved = removeMusic;
	}

	/**
	 * Must run off the main thread. The first call builds sourceEditor, which needs a context and
	 * uses the bitmap's shorter side as the size bound; a 720x1280 bitmap gives 720. Later calls
	 * reuse that editor and ignore context and externalLastPosition. t is in seconds and is
	 * converted to milliseconds.
	 */
	@Override
	public synchronized boolean getSnapshot(Context context, float t,
			Bitmap bmp, boolean accurate, boolean asyncMode,
			int externalLastPosition) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Log.w("AlvaZa(VirturalImage)", "Snapshot on main thread.");

			throw new SnapshotOnMainThreadException(
					"Snapshot on main thread.");
		}
		if (sourceEditor == null) {
			if (context == null) {
				Log.w("AlvaZa(VirturalImage)",
						"Context is null while snapshot`s not built.");
				return false;
			} else {
				try {
					prepareSnapshot(context, asyncMode, externalLastPosition,
							Math.min(bmp.getWidth(), bmp.getHeight()));
				} catch (InvalidStateException e) {
					e.printStackTrace();
					return false;
				}
			}
		}
		return sourceEditor.snapshot(MiscUtils.s2ms(t), bmp, accurate);
	}

	/**
	 * Requires initialization. The size bound is capped at 3840 in every mode, and async mode also
	 * raises it to at least 320: a 200 px bound in async mode gives 320, and 5000 gives 3840.
	 * outputSize holds only this bound as width, with height 0, before configureEditor recomputes
	 * it.
	 */
	private void prepareSnapshot(Context context, boolean isAsync,
								 int externalLastPosition, int maxScreenSize) throws InvalidStateException {
		if (!CoreHelper.isInitialized()) {
			LogUtil.e("AlvaZa  not be initialized.................");
			throw new InvalidStateException(
					"AlvaZa  not be initialized.");
		}
		if (sourceEditor == null) {
			sourceEditor = new EnhanceVideoEditor();
		} else {
			sourceEditor.prepare();
		}
		// Only async mode applies the 320 floor; a sync snapshot of a 100 px bitmap keeps 100.
		if (isAsync) {
			maxScreenSize = Math.max(320, maxScreenSize);
		}
		maxScreenSize = Math.min(3840, maxScreenSize);
		outputSize.set(maxScreenSize, 0);
		buildSnapshot(isAsync, externalLastPosition);
	}

	/**
	 * With AE fragments, the first fragment's width over height becomes the preview aspect ratio,
	 * so 1080x1920 gives 0.5625; without fragments the previous value stays.
	 */
	private void buildSnapshot(boolean isAsync, int externalLastPosition) {
		for (com.alvaza.models.internal.AEFragmentTimeLine ae : this.aeFragments) {
			previewAspectRatio = ae.getFragmentInfo().getWidth()
					/ (ae.getFragmentInfo().getHeight() + 0.0f);
			break;
		}
		configureEditor(sourceEditor, previewAspectRatio, false, false,
				false, isAsync);
		// Any scene in COMBINATION_MODE forces async mode even when the caller asked for sync.
		if (!isAsync) {
			for (Scene scene : extVirtual.getScenes()) {
				if (scene.getPermutationMode() == PermutationMode.COMBINATION_MODE) {
					isAsync = true;
					break;
				}
			}
		}
		// Runs after configureEditor has recomputed outputSize, so the ratio and max size passed
		// here come from the computed size.
		sourceEditor.setExportMode(isAsync);
		sourceEditor.setMaxSize(outputSize.max());
		sourceEditor.configure(true, outputSize.width
				/ (float) outputSize.height, isAsync, false, false,
				externalLastPosition);
	}

	/**
	 * Exports a single still, not a video: startExport renders the timeline at 0.5 s and writes it
	 * to outputPath. Failures are reported through the listener: -10 when not initialized, -401
	 * with the auth result when enablePEBase fails, and -2 when an editor already exists. An
	 * instance built for playback throws instead.
	 */
	public void export(Context context, String outputPath,
					   ImageConfig encoderConfig, ExportListener listener) {
		if (!PECore.isInitialized()) {
			LogUtil.e("PECore not be initialized.................");
			if (listener != null) {
				listener.onExportEnd(-10, 0,
						"AlvaZa not be initialized");
			}
			return;
		}
		if (playbackInUse) {
			throw new IllegalArgumentException(
					"Current object using for playback,Please create new one!");
		}
		// A non-null editor means an export is still running; onEnd destroys it when that export
		// finishes.
		if (this.editor == null) {
			this.editor = new EnhanceVideoEditor();
			this.editor.prepare();
			// Only a result of 0 from enablePEBase lets the export continue; any other value tears
			// down the new editor.
			int result = AlvaZaAuth.enablePEBase();
			if (result == 0) {
				AlvaZaAuth.checkExport();
				prepareExport(context, outputPath, new Size(
						encoderConfig.getWidth(), encoderConfig.getHeight()),
						encoderConfig.getBackgroundColor(), listener);
			} else {
				destroyEditor();
				Log.e("AlvaZa(VirturalImage)", "Export auth failed,result:" + result);
				if (listener != null) {
					listener.onExportEnd(-401, result, "AlvaZa auth faild");
				}
			}
		} else {
			Log.e("AlvaZa(VirturalImage)", "Exporting.");
			if (listener != null) {
				listener.onExportEnd(-2, 0, "Exporting");
			}
		}
	}

	/**
	 * Fixes outputSize to the encoder size and derives the ratio from it, so 1280x720 gives about
	 * 1.7778. Hardware export is chosen only when CoreUtils.hasP() is false.
	 */
	private void prepareExport(final Context context, final String outputPath,
							   Size size, final int backgroundColor, final ExportListener listener) {
		this.outputSize.set(size.getWidth(), size.getHeight());
		this.aspectRatio = outputSize.width / (float) outputSize.height;
		this.needsRebuild = true;
		boolean exportHW = !CoreUtils.hasP();
		configureEditor(this.editor, this.aspectRatio, false, exportHW, true,
				false);

		// A WatermarkBuilder wins over a plain Watermark. It is converted into a Watermark placed
		// either by gravity plus offsets or by an explicit show rectangle, with the builder's
		// start and end times.
		if (null != watermarkBuilder) {

			MediaUtils.bindWatermarkView(watermarkBuilder.getView(),
					watermarkBuilder.getPath());
			Watermark watermark = new Watermark(watermarkBuilder.getPath());
			if (watermarkBuilder.isGravityMode()) {
				watermark.setGravity(watermarkBuilder.getGravity());
				watermark.setXAdj(watermarkBuilder.getXAdj());
				watermark.setYAdj(watermarkBuilder.getYAdj());
			} else {
				watermark.setShowRect(watermarkBuilder.getShowRect());
			}

			watermark.setStartTime(watermarkBuilder.getStartTime());
			watermark.setEndTime(watermarkBuilder.getEndTime());
			applyWatermark(watermark, this.editor);
		} else if (null != watermark) {
			applyWatermark(watermark, this.editor);
		}
		if (null != trailer) {
			applyTrailer(this.editor);
		}

		final String outputFilePath = outputPath;
		// Checked only after the editor is configured; an empty path throws
		// IllegalArgumentException. Missing parent directories are created, and a bare file name
		// has no parent, so nothing is created for it.
		if (TextUtils.isEmpty(outputFilePath)) {
			throw new IllegalArgumentException("Export filepath is null.");
		}
		File dir = new File(outputFilePath).getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		startExport(context, outputFilePath, size, backgroundColor, listener);
	}

	/**
	 * The listener must be non-null here, because onExportStart is called on it directly. The
	 * snapshot and the save run in a ThreadPoolUtils runnable, and progress is reported on a 0 to
	 * 1000 scale: 500 after the snapshot and 800 after saving.
	 */
	private void startExport(final Context context, final String outputPath,
			final Size size, final int backgroundColor,
			final ExportListener listener) {
		listener.onExportStart();
		this.editor.setExportMode(true);
		this.editor.setMaxSize(this.outputSize.max());
		this.editor.configure(true, this.outputSize.width
				/ (float) this.outputSize.height, true, false, false,
				backgroundColor);
		ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
			boolean isSuccess = false;

			@Override
			public void onBackground() {
				Bitmap bitmap = Bitmap.createBitmap(size.getWidth(),
						size.getHeight(), Bitmap.Config.ARGB_8888);
				// The frame at 0.5 s is rendered into an ARGB_8888 bitmap of the encoder size.
				isSuccess = VirtualImage.this.editor.snapshot(
						MiscUtils.s2ms(0.5f), bitmap, false);
				publishProgress(500);
				if (isSuccess) {
					try {
						// A URI output needs a context and goes through the Uri overload. For a
						// file path, the boolean passed is true when the path ends in png ignoring
						// case, so both OUT.PNG and out.png give true.
						if (UriUtils.isUri(outputPath) && context != null) {
							BitmapUtils
									.saveBitmapToFile(
											context,
											bitmap,
											100,
											Uri.parse(outputPath));
						} else {
							BitmapUtils.saveBitmapToFile(bitmap,
									outputPath.toLowerCase().endsWith("png"),
									100, outputPath);
						}
						publishProgress(800);
					} catch (Exception e) {
						// Any save exception turns the result into RESULT_ERROR.
						e.printStackTrace();
						isSuccess = false;
					}
				}
				// Recycled whether the snapshot and the save succeeded or not.
				bitmap.recycle();
			}

			@Override
			public void onprogressUpdate(int values) {
				super.onprogressUpdate(values);
				listener.onExporting(values, 1000);
			}

			@Override
			public void onEnd() {
				// The editor is destroyed before the listener receives the result.
				super.onEnd();
				VirtualImage.this.destroyEditor();
				if (isSuccess) {
					listener.onExportEnd(RESULT_SUCCESS, 0, null);
				} else {
					listener.onExportEnd(RESULT_ERROR, 0, null);
				}
			}
		});
	}

	/**
	 * Positions the watermark against the current outputSize and scenes, so it must run after
	 * configureEditor has set the size.
	 */
	@Override
	protected void applyWatermark(Watermark watermark, EnhanceVideoEditor editor) {
		EditorHelper.applyWatermark(watermark, editor, this.outputSize,
				this.extVirtual.getScenes());
	}

	private void applyTrailer(PreviewSurface preview) {
		EditorHelper.applyTrailer(preview, trailer);
	}

	/**
	 * The snapshot editor is released here, and clearAll then destroys it and sets it to null.
	 */
	@Override
	public void reset() {
		if (null != sourceEditor) {
			sourceEditor.release();
		}
		clearAll();
	}

	@Override
	synchronized void clearAll() {
		super.clearAll();
		aspectRatio = -1;
		previewAspectRatio = 0f;
		playbackInUse = false;
		mvMusicRemoved = false;
		currentMvId = 0;
		blendEffectObjects.clear();
		if (null != this.visualList) {
			this.visualList.clear();
		}
		for (AudioObject audioObject : fragmentAudioObjects) {
			audioObject.release();
		}
		fragmentAudioObjects.clear();
		for (AudioObject audio : musicAudios) {
			audio.release();
		}
		musicAudios.clear();
		for (AnimationEffects ani : animationsOld) {
			ani.release();
		}
		animationsOld.clear();
		outEffects.clear();
		for (AnimationEffects ani : animationEffects) {
			ani.release();
		}
		animationEffects.clear();
		inEffects.clear();
		for (AnimationEffects ani : dewatermarkEffects) {
			ani.release();
		}
		dewatermarkEffects.clear();
		for (Music music : musicList) {
			music.setAudioObject(null);
		}
		musicList.clear();
		clearEffectMaps();
		for (M m : modalList) {
			m.release();
		}
		modalList.clear();
		// Bound image objects on scene media are cleared only when the last collectVisuals pass
		// was not preview-only.
		if (!previewOnly) {
			for (int i = 0, size = extVirtual.getScenes().size(); i < size; i++) {
				List<MediaObject> objects = extVirtual.getScenes().get(i)
						.getAllMedia();
				if (null != objects) {
					for (int k = 0, k_len = objects.size(); k < k_len; k++) {
						objects.get(k).cleanBindedImageObjectInternal();
					}
				}
			}
		}
		for (CaptionObject obj : captionObjects) {
			obj.bindInternalObject(null);
		}
		captionObjects.clear();
		for (CaptionLiteObject obj : subtitleObjects) {
			obj.bindInternalObject(null);
		}
		subtitleObjects.clear();
		for (DewatermarkObject obj : dewatermarkObjects) {
			obj.recycle();
		}
		dewatermarkObjects.clear();
		for (SEO seo : visualSources) {
			seo.release();
		}
		visualSources.clear();
		for (VisualM seo : blendVisuals) {
			seo.release();
		}
		blendVisuals.clear();
		for (CaptionLiteObject obj : maskSubtitleObjects) {
			obj.bindInternalObject(null);
		}
		maskSubtitleObjects.clear();
		if (null != editor) {
			editor.destroy();
			editor = null;
		}
		if (null != sourceEditor) {
			sourceEditor.destroy();
			sourceEditor = null;
		}
		backgroundMedia.clear();
		enableTitlingAndSpEffectOuter = true;
		if (null != customDraw) {
			customDraw.release();
			customDraw = null;
		}
		if (null != endMediaTracker) {
			endMediaTracker.release();
			endMediaTracker = null;
		}
		effectManager.release();
		extVirtual.clearAll();
		if (watermarks != null) {
			watermarks.clear();
		}
		sceneUpdater = null;

		// 辅助图片等
		if (auxiliaryList != null && !auxiliaryList.isEmpty()) {
			for (T overlay : auxiliaryList) {
				overlay.release();
			}
			auxiliaryList.clear();
		}
		// System.gc is only a request to the runtime.
		System.gc();
	}

	/**
	 * Only cleared in clearAll; buildTimeline uses a local list of the same name.
	 */
	private List<Watermark> watermarks = new ArrayList<>();
	/**
	 * Passed to helper.configure, so it applies when the next timeline is configured.
	 */
	private boolean mvMusicRemoved;
	/**
	 * Background media visuals from the last addMediaObjects call; cleared at its start, then
	 * prepended to visuals.
	 */
	private final List<ImageObject> mediaVisuals = new ArrayList<>();
	// 滤镜
	private List<AnimationEffects> dewatermarkEffects = new ArrayList<AnimationEffects>();
	/**
	 * Created at the end of buildView over the preview visuals; null again after clearAll.
	 */
	private SceneUpdater sceneUpdater;

	/**
	 * Switches addCustomDraw between fragment end times and source durations when computing the
	 * combined span.
	 */
	public void setIsZishuo(boolean isZishuo) {
		aeTimelineBuilder.setUseFullDuration(isZishuo);
	}

	/**
	 * A null view is ignored. Without initialization the view gets error -10 and nothing is bound.
	 * Otherwise the view is stored, bound to the bridge and given a complete preview timeline.
	 */
	public synchronized void build(VirtualImageView view)
			throws InvalidStateException {
		if (view == null) {
			return;
		}
		if (!CoreHelper.isInitialized()) {
			LogUtil.e("AlvaZa  not be initialized.................");
			view.onPlayerErrorInternal(
					-10, 0,
					"AlvaZa  not be initialized");
			return;
		}
		this.view = view;
		view.bindBridge(extVirtual);
		buildView(view);
	}

	/**
	 * Forwards the current aeFragments to the builder's markFirstFragments.
	 */
	void refresh() {
		if (aeTimelineBuilder != null) {
			aeTimelineBuilder.markFirstFragments(aeFragments);
		}
	}

	/**
	 * Forwards the current aeFragments to the builder's finishAll.
	 */
	void stop() {
		if (aeTimelineBuilder != null && aeFragments != null) {
			aeTimelineBuilder.finishAll(aeFragments);
		}
	}

	/**
	 * Order matters: outputSize and the preview ratio come first, because every later step sizes
	 * against outputSize. Background and media objects come next, then addAEFragments, and
	 * addCustomDraw needs the fragments just rebuilt. The TimelineBuilder lays everything out
	 * before prepareView, the seek to 0 and creation of the SceneUpdater.
	 */
	private void buildView(VirtualImageView view) {
		view.reset();
		// Only the long bound is known here; getMediaObjectOutSize below receives outputSize with
		// the view's ratio and returns the preview aspect ratio.
		this.outputSize.set(view.getPreviewMaxWH(), 0);
		// 预览的缩放比例
		previewAspectRatio = BaseVirtual.getMediaObjectOutSize(
				this.extVirtual.getScenes(), view.getPreviewAspectRatio(),
				outputSize);

		visualList = new ArrayList<VisualM>();

		// 图文资源
		auxiliaryList.clear();
		// When any AE fragment uses all scenes, scene visuals and text overlays are skipped, and
		// visualList starts empty.
		boolean noUseAllScene = !useAllScene();
		if (noUseAllScene) {
			visualList = this.collectVisuals(view, false, false);
			this.visuals.addAll(visualList);

			List<T> transitionObjects = collectTransitions();
			if (!transitionObjects.isEmpty()) {
				auxiliaryList.addAll(transitionObjects);
			}

		}

		extVirtual.setSize(outputSize);
		addBackground(view, outputSize);
		addMediaObjects(view.getContext(), this.visualList, false);
		addAEFragments();
		addCustomDraw(view.getContext(), this.visualList, false);
		overlayHelper = new TimelineBuilder(view.getExtVirtualView());
		buildTimeline(view.getContext(), overlayHelper, visualList,
				auxiliaryList);

		this.applyPreviewSize((BaseVirtualView) view);
		if (null != this.trailer) {
			this.applyTrailer(view.getPlaybackPreview());
		}
		view.prepareView();
		view.seekTo(0.0f);
		view.setBuildVirtualVideo(this);
		sceneUpdater = new SceneUpdater(this.extVirtual, view,
				this.visualList, view.getExtVirtualView());
		// From here on, export throws for this instance until clearAll runs.
		this.playbackInUse = true;
	}

	/**
	 * Adds the global view background only when a path is set and the view enables it. The
	 * object's default image animation is cleared, MiscUtils computes its show rect from the
	 * image's aspect ratio and the output size, and it is marked frozen. An
	 * InvalidArgumentException is printed and no background is added.
	 */
	private void addBackground(VirtualImageView view, Size size) {
		String path = ViewBackgrounds.getPath();
		if (TextUtils.isEmpty(path) || !view.isEnableViewBGHolder()) {
			return;
		}
		try {
			MediaObject backgroundObj = new MediaObject(view.getContext(), path);
			backgroundObj.setClearImageDefaultAnimation(true);
			Rect clipRect = new Rect(0, 0, size.width, size.height);
			ImageObject visual = ImageObjectFactory.create(false, backgroundObj, clipRect, new Rect(clipRect), 0, false);
			RectF showRect = new RectF();
			MiscUtils.fixShowRectByExpanding(visual.getWidth() * 1.0f / visual.getHeight(), size.width, size.height,
					showRect);
			visual.setShowRect(showRect);
			visual.setFrozen(true);
			view.getExtVirtualView().addBackgroundObject(visual);
		} catch (InvalidArgumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * True as soon as any fragment's info reports isUseAllScene; no fragments gives false.
	 */
	private boolean useAllScene() {
		boolean hasUseAll = false;
		for (com.alvaza.models.internal.AEFragmentTimeLine ae : this.aeFragments) {
			if (ae.info.isUseAllScene()) {
				hasUseAll = true;
				break;
			}
		}
		return hasUseAll;
	}

	/**
	 * Converts each background MediaObject into an ImageObject or a VideoObject and skips other
	 * media types. Seconds become milliseconds by truncation, so 2.5 s gives 2500 and 0.0004 s
	 * gives 0. Each visual is positioned over the full output rectangle.
	 */
	private void addMediaObjects(Context context, List<VisualM> visuals, boolean outerImageMode) {
		mediaVisuals.clear();
		for (MediaObject mediaObj : backgroundMedia) {

			ImageObject visual = null;
			if (mediaObj.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
				visual = new ImageObject(mediaObj.getMediaPath(), (int) (mediaObj.getIntrinsicDuration() * 1000), mediaObj.getWidthInternal(), mediaObj.getHeightInternal());
			} else if (mediaObj.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
				visual = new VideoObject(mediaObj.getMediaPath(), (int) (mediaObj.getIntrinsicDuration() * 1000), mediaObj.getWidthInternal(),
						mediaObj.getHeightInternal(), mediaObj.isHasAudio());
			} else {
				continue;
			}
			Rect displayRect = new Rect(0, 0, this.outputSize.width, this.outputSize.height);
			ObjectPositioner.position(context, visual, mediaObj, outerImageMode, displayRect, new Rect(displayRect), false, false);

			// A video loops when its trimmed length exceeds its timeline span, so trim 0 to 8000
			// ms in a 5000 ms slot loops. The check uses the object's values before the media
			// object's trim and timeline ranges are applied below.
			if (mediaObj.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
				VideoObject videoObj = (VideoObject) visual;
				int leftVideoDuration = videoObj.getTrimEnd()
						- videoObj.getTrimStart();
				if ((leftVideoDuration > 0)
						&& (leftVideoDuration > videoObj.getTimelineEnd()
						- videoObj.getTimelineStart())) {
					videoObj.setLoop(true);
				}

				// Ranges apply only when end exceeds start; zero-length or reversed ranges keep
				// the object's own values.
				if (mediaObj.getTrimEnd() > mediaObj.getTrimStart()) {
					videoObj.setTrimRange(MiscUtils.s2ms(mediaObj.getTrimStart()),
							MiscUtils.s2ms(mediaObj.getTrimEnd()));
				}
				if (mediaObj.getTimelineTo() > mediaObj.getTimelineFrom()) {
					videoObj.setTimelineRange(
							MiscUtils.s2ms(mediaObj.getTimelineFrom()),
							MiscUtils.s2ms(mediaObj.getTimelineTo()));
				}
				videoObj.setAudioMute(mediaObj.isAudioMute());
				videoObj.setMixFactor(mediaObj.getMixFactor());
				videoObj.setMixFactorPoints(ParamConverter.toMixFactorPoints(mediaObj.getMixFactorPoints()));
				videoObj.setSpeed(mediaObj.getSpeed(),
						mediaObj.getSpeedHoldPitch());
				videoObj.setSpeedCurvePoints(mediaObj.getSpeedCurvePoints());
				videoObj.setForceSWDecoder(mediaObj.isForceSWDecoder());
				// An independent mix factor selects mix mode 2, otherwise mode 0.
				videoObj.setMixMode(mediaObj.isIndependentMixFactor() ? 2 : 0);
			}
			mediaVisuals.add(visual);
		}
		// Inserted at index 0 of this.visuals, so background media comes before scene content in
		// that list.
		visuals.addAll(0, mediaVisuals);
	}

	/**
	 * Rebuilds the fragment timelines, then spans them from the earliest start to the latest end
	 * time, or to the latest source duration in full-duration mode. Fragments at 0 to 4 s and 3 to
	 * 9 s give 9 s, which is 9000 ms. Each fragment's group visuals and audio are appended to the
	 * given lists.
	 */
	private void addCustomDraw(Context context, List<VisualM> visuals, boolean outerImageMode) {

		List<com.alvaza.models.internal.AEFragmentTimeLine> aeFragmentTimeLines = new ArrayList<>();
		aeTimelineBuilder.build(context, aeFragments, this.outputSize.max(),outerImageMode,this.outputSize);
		float timelineFrom = Float.MAX_VALUE;
		float timelineTo = Float.MIN_VALUE;
		for (com.alvaza.models.internal.AEFragmentTimeLine ae : this.aeFragments) {
			timelineFrom = Math.min(timelineFrom, ae.getStartTime());
			if (aeTimelineBuilder.isUseFullDuration()) {
				timelineTo = Math.max(timelineTo, ae.getSourceDuration());
			} else {
				timelineTo = Math.max(timelineTo, ae.getEndTime());
			}
			aeFragmentTimeLines.add(ae);
			visuals.addAll(ae.getGroups());
			fragmentAudioObjects.addAll(ae.getAudios());
		}
		if (aeFragmentTimeLines.size() > 0) {
			float duration = timelineTo - timelineFrom;
			int durationMs = (int) (duration * 1000);
			// The callback maps progress 0..1 onto the span in seconds and draws each fragment
			// active at that time; a fragment's end instant is drawn only at progress 1. With a 9
			// s span, progress 0.5 is 4.5 s and draws only the 3 to 9 s fragment. A fragment more
			// than 10 s past its end is restarted, passing whether it starts at 0.
			customDraw = new CustomDrawM(durationMs) {
				Paint mTempPaint = new Paint();

				@Override
				public void draw(Canvas canvas, float progress) {
					mTempPaint.setAntiAlias(true);
					mTempPaint.setColor(-1);
					float timeS = duration * progress;
					Rect drawClipRect = canvas.getClipBounds();
					for (com.alvaza.models.internal.AETimelineItem item : aeFragmentTimeLines) {
						if (((timeS >= item.getStartTime()) && (timeS < item.getEndTime()))
								|| ((progress == 1) && (timeS == item.getEndTime()))) {
							CanvasDrawer.drawItem(canvas, item,timeS, drawClipRect, mTempPaint);
						} else {
							if ((timeS > item.getEndTime()+10.0f) && (item instanceof com.alvaza.models.internal.AEFragmentTimeLine)) {
								com.alvaza.models.internal.AEFragmentTimeLine ae = (com.alvaza.models.internal.AEFragmentTimeLine) item;
								ae.restart(item.getStartTime() == 0.0f);
							}
						}
					}
				}
			};
			customDraw.setTimeline(0, durationMs);
			// Filters are added in list order, and only the first one passes true; finish runs
			// after all of them, then the draw goes to the bridge.
			for (int i = 0, size = filterConfigs.size(); i < size; i++) {
				final VisualFilterConfig config = filterConfigs.get(i);
				customDraw.addFilter(config.getId(), config.build(),(i==0));
			}
			customDraw.finish();
			extVirtual.setCustomDraw(customDraw);
		}
	}

	private void addAEFragments() {
		for (com.alvaza.models.internal.AEFragmentTimeLine old : this.aeFragments) {
			fragmentAudioObjects.removeAll(old.getAudios());
		}
		aeFragments.clear();
		float timelineNow = 0;
		for (int i = 0, size = extVirtual.getScenes().size(); i < size; i++) {
			Scene scene = extVirtual.getScenes().get(i);
			List<com.alvaza.models.internal.AEFragmentTimeLine> aeFragmentList = scene
					.getAllAEFragmentList();
			if (null != aeFragmentList) {
				for (int k = 0, k_len = Math.min(1, aeFragmentList.size()); k < k_len; k++) {
					com.alvaza.models.internal.AEFragmentTimeLine timeLine = aeFragmentList
							.get(k);
					com.alvaza.models.internal.AEFragmentTimeLine tl = new com.alvaza.models.internal.AEFragmentTimeLine(
							timeLine.getFragmentInfo(),
							timeLine.getStartTime() + timelineNow, 0,
							timeLine.getTrimEnd(),false);
					aeFragments.add(tl);
				}
			}
			// Each scene duration is added to timelineNow, keeping fractional seconds.
			timelineNow += scene.getDuration();
		}
	}

	/**
	 * Fills an editor for snapshot or export with the same content the preview gets. outputSize
	 * comes first: with no scenes it is derived from AE fragments, otherwise from the scenes, and
	 * dual image mode turns the hardware flag off. Unlike buildView, the lists built here are
	 * locals, and end media is appended after the main content.
	 */
	private synchronized void configureEditor(EnhanceVideoEditor editor,
			float aspectRatio, boolean exportMode, boolean canUseHardware,
			boolean dualImageMode, boolean outerImageMode) {
		if (this.extVirtual.getScenes().size() == 0) {
			getMediaObjectOutSize(aspectRatio, outputSize);
		} else {
			BaseVirtual.getMediaObjectOutSize(this.extVirtual.getScenes(),
					aspectRatio, outputSize, dualImageMode ? false
							: canUseHardware, exportMode);
		}
		if (dualImageMode) {
			if (MediaUtils.isSameSize(outputSize, canUseHardware)) {
				this.needsRebuild = false;
			}
			LogUtil.i("AlvaZa(VirturalImage)", "build:" + canUseHardware + " aspectRatio:"
					+ aspectRatio + " mOutputSize:" + outputSize);
		}

		List<VisualM> visuals = new ArrayList<VisualM>();
		List<T> auxiliaryList = new ArrayList<T>();
		if (!useAllScene()) {
			visuals = this.collectVisuals(editor, !dualImageMode,
					outerImageMode);
			this.visuals.addAll(visuals);

			auxiliaryList = collectTransitions();
		}
		// Background media is positioned in outer image mode unless dual image mode is on.
		addMediaObjects(EnhanceVideoEditor.appContext(), visuals,
				dualImageMode ? false : true);
		addAEFragments();
		addCustomDraw(EnhanceVideoEditor.appContext(), visuals, dualImageMode);
		int duration = buildTimeline(EnhanceVideoEditor.appContext(),
				new TimelineBuilder(editor), visuals, auxiliaryList);

		if (null != this.endMediaTracker) {
			MediaObject mediaObject = this.endMediaTracker.getMedia();
			if (mediaObject != null) {
				// End media without a valid range, meaning a negative start or a start not before
				// its end, is placed right after the content, at the longer of the timeline and
				// custom draw durations. A 6000 ms timeline, a 9000 ms custom draw and 2 s of end
				// media give 9 to 11 s.
				if (!(mediaObject.getTimelineFrom() >= 0
						&& mediaObject.getTimelineFrom() < mediaObject
								.getTimelineTo())) {
					float start = 0f;
					if (customDraw != null) {
						start = MiscUtils.ms2s(Math.max(duration,
								customDraw.getDuration()));
					} else {
						start = MiscUtils.ms2s(duration);
					}

					float fEndTime = start + mediaObject.getDuration();
					mediaObject.setTimelineRange(start, fEndTime);
				}
				List<VisualM> endMedia = this.endMediaTracker.buildVisuals(
						EnhanceVideoEditor.appContext(), this.outputSize,
						false);
				// End visuals go straight to the editor after the timeline layout.
				for (VisualM visual : endMedia) {
					editor.addVisual(visual);
				}
			}
		}
	}

	/**
	 * Builds inEffects and outEffects into animations and lays them out with the visuals, the
	 * picture-in-picture visuals from effectManager and customDraw. Subtitle SEOs, captions,
	 * mosaic blends and dewatermark effects are then rebuilt before configure. Returns the
	 * builder's total duration in milliseconds.
	 */
	private int buildTimeline(Context context, TimelineBuilder helper,
							  List<VisualM> visuals, List<T> auxiliaryList) {
		// inEffects (apply range 1) and outEffects (apply range 0) become separate
		// AnimationEffects lists. These are passed to the builder in that order.
		List<AnimationEffects> effectsList = toAnimations(inEffects);
		// Appended, not replaced; these lists are emptied only by clearEffects, clearEffectMaps
		// and clearAll.
		if (effectsList.size() > 0) {
			animationEffects.addAll(effectsList);
		}
		List<VisualM> watermarks = effectManager.buildVisuals(context, this.outputSize,
				false);

		List<AnimationEffects> effectList = toAnimations(outEffects);
		if (effectList.size() > 0) {
			animationsOld.addAll(effectList);
		}
		helper.layout(visuals, animationEffects, watermarks, animationsOld,
				customDraw);
		// Each of these collections is cleared before refilling, so a rebuild does not double its
		// entries.
		this.visualSources.clear();
		this.visualSources.addAll(collectSubtitleSEOs());
		rebuildCaptionSeos(helper);
		this.blendVisuals.clear();
		this.blendVisuals.addAll(collectMosaicBlends());
		this.dewatermarkEffects.clear();
		this.dewatermarkEffects.addAll(collectWatermarkEffects());
		List<VisualM> watermarksEX = previewController.buildVisuals(context, this.outputSize,
				false);
		helper.configure(enableTitlingAndSpEffectOuter, currentMvId,
				mvMusicRemoved, pendingEffects, overlayEffects,
				blendEffectObjects, filterConfigs, dewatermarkEffects,
				blendVisuals, collectMaskBlendVisuals(), visualSources,
				auxiliaryList, watermarksEX, effectMethods);
		helper.setAudios(fragmentAudioObjects, musicAudios);

		applyFilterConfigs();
		return helper.getTotalDuration();
	}

	/**
	 * Acts only after build has created overlayHelper.
	 */
	private void refreshOverlays() {
		if (null != this.overlayHelper) {
			overlayHelper.setTracks(overlayEffects, pendingEffects, this.filterConfigs);
		}
	}

	/**
	 * Adds the current filter configs to the existing custom draw again, with only the first
	 * passing true, and finishes it. Without AE fragments there is no custom draw, and nothing
	 * happens.
	 */
	private void updateCustomDraw() {
		if (customDraw != null) {
			for (int i = 0; i < this.filterConfigs.size(); i++) {
				customDraw.addFilter(this.filterConfigs.get(i).getId(),
						this.filterConfigs.get(i).build(),(i==0));
			}
			customDraw.finish();
		}
	}

	/**
	 * Adds the caption to the list if it is new, then unbinds it from the view and adds it again
	 * at layer getInsertAt(4), so repeated calls replace it rather than stack it.
	 */
	@Override
	public void updateCaption(BaseVirtualView view, CaptionObject obj) {
		if (obj == null || view == null) {
			return;
		}
		if (!captionObjects.contains(obj)) {
			captionObjects.add(obj);
		}
		ImageBridge bridge = (ImageBridge) extVirtual;
		bridge.unbindCaption(view.getExtVirtualView(), obj, visualSources);
		bridge.addCaption(view.getExtVirtualView(), obj, visualSources,
				getInsertAt(4));
	}

	/**
	 * A null view returns early and leaves the list unchanged; otherwise the caption is removed
	 * from the list and unbound from the view.
	 */
	@Override
	public void deleteCaption(BaseVirtualView view, CaptionObject obj) {
		if (obj == null || null == view) {
			return;
		}
		if (captionObjects.contains(obj)) {
			captionObjects.remove(obj);
		}
		ImageBridge bridge = (ImageBridge) extVirtual;
		bridge.unbindCaption(view.getExtVirtualView(), obj, visualSources);
	}

	/**
	 * The object leaves the list even with a null view; its bound effect is then torn down without
	 * touching a view.
	 */
	@Override
	public void deleteDewatermark(BaseVirtualView view, DewatermarkObject obj) {
		if (obj != null) {
			dewatermarkObjects.remove(obj);
			removeDewatermarkEffect(view, obj);
		}
	}

	/**
	 * Unlike deleteCaption, the object leaves the list even when view is null; only the view
	 * unbind is skipped.
	 */
	public void deleteSubtitleObject(BaseVirtualView view,
			CaptionLiteObject obj) {
		if (obj != null) {
			this.subtitleObjects.remove(obj);
			ImageBridge bridge = (ImageBridge) extVirtual;
			if (view != null) {
				bridge.unbindCaption(view.getExtVirtualView(), obj, visualSources);
			}
		}
	}

	/**
	 * Uses the view stored by build, which is null before build.
	 */
	public void deleteSubtitleObject(CaptionLiteObject obj) {
		deleteSubtitleObject(this.view, obj);
	}

	/**
	 * Same flow as updateCaption for lite objects: add if new, unbind, then add again through
	 * addLiteCaption at layer getInsertAt(4).
	 */
	@Override
	public void updateSubtitleObject(BaseVirtualView view,
			CaptionLiteObject obj) {
		if (obj == null || null == view) {
			return;
		}
		if (!subtitleObjects.contains(obj)) {
			subtitleObjects.add(obj);
		}
		ImageBridge bridge = (ImageBridge) extVirtual;
		bridge.unbindCaption(view.getExtVirtualView(), obj, visualSources);
		bridge.addLiteCaption(view.getExtVirtualView(), obj, visualSources,
				getInsertAt(4));
	}

	/**
	 * Clears the object's binding first, then tears down what it held. A watermark
	 * AnimationEffects leaves dewatermarkEffects and the view; a mosaic's blend visual leaves the
	 * view and blendVisuals. Either one is then released. An unbound object only has its binding
	 * cleared.
	 */
	private void removeDewatermarkEffect(BaseVirtualView view,
			DewatermarkObject obj) {
		Object internal = obj.getBindInternalObject();
		obj.bindInternalObject(null);
		if (internal instanceof AnimationEffects) {
			AnimationEffects ae = (AnimationEffects) internal;
			this.dewatermarkEffects.remove(ae);

			if (view != null) {
				view.removeAnimation(ae, false);
			}
			ae.release();
		} else if (internal instanceof com.alvaza.models.internal.ExtMosaic) {
			com.alvaza.models.internal.ExtMosaic mosaic = (com.alvaza.models.internal.ExtMosaic) internal;
			if (view != null) {
				view.removeVisual(mosaic.getBlendVisual(), false);
			}
			this.blendVisuals.remove(mosaic.getBlendVisual());
			mosaic.release();
		}
	}

	/**
	 * Removes the old effect before adding the new one, so repeated updates never stack. Mosaic
	 * and blur put their blend visual into blendVisuals but add it to the view, at layer
	 * getInsertAt(6), only when the source's from is below its to; from 1000 to 1000 shows
	 * nothing. The watermark type adds an animation when createEffect returns one, then refreshes.
	 */
	@Override
	public void updateDewatermark(BaseVirtualView view, DewatermarkObject obj) {
		if (obj == null || null == view) {
			return;
		}
		removeDewatermarkEffect(view, obj);
		if (!dewatermarkObjects.contains(obj)) {
			dewatermarkObjects.add(obj);
		}
		if (obj.getType() == DewatermarkObject.Type.mosaic
				|| obj.getType() == DewatermarkObject.Type.blur) {
			addMosaic(obj, this.blendVisuals);
			Object internal = obj.getBindInternalObject();
			if (internal instanceof com.alvaza.models.internal.ExtMosaic) {
				com.alvaza.models.internal.ExtMosaic mosaic = (com.alvaza.models.internal.ExtMosaic) internal;
				SEO source = mosaic.getVisualSource();
				if (source.getFrom() < source.getTo()) {
					view.addVisual(mosaic.getBlendVisual(),
							getInsertAt(6), false, false);
				}
			}
		} else if (obj.getType() == DewatermarkObject.Type.watermark) {
			AnimationEffects ae = obj.createEffect();
			if (ae != null) {
				obj.bindInternalObject(ae);
				this.dewatermarkEffects.add(ae);
				view.addAnimation(ae,
						getInsertAt(6), false, false);
			}
			view.refresh();
		}
	}

	/**
	 * Resets visuals and modalList, stores previewOnly and builds a new VisualBuilder from the
	 * current size, ratio and effect state. A VirtualImageView supplies its playback preview, an
	 * editor is itself the surface, and any other object gives null. The finally block attaches
	 * the surface even when build throws, but only when not preview-only.
	 */
	private List<VisualM> collectVisuals(Object object,
										 boolean previewOnly, boolean outerImageMode) {
		Context context = EnhanceVideoEditor.appContext();
		this.previewOnly = previewOnly;
		this.visuals.clear();
		this.modalList.clear();
		PreviewSurface previewSurface = null;
		if (object instanceof VirtualImageView) {
			previewSurface = ((VirtualImageView) object).getPlaybackPreview();
		} else if (object instanceof EnhanceVideoEditor) {
			previewSurface = (PreviewSurface) object;
		}
		this.helper = new VisualBuilder(context, this.outputSize,
				this.aspectRatio, this.needsRebuild, previewFlags,
				fragmentAudioObjects,aeTimelineBuilder,outEffects,extVirtual);
		try {
			return this.helper.build(this.previewOnly, outerImageMode);
		} finally {
			if (!previewOnly) {
				extVirtual.attachSurface(previewSurface);
			}
		}
	}

	private List<AnimationEffects> toAnimations(
			List<com.alvaza.models.internal.EffectResource> effects) {
		return EditorHelper.toEffects(effects);
	}

	/**
	 * Subtitles and full captions are built together against outputSize and the shared TrackState.
	 */
	private List<SEO> collectSubtitleSEOs() {
		return EditorHelper.buildVisualSources(this.subtitleObjects,
				this.outputSize, trackState, this.captionObjects);
	}

	/**
	 * Only mask-applied lite objects become blend visuals here.
	 */
	private List<BlendVisualM> collectMaskBlendVisuals() {
		return EditorHelper.buildMaskBlends(this.maskSubtitleObjects,
				this.outputSize);
	}

	/**
	 * Only mosaic or blur objects with a lite object produce anything. The source area is built
	 * against outputSize, and times convert from seconds to milliseconds, so 1.5 to 3 s gives 1500
	 * to 3000. The mosaic is bound back to the object, and its blend visual is appended.
	 */
	private void addMosaic(DewatermarkObject obj, List<BlendVisualM> visuals) {
		if (obj.getType() == DewatermarkObject.Type.mosaic
				|| obj.getType() == DewatermarkObject.Type.blur) {
			CaptionLiteObject liteObject = obj.getLiteObject();
			if (liteObject != null) {
				SEO source = MosaicBuilder.buildSource(liteObject,
						this.outputSize);
				com.alvaza.models.internal.ExtMosaic mosaic = new com.alvaza.models.internal.ExtMosaic(source, MiscUtils.s2ms(obj.getTimelineStart()),
						MiscUtils.s2ms(obj.getTimelineEnd()), obj.getType(),
						obj.getValue());
				obj.bindInternalObject(mosaic);
				visuals.add(mosaic.buildBlendVisual());
			}
		}
	}

	/**
	 * Every mosaic or blur object gets a fresh ExtMosaic and binding on each call, overwriting its
	 * previous binding.
	 */
	private List<BlendVisualM> collectMosaicBlends() {
		List<BlendVisualM> visuals = new ArrayList<BlendVisualM>();
		for (int i = 0, size = dewatermarkObjects.size(); i < size; i++) {
			DewatermarkObject obj = dewatermarkObjects.get(i);
			addMosaic(obj, visuals);
		}
		return visuals;
	}

	/**
	 * Every watermark-type object gets a fresh effect and binding on each call, overwriting its
	 * previous binding.
	 */
	private List<AnimationEffects> collectWatermarkEffects() {
		List<AnimationEffects> effects = new ArrayList<AnimationEffects>();
		for (int i = 0, size = dewatermarkObjects.size(); i < size; i++) {
			DewatermarkObject obj = dewatermarkObjects.get(i);
			if (obj.getType() == DewatermarkObject.Type.watermark) {
				AnimationEffects ae = obj.createEffect();
				obj.bindInternalObject(ae);
				effects.add(ae);
			}
		}
		return effects;
	}

	/**
	 * Used at the next timeline build through helper.configure.
	 */
	public void addMVEffect(BlendEffectObject blendEffectInfo) {
		blendEffectObjects.add(blendEffectInfo);
	}

	/**
	 * Reads the current visuals, so it must run after collectVisuals has filled them.
	 */
	private List<T> collectTransitions() {
		return EditorHelper.buildTextOverlays(extVirtual.getScenes(),
				this.visuals);
	}

	/**
	 * Public, and replaced by a new VisualBuilder on every collectVisuals call.
	 */
	public VisualBuilder helper;

	/**
	 * Rebuilt by addAEFragments on each pass, with at most one timeline per scene, each shifted by
	 * the durations of the scenes before it.
	 */
	private List<com.alvaza.models.internal.AEFragmentTimeLine> aeFragments = new ArrayList<com.alvaza.models.internal.AEFragmentTimeLine>();

	/**
	 * Picks the size from scenes first, then from AE fragments, then from a size already set, and
	 * otherwise uses 540x540. For fragments, the short side is outSize's min, or 540 when that is
	 * 0, and a non-positive ratio is taken from the first fragment. A ratio of 16/9 with no size
	 * gives 960x540; 9/16 gives 540x960. Returns the ratio used.
	 */
	public float getMediaObjectOutSize(float aspectRatio, Size outSize) {
		if (this.extVirtual.getScenes().size() > 0) {
			return BaseVirtual.getMediaObjectOutSize(
					this.extVirtual.getScenes(), aspectRatio, outSize, false,
					false);
		} else if (this.aeFragments.size() > 0) {
			int maxSize = outSize.min() > 0 ? outSize.min() : 540;
			if (aspectRatio <= 0) {
				AEFragmentInfo fragment = this.aeFragments.get(0)
						.getAEFragmentInfo();
				aspectRatio = fragment.getWidth()
						/ (fragment.getHeight() + 0.0f);
				if (aspectRatio >= 1) {
					outSize.set((int) (maxSize * aspectRatio), maxSize);
				} else {
					outSize.set(maxSize, (int) (maxSize / aspectRatio));
				}
				return aspectRatio;
			} else {
				if (aspectRatio >= 1) {
					outSize.set((int) (maxSize * aspectRatio), maxSize);
				} else {
					outSize.set(maxSize, (int) (maxSize / aspectRatio));
				}
				return aspectRatio;
			}
		}
		// With no scenes or fragments, a size already set is kept and its ratio is returned, so
		// 1280x720 gives about 1.7778.
		if (outSize.max() > 0) {
			return (outSize.getWidth() * 1f) / outSize.getHeight();
		}
		outSize.set(540, 540);
		return 1.0f;
	}
}
