/*
 * Binds FaceVideoAEActivity's back button, tab layout and view pager by id, looking under the
 * decor view by default, and clears them on unbind. Each lookup fails, naming the field, if the
 * view is missing or has the wrong type.
 */
package com.valvalin.kapic.face;

import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valvalin.kapic.R;
import com.zenrolin.mycommon.widget.tab.TabLayout;

public class FaceVideoAEActivity_ViewBinding implements Unbinder {
  private FaceVideoAEActivity target;

  public FaceVideoAEActivity_ViewBinding(FaceVideoAEActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public FaceVideoAEActivity_ViewBinding(FaceVideoAEActivity target, View source) {
    this.target = target;

    target.ivBack = Utils.findRequiredViewAsType(source, R.id.ivBack, "field 'ivBack'", ImageView.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
    // The field viewPager is bound from the all-lowercase id viewpager, so the id and the field
    // name differ.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    FaceVideoAEActivity target = this.target;
    // Unbinding twice throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.tabLayout = null;
    target.viewPager = null;
  }
}
