/*
 * Keeps the context from onAttach and finds views inside mRoot, which subclasses set after
 * inflating; until then $ has no root to search.
 */
package com.lannovo.uisdk.fragment;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * Base of the part's fragments: the root view and its context.
 */
public abstract class AbsBaseFragment extends Fragment {
    protected View mRoot;
    protected Context mContext;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T $(int id) {
        return (T) mRoot.findViewById(id);
    }

    /**
     * Back on this fragment; 0 when the fragment has nothing to keep open.
     */
    public int onBackPressed() {
        return 0;
    }
}
