/*
 * Binds the eight @BindView views of KaTongActivity, including the style list from R.id.ktRY and
 * the express_container frame, and nulls them on unbind. The adapter field is not touched here
 * because the activity creates it in onCreate. Each instance binds one target and can be unbound
 * only once.
 */
package com.valvalin.kapic.face;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.valvalin.kapic.R;

public class KaTongActivity_ViewBinding implements Unbinder {
  private KaTongActivity target;

  /**
   * Uses the window's decor view as the lookup root, so the activity's layout must already be
   * inflated.
   */
  public KaTongActivity_ViewBinding(KaTongActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public KaTongActivity_ViewBinding(KaTongActivity target, View source) {
    this.target = target;

    target.ivBack = Utils.findRequiredViewAsType(source, R.id.ivBack, "field 'ivBack'", ImageView.class);
    target.ivCover = Utils.findRequiredViewAsType(source, R.id.ivCover, "field 'ivCover'", ImageView.class);
    target.ivAdd = Utils.findRequiredViewAsType(source, R.id.ivAdd, "field 'ivAdd'", ImageView.class);
    target.tvOk = Utils.findRequiredViewAsType(source, R.id.tvOk, "field 'tvOk'", TextView.class);
    target.loadView = Utils.findRequiredViewAsType(source, R.id.loadView, "field 'loadView'", LottieAnimationView.class);
    target.tvSave = Utils.findRequiredViewAsType(source, R.id.tvSave, "field 'tvSave'", TextView.class);
    // The field name recyclerView differs from its id ktRY; the description string carries the
    // field name for the error message.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.ktRY, "field 'recyclerView'", RecyclerView.class);
    target.mExpressContainer = Utils.findRequiredViewAsType(source, R.id.express_container, "field 'mExpressContainer'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    KaTongActivity target = this.target;
    // Throws on a repeated unbind, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.ivCover = null;
    target.ivAdd = null;
    target.tvOk = null;
    target.loadView = null;
    target.tvSave = null;
    target.recyclerView = null;
    target.mExpressContainer = null;
  }
}
