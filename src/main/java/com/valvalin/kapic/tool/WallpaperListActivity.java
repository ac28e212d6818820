/*
 * Reuses AEMakeActivity's screen and only replaces the title once the parent has set up; start
 * passes the type id under the "id" extra.
 */
package com.valvalin.kapic.tool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Wallpapers: the content server's tabs of the given type, each a WanTuAEFragment grid.
 */
public class WallpaperListActivity extends AEMakeActivity {

    public static void start(Activity activity, String id) {
        Intent intent = new Intent(activity, WallpaperListActivity.class);
        intent.putExtra("id", id);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvTitle.setText("壁纸");
    }
}
