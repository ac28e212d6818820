/*
 * Connects FaceResultActivity's four annotated views by id within the given root, using the
 * window's decor view when no root is given, and sets them back to null on unbind. Each lookup
 * fails, naming the field, if the view is missing or has the wrong type.
 */
package com.valvalin.kapic.face;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.valvalin.kapic.R;

public class FaceResultActivity_ViewBinding implements Unbinder {
  private FaceResultActivity target;

  public FaceResultActivity_ViewBinding(FaceResultActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public FaceResultActivity_ViewBinding(FaceResultActivity target, View source) {
    this.target = target;

    target.ivBack = Utils.findRequiredViewAsType(source, R.id.ivBack, "field 'ivBack'", ImageView.class);
    target.ivCover = Utils.findRequiredViewAsType(source, R.id.ivCover, "field 'ivCover'", ImageView.class);
    target.tvSave = Utils.findRequiredViewAsType(source, R.id.tvSave, "field 'tvSave'", TextView.class);
    target.loadView = Utils.findRequiredViewAsType(source, R.id.loadView, "field 'loadView'", LottieAnimationView.class);
  }

  @Override
  public void unbind() {
    FaceResultActivity target = this.target;
    // A second unbind throws, since target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.ivCover = null;
    target.tvSave = null;
    target.loadView = null;
  }
}
