/*
 * Connects HomeFragment to its layout through ButterKnife. The constructor finds the tab strip and
 * pager and writes them into the fragment's fields. It then finds the six feature buttons and
 * routes each one's clicks to onViewClick. Each button is kept in its own field so unbind can
 * remove its listener and drop every reference to the fragment's views.
 */
package com.valvalin.kapic.home;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valvalin.kapic.R;
import com.zenrolin.mycommon.widget.tab.TabLayout;

public class HomeFragment_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind, which also marks the binding as already cleared.
   */
  private HomeFragment target;

  private View viewFaceNianqing;

  private View viewFaceSex;

  private View viewFaceManhua;

  private View viewFaceXiufu;

  private View viewFacePinjie;

  private View viewFaceZengqiang;

  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from the layout or the view has another
    // type; the quoted text names the field in that error.
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.face_nianqing, "method 'onViewClick'");
    viewFaceNianqing = view;
    // DebouncingOnClickListener drops a second click that arrives before the first has finished
    // dispatching, so a quick double tap starts only one screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.face_sex, "method 'onViewClick'");
    viewFaceSex = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.face_manhua, "method 'onViewClick'");
    viewFaceManhua = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.face_xiufu, "method 'onViewClick'");
    viewFaceXiufu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.face_pinjie, "method 'onViewClick'");
    viewFacePinjie = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.face_znengqiang, "method 'onViewClick'");
    viewFaceZengqiang = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    HomeFragment target = this.target;
    // Clearing target first makes a second call fail at once instead of nulling the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabLayout = null;
    target.viewPager = null;

    // Each listener is removed before its reference is dropped, so the buttons no longer hold on
    // to the fragment.
    viewFaceNianqing.setOnClickListener(null);
    viewFaceNianqing = null;
    viewFaceSex.setOnClickListener(null);
    viewFaceSex = null;
    viewFaceManhua.setOnClickListener(null);
    viewFaceManhua = null;
    viewFaceXiufu.setOnClickListener(null);
    viewFaceXiufu = null;
    viewFacePinjie.setOnClickListener(null);
    viewFacePinjie = null;
    viewFaceZengqiang.setOnClickListener(null);
    viewFaceZengqiang = null;
  }
}
