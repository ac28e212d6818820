/*
 * Looks up each of the seven views that ImageWhiteOrBlackActivity marks with @BindView by id,
 * assigns them to its package-visible fields, and nulls them again on unbind. One instance serves
 * one binding, and unbind may run only once.
 */
package com.valvalin.kapic.face;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.valvalin.kapic.R;

public class ImageWhiteOrBlackActivity_ViewBinding implements Unbinder {
  private ImageWhiteOrBlackActivity target;

  /**
   * Binds against the window's decor view, so the layout must already be inflated into the window
   * when this runs.
   */
  public ImageWhiteOrBlackActivity_ViewBinding(ImageWhiteOrBlackActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ImageWhiteOrBlackActivity_ViewBinding(ImageWhiteOrBlackActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is absent or the view has a different type; the
    // quoted field description is used in that error message.
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.ivBack, "field 'ivBack'", ImageView.class);
    target.ivCover = Utils.findRequiredViewAsType(source, R.id.ivCover, "field 'ivCover'", ImageView.class);
    target.ivAdd = Utils.findRequiredViewAsType(source, R.id.ivAdd, "field 'ivAdd'", ImageView.class);
    target.loadView = Utils.findRequiredViewAsType(source, R.id.loadView, "field 'loadView'", LottieAnimationView.class);
    target.tvSave = Utils.findRequiredViewAsType(source, R.id.tvSave, "field 'tvSave'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvDesc = Utils.findRequiredViewAsType(source, R.id.tvDesc, "field 'tvDesc'", TextView.class);
  }

  @Override
  public void unbind() {
    ImageWhiteOrBlackActivity target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.ivCover = null;
    target.ivAdd = null;
    target.loadView = null;
    target.tvSave = null;
    target.tvTitle = null;
    target.tvDesc = null;
  }
}
