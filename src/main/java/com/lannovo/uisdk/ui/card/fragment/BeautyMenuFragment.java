/*
 * Beauty menu panel: newInstance builds the fragment with an empty argument bundle, and
 * onCreateView only inflates its layout, keeping the view in the base class field mRoot.
 */
package com.lannovo.uisdk.ui.card.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannovo.uisdk.R;
import com.lannovo.uisdk.fragment.AbsBaseFragment;

/**
 *
 * 美颜菜单项
 */
public class BeautyMenuFragment extends AbsBaseFragment {
    public static BeautyMenuFragment newInstance() {
        Bundle bundle = new Bundle();
        BeautyMenuFragment fragment = new BeautyMenuFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the fragment manager.
        mRoot = inflater.inflate(R.layout.lannovo_fragment_card_beauty_menu, container, false);
        return mRoot;
    }

}
