/*
 * Finds each of the seven views by id under a root view and assigns it to the matching field of
 * ReplaceBackgroundActivity; unbind sets those fields back to null.
 */
package com.valvalin.kapic.face;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.valvalin.kapic.R;

public class ReplaceBackgroundActivity_ViewBinding implements Unbinder {
  private ReplaceBackgroundActivity target;

  public ReplaceBackgroundActivity_ViewBinding(ReplaceBackgroundActivity target) {
    // Uses the window's decor view as the root, so the activity's layout must already be in place.
    this(target, target.getWindow().getDecorView());
  }

  public ReplaceBackgroundActivity_ViewBinding(ReplaceBackgroundActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type; the quoted
    // text names the field in that error.
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.ivBack, "field 'ivBack'", ImageView.class);
    target.ivCover = Utils.findRequiredViewAsType(source, R.id.ivCover, "field 'ivCover'", ImageView.class);
    target.ivAdd = Utils.findRequiredViewAsType(source, R.id.ivAdd, "field 'ivAdd'", ImageView.class);
    target.loadView = Utils.findRequiredViewAsType(source, R.id.loadView, "field 'loadView'", LottieAnimationView.class);
    target.tvSave = Utils.findRequiredViewAsType(source, R.id.tvSave, "field 'tvSave'", TextView.class);
    target.tvChange = Utils.findRequiredViewAsType(source, R.id.tvChange, "field 'tvChange'", TextView.class);
    // The view with id ryAe is bound to the field named recyclerView.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.ryAe, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ReplaceBackgroundActivity target = this.target;
    // A second unbind throws instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields so that the check above catches repeat calls.
    this.target = null;

    target.ivBack = null;
    target.ivCover = null;
    target.ivAdd = null;
    target.loadView = null;
    target.tvSave = null;
    target.tvChange = null;
    target.recyclerView = null;
  }
}
