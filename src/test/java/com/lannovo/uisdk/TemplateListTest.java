/*
 * A Robolectric test of the template list screen against StubServer: it opens TemplateActivity,
 * waits for the sort list and then a page fragment's list to fill, clicks the second row and
 * checks the Intent that opens the detail screen. It then checks that, in edit mode, a view holder
 * bound twice reports its latest row. await is shared with TemplateMakeTest; waitFor comes from
 * TemplateUseTest.
 */
package com.lannovo.uisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.lannovo.template.R;
import com.lannovo.uisdk.bean.template.TemplateShowInfo;
import com.lannovo.uisdk.ui.template.TemplateActivity;
import com.lannovo.uisdk.ui.template.TemplateDetailActivity;
import com.lannovo.uisdk.ui.template.adapter.TemplateAdapter;
import com.lannovo.uisdk.ui.template.fragment.TemplateWebFragment;
import com.stubs.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TemplateListTest {

    /**
     * Polls up to 500 times, 20 ms apart (about 10 s), running the main looper each time so that
     * posted values are delivered; it returns null if no value arrives in that time.
     */
    static <T> T await(LiveData<T> data) throws InterruptedException {
        for (int i = 0; i < 500 && data.getValue() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return data.getValue();
    }

    @Test
    public void templatesAreListedBySortFromTheTemplateServerAndOneOpens() throws Exception {
        StubServer.start();
        // visible() attaches the activity's views, so its fragments get views to search.
        TemplateActivity activity = Robolectric.buildActivity(TemplateActivity.class).setup().visible().get();
        RecyclerView sorts = activity.findViewById(R.id.rv_sort);
        // "all" first, then the server's sorts
        TemplateUseTest.waitFor(() -> sorts.getAdapter().getItemCount() >= 3 ? true : null);
        // The lambda returns the list of the first TemplateWebFragment that has a view and at
        // least two rows, and null while there is none.
        RecyclerView page = TemplateUseTest.waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof TemplateWebFragment && f.getView() != null) {
                    RecyclerView rv = f.getView().findViewById(R.id.rv_ae);
                    if (rv.getAdapter().getItemCount() >= 2) return rv;
                }
            }
            return null;
        });
        // Laying out at 1080 by 1920 creates the view holders; the row at position 1 exists
        // because at least two rows were waited for.
        page.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 1080, 1920);
        page.findViewHolderForAdapterPosition(1).itemView.performClick();

        // getNextStartedActivity hands back the Intent that the row click started.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(TemplateDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("param_ae_position", -1));
        ArrayList<TemplateShowInfo> list = detail.getParcelableArrayListExtra("param_data");
        // The detail screen receives the page's whole list, not just the clicked template.
        assertEquals(page.getAdapter().getItemCount(), list.size());
        boolean trip = false;
        // The expected info text starts with a space; one entry named Trip must carry exactly that
        // text.
        for (TemplateShowInfo info : list) trip |= info.getName().equals("Trip") && info.getInfo().equals(" Picture:2 Text:1");
        assertTrue(trip);

        // In edit mode a view bound again, to another row, reports that row.
        RecyclerView.Adapter adapter = page.getAdapter();
        ((TemplateAdapter) adapter).setEdit(true);
        // The holder is made and bound directly through the adapter; binding row 1 after row 0
        // must make the click report 1.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(page, 0);
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 1);
        holder.itemView.performClick();
        assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("param_ae_position", -1));
    }
}
