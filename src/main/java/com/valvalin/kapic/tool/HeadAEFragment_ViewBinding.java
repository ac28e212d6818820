/*
 * Connects HeadAEFragment's grid and refresh layout to views inside the fragment's root view, and
 * sets them back to null on unbind.
 */
package com.valvalin.kapic.tool;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valvalin.kapic.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class HeadAEFragment_ViewBinding implements Unbinder {
  private HeadAEFragment target;

  /**
   * Each lookup throws if its id is missing from source or belongs to a view of another class.
   */
  public HeadAEFragment_ViewBinding(HeadAEFragment target, View source) {
    this.target = target;

    target.aeRy = Utils.findRequiredViewAsType(source, R.id.aeRy, "field 'aeRy'", RecyclerView.class);
    target.mSrl = Utils.findRequiredViewAsType(source, R.id.swpRefresh, "field 'mSrl'", SmartRefreshLayout.class);
  }

  @Override
  public void unbind() {
    HeadAEFragment target = this.target;
    // A second unbind throws, because target is set to null by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.aeRy = null;
    target.mSrl = null;
  }
}
