/*
 * Binds WanTuAEFragment's grid and refresh layout by id, throwing if either view is missing or has
 * another type. unbind nulls both fields and throws IllegalStateException if called a second time.
 */
package com.valvalin.kapic.home;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valvalin.kapic.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class WanTuAEFragment_ViewBinding implements Unbinder {
  private WanTuAEFragment target;

  public WanTuAEFragment_ViewBinding(WanTuAEFragment target, View source) {
    this.target = target;

    target.aeRy = Utils.findRequiredViewAsType(source, R.id.aeRy, "field 'aeRy'", RecyclerView.class);
    target.mSrl = Utils.findRequiredViewAsType(source, R.id.swpRefresh, "field 'mSrl'", SmartRefreshLayout.class);
  }

  @Override
  public void unbind() {
    WanTuAEFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so a repeated unbind fails at the check above.
    this.target = null;

    target.aeRy = null;
    target.mSrl = null;
  }
}
