/*
 * Robolectric tests for the list screens that page tabs of pictures from the stub content server.
 * loadList is the shared path through each test. It starts a screen with a type id as the "id"
 * extra and waits for the tab count, then for the first tab's grid and its item count. Finally it
 * lays the grid out so item views exist to tap. The ids below choose which content set the stub
 * serves.
 */
package com.valvalin.kapic;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.stubs.StubServer;
import com.valvalin.kapic.home.HomeFragment;
import com.valvalin.kapic.tool.AEMakeActivity;
import com.valvalin.kapic.tool.HeadListActivity;
import com.valvalin.kapic.tool.WallpaperDetailActivity;
import com.valvalin.kapic.tool.WallpaperListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The content lists (greetings, wallpapers, avatars) load their tabs and pictures from the stub
 * content server; a wallpaper opens full size and saves, an avatar saves on a tap.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentListsTest {
    /**
     * Each id is passed verbatim as the id extra. The tab and picture counts asserted for it
     * depend on what the stub server holds under that id.
     */
    static final String WALLPAPERS = "cdc86bb7c7194f54811a86cec05e4850";
    static final String GREETINGS = "6b243cb9e844401c95086f19b872988c";
    static final String AVATARS = "b4e6464111c74a18aabb2c7fb70b01f3";

    @Before
    public void startServers() {
        StubServer.start();
    }

    /** Starts the list screen and waits for its tabs and the first tab's pictures. */
    static RecyclerView loadList(Class<? extends Activity> cls, String typeId, int tabs, int pictures) {
        Activity activity = Robolectric.buildActivity(cls, new Intent().putExtra("id", typeId)).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // Tabs come from a network reply, so until then the adapter is null or holds fewer pages.
        Wait.until("the tabs", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == tabs);
        // The grid lives in the first tab's page and is absent until that page is built, so it is
        // polled.
        Wait.until("the first tab's grid", () -> activity.findViewById(R.id.aeRy) != null);
        RecyclerView grid = activity.findViewById(R.id.aeRy);
        Wait.until("the pictures", () -> grid.getAdapter().getItemCount() == pictures);
        // Without a measure and layout the RecyclerView binds no children, and
        // findViewHolderForAdapterPosition returns null. A 1080 by 1920 frame gives the first item
        // a holder.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid;
    }

    @Test
    public void greetingsLoadTheirTabsAndPictures() {
        // Greetings load 2 tabs, with 4 pictures in the first tab.
        loadList(AEMakeActivity.class, GREETINGS, 2, 4);
    }

    @Test
    public void wallpapersOpenFullSizeAndSave() {
        RecyclerView grid = loadList(WallpaperListActivity.class, WALLPAPERS, 2, 20);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The grid's context is the list activity, and that activity's shadow records the detail
        // screen the tap launched.
        Intent detail = shadowOf((Activity) grid.getContext()).getNextStartedActivity();
        assertEquals(WallpaperDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Scenery 1", detail.getStringExtra("title"));
        // The recorded intent is replayed, so the detail screen is built with the same extras the
        // tap sent.
        Activity screen = Robolectric.buildActivity(WallpaperDetailActivity.class, detail).setup().get();
        screen.findViewById(R.id.tvSave).performClick();
        Wait.until("the saved toast", () -> "图片已保存到相册".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Load more at the grid's end brings the second page (Scenery holds 25). */
    @Test
    public void wallpapersLoadTheirSecondPage() {
        RecyclerView grid = loadList(WallpaperListActivity.class, WALLPAPERS, 2, 20);
        // autoLoadMore returns true when it starts a load. The stub then adds the rest of the set:
        // 20 + 5 = 25.
        assertTrue(((SmartRefreshLayout) grid.getParent()).autoLoadMore());
        Wait.until("the second page", () -> grid.getAdapter().getItemCount() == 25);
    }

    @Test
    public void legacyHomeTabsLoad() {
        // A bare FragmentActivity hosts HomeFragment alone. commitNow attaches it synchronously,
        // so its viewPager can be found at once.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, HomeFragment.newInstance()).commitNow();
        ViewPager pager = host.findViewById(R.id.viewPager);
        Wait.until("the home tabs", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
    }

    @Test
    public void avatarsSaveOnATap() {
        // Avatars have a single tab of 5 pictures. A tap downloads straight away and opens no
        // screen.
        RecyclerView grid = loadList(HeadListActivity.class, AVATARS, 1, 5);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Wait.until("the download toast", () -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));
    }
}
