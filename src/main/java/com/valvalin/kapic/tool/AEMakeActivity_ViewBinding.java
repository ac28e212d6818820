/*
 * Connects AEMakeActivity's four view fields to their layout views and sets them back to null on
 * unbind.
 */
package com.valvalin.kapic.tool;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valvalin.kapic.R;
import com.zenrolin.mycommon.widget.tab.TabLayout;

public class AEMakeActivity_ViewBinding implements Unbinder {
  private AEMakeActivity target;

  public AEMakeActivity_ViewBinding(AEMakeActivity target) {
    // Binds against the window's decor view, so the layout must already be set, or the required
    // lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  public AEMakeActivity_ViewBinding(AEMakeActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing, and the typed lookups also throw if the view has
    // another class. back is taken as a plain View.
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    target.back = Utils.findRequiredView(source, R.id.back, "field 'back'");
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    AEMakeActivity target = this.target;
    // A second unbind throws, because target is set to null by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabLayout = null;
    target.viewPager = null;
    target.back = null;
    target.tvTitle = null;
  }
}
