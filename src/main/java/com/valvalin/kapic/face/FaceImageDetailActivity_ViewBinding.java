/*
 * Binds FaceImageDetailActivity's annotated view fields to views found by id, and sets them back
 * to null on unbind. The one-argument constructor searches the window's decor view. Each lookup
 * goes through ButterKnife's findRequiredViewAsType, which fails with a message naming the field
 * if the view is missing or has another type.
 */
package com.valvalin.kapic.face;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.valvalin.kapic.R;

public class FaceImageDetailActivity_ViewBinding implements Unbinder {
  private FaceImageDetailActivity target;

  public FaceImageDetailActivity_ViewBinding(FaceImageDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public FaceImageDetailActivity_ViewBinding(FaceImageDetailActivity target, View source) {
    this.target = target;

    target.ivBack = Utils.findRequiredViewAsType(source, R.id.ivBack, "field 'ivBack'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvSave = Utils.findRequiredViewAsType(source, R.id.tvSave, "field 'tvSave'", TextView.class);
    target.llT = Utils.findRequiredViewAsType(source, R.id.llT, "field 'llT'", RelativeLayout.class);
    target.ivItemImage = Utils.findRequiredViewAsType(source, R.id.ivItemImage, "field 'ivItemImage'", ImageView.class);
    target.tvDesc = Utils.findRequiredViewAsType(source, R.id.tvDesc, "field 'tvDesc'", TextView.class);
    target.loadView = Utils.findRequiredViewAsType(source, R.id.loadView, "field 'loadView'", LottieAnimationView.class);
  }

  @Override
  public void unbind() {
    FaceImageDetailActivity target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The activity reference is dropped before the fields are cleared, so this binding no longer
    // holds the activity.
    this.target = null;

    target.ivBack = null;
    target.tvTitle = null;
    target.tvSave = null;
    target.llT = null;
    target.ivItemImage = null;
    target.tvDesc = null;
    target.loadView = null;
  }
}
