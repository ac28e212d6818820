package com.scwang.smartrefresh.layout.api;

/**
 * Stand-in for the 1.x name of the refresh layout's interface (SmartRefreshLayout 1.x, not served):
 * the served 2.x/3.x kernel's interface under the package the code imports.
 */
public interface RefreshLayout extends com.scwang.smart.refresh.layout.api.RefreshLayout {
}
