/*
 * Attaches FaceImageZengQiangActivity's five annotated views by id and sets them to null on
 * unbind. The one-argument constructor looks them up under the window's decor view. Each lookup
 * fails, naming the field, if the view is absent or has another type.
 */
package com.valvalin.kapic.face;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.valvalin.kapic.R;

public class FaceImageZengQiangActivity_ViewBinding implements Unbinder {
  private FaceImageZengQiangActivity target;

  public FaceImageZengQiangActivity_ViewBinding(FaceImageZengQiangActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public FaceImageZengQiangActivity_ViewBinding(FaceImageZengQiangActivity target, View source) {
    this.target = target;

    target.ivBack = Utils.findRequiredViewAsType(source, R.id.ivBack, "field 'ivBack'", ImageView.class);
    target.ivCover = Utils.findRequiredViewAsType(source, R.id.ivCover, "field 'ivCover'", ImageView.class);
    target.tvSave = Utils.findRequiredViewAsType(source, R.id.tvSave, "field 'tvSave'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.loadView = Utils.findRequiredViewAsType(source, R.id.loadView, "field 'loadView'", LottieAnimationView.class);
  }

  @Override
  public void unbind() {
    FaceImageZengQiangActivity target = this.target;
    // Calling unbind twice throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.ivCover = null;
    target.tvSave = null;
    target.tvTitle = null;
    target.loadView = null;
  }
}
