/*
 * Leaves both actions abstract, so each menu fragment supplies its own.
 */
package com.lannovo.uisdk.fragment;

/**
 * A menu fragment with cancel and sure buttons.
 */
public abstract class BaseFragment extends AbsBaseFragment {

    protected abstract void onCancelClick();

    protected abstract void onSureClick();
}
