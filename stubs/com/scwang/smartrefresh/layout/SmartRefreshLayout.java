/*
 * Routes 1.x calls to the kernel: the footer creator set on load is static there, so it also
 * serves plain kernel layouts once this class has loaded, and wrapped listeners receive this
 * layout, with null clearing them.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh, not served): the served kernel
 * (io.github.scwang90:refresh-layout-kernel, package com.scwang.smart.refresh) does the pulling,
 * state and finishing; this class takes the 1.x listeners, hands itself to them and gives a layout
 * 1.x's default footer.
 */
public class SmartRefreshLayout extends com.scwang.smart.refresh.layout.SmartRefreshLayout
        implements RefreshLayout {

    static {
        // 1.x gives a layout without a footer its default one (a ball-pulse footer); the kernel has
        // none, and without a footer it never opens load more.
        setDefaultRefreshFooterCreator((context, layout) -> new Footer(context));
    }

    /** The default footer: an empty view that slides in with the content. */
    static class Footer extends SimpleComponent implements RefreshFooter {
        Footer(Context context) {
            super(context, null, 0);
            mSpinnerStyle = SpinnerStyle.Translate;
        }
    }

    public SmartRefreshLayout(Context context) {
        super(context);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        super.setOnRefreshListener(listener == null ? null : layout -> listener.onRefresh(this));
        return this;
    }

    /** 1.x name of the kernel's setEnableFooterFollowWhenNoMoreData. */
    public RefreshLayout setEnableFooterFollowWhenLoadFinished(boolean enabled) {
        setEnableFooterFollowWhenNoMoreData(enabled);
        return this;
    }

    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        super.setOnLoadMoreListener(listener == null ? null : layout -> listener.onLoadMore(this));
        return this;
    }
}
