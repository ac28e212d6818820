/*
 * Keeps at most one popup menu with replace, crop and recorder buttons in a process-wide
 * singleton. showMenu dismisses any menu already open, inflates a new one and makes each button
 * call the callback and then close the menu. It places the menu above the anchor view. The menu is
 * centred on the anchor horizontally unless that would run off either screen edge, where it is
 * pinned 20 px from that edge. forceDismiss lets the host close the menu, for example on back
 * press, and reports whether one was open.
 */
package com.lannovo.uisdk.ui.template.helper.use;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.lannovo.template.R;
import com.alvaza.base.lib.utils.CoreUtils;

/**
 * 模板替换 Menu 辅助处理相关
 */
public class PopupWindowHelper {

    /**
     * volatile so that double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile PopupWindowHelper sInstance;

    private PopupWindowHelper() {

    }

    public static PopupWindowHelper getInstance() {
        if (sInstance == null) {
            synchronized (PopupWindowHelper.class) {
                if (sInstance == null) {
                    sInstance = new PopupWindowHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Shared by every caller of the singleton; null means no menu is held.
     */
    private PopupWindow mPopMenu;

    /**
     * Returns true only if a showing menu was closed; a held menu that is not showing stays
     * referenced.
     */
    public boolean forceDismiss() {
        if (null != mPopMenu && mPopMenu.isShowing()) {
            mPopMenu.dismiss();
            mPopMenu = null;
            return true;
        }

        return false;
    }

    public void showMenu(Context context, View ref, boolean finishAllClip, Callback callback) {
        // The old menu is dismissed even when ref is null and nothing new is shown.
        if (null != mPopMenu) {
            mPopMenu.dismiss();
            mPopMenu = null;
        }

        if (null == ref) {
            return;
        }
        final View menu = LayoutInflater.from(context).inflate(R.layout.lannovo_popup_use_menu, null);
        // -2 is WRAP_CONTENT for both width and height.
        mPopMenu = new PopupWindow(menu, -2, -2);

        // The callback runs before the dismiss, so it can still see the open menu.
        menu.findViewById(R.id.btn_replace).setOnClickListener(v -> {
            callback.replace();
            mPopMenu.dismiss();
            mPopMenu = null;
        });

        menu.findViewById(R.id.btn_crop).setOnClickListener(v -> {
            callback.crop();
            mPopMenu.dismiss();
            mPopMenu = null;
        });

        menu.findViewById(R.id.btn_recorder).setEnabled(true);
        menu.findViewById(R.id.btn_recorder).setOnClickListener(v -> {
            callback.recorder();
            mPopMenu.dismiss();
            mPopMenu = null;
        });


        mPopMenu.setAnimationStyle(R.style.lannovo_popup);
        ColorDrawable cd = new ColorDrawable(0x00000000);
        // A background drawable must be set for outside touches to dismiss the window. A fully
        // transparent one keeps the layout's own look.
        mPopMenu.setBackgroundDrawable(cd);
        mPopMenu.setOutsideTouchable(true);
        mPopMenu.setFocusable(true);

        int[] windowPos = calculatePopWindowPos(ref, menu);
        // Raises the menu by another 6 dp above the computed position.
        windowPos[1] -= CoreUtils.dip2px(context, 6);
        mPopMenu.showAtLocation(ref, Gravity.TOP | Gravity.START,
                windowPos[0], windowPos[1]);

    }

    private int[] calculatePopWindowPos(final View anchorView, final View contentView) {
        final int windowPos[] = new int[2];
        final int anchorLoc[] = new int[2];

        anchorView.getLocationOnScreen(anchorLoc);

        final int anchorHeight = anchorView.getHeight();
        final int anchorWidth = anchorView.getWidth();
        final int screenWidth = (int) CoreUtils.getMetrics().widthPixels;

        // The content is not laid out yet, so it is measured with no limits to get its natural
        // size.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        final int contentViewHeight = contentView.getMeasuredHeight();
        final int contentViewWidth = contentView.getMeasuredWidth();

        // Example with content width 300 and screen width 1080. An anchor at x 40 with width 60
        // has its centre at 70, which is below 150, so x becomes 20. An anchor at x 1000 has 50 px
        // of room to its right, so x becomes 1080 − 300 − 20 = 760.
        if (anchorLoc[0] + anchorWidth / 2 < contentViewWidth / 2) {
            windowPos[0] = 20;
        } else if (screenWidth - anchorLoc[0] - anchorWidth / 2 < contentViewWidth / 2) {
            windowPos[0] = screenWidth - contentViewWidth - 20;
        } else {
            windowPos[0] = anchorLoc[0] + anchorWidth / 2 - contentViewWidth / 2;
        }

        // The menu's bottom edge ends up half the anchor's height above the anchor's top edge.
        windowPos[1] = anchorLoc[1] - contentViewHeight - anchorHeight / 2;

        return windowPos;
    }

    public interface Callback {
        void replace();

        void crop();

        void recorder();
    }
}
