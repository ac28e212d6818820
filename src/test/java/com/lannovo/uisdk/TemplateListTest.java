package com.lannovo.uisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.test.core.app.ApplicationProvider;

import com.lannovo.bean.SortBean;
import com.lannovo.uisdk.bean.template.TemplateShowInfo;
import com.lannovo.uisdk.data.vm.template.TemplateActivityVM;
import com.stubs.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TemplateListTest {

    static <T> T await(LiveData<T> data) throws InterruptedException {
        for (int i = 0; i < 500 && data.getValue() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return data.getValue();
    }

    @Test
    public void sortsAndTemplatesOfASortLoadFromTheTemplateServer() throws Exception {
        StubServer.start();
        TemplateActivityVM model = new TemplateActivityVM(ApplicationProvider.<Application>getApplicationContext());
        model.loadSort();
        List<SortBean> sorts = await(model.getSortData());
        assertEquals("Travel", sorts.get(0).getName());

        model.loadData(sorts.get(0));
        List<TemplateShowInfo> list = await(model.getData());
        assertEquals(1, list.size());
        TemplateShowInfo trip = list.get(0);
        assertEquals("Trip", trip.getName());
        assertTrue(trip.getFile().endsWith("templates/trip.zip"));
        assertTrue(trip.getVideo().startsWith("http"));
        assertEquals(" Picture:2 Text:1", trip.getInfo());
    }
}
