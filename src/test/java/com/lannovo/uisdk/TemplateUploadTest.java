package com.lannovo.uisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import com.lannovo.bean.SortBean;
import com.lannovo.bean.UploadResult;
import com.lannovo.net.repository.PENetworkRepository;
import com.lannovo.uisdk.bean.template.TemplateShowInfo;
import com.lannovo.uisdk.data.vm.template.TemplateActivityVM;
import com.stubs.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

@RunWith(RobolectricTestRunner.class)
public class TemplateUploadTest {

    private static MultipartBody.Part file(String key, String name) {
        return MultipartBody.Part.createFormData(key, name, RequestBody.create(MediaType.parse("application/octet-stream"), new byte[]{1, 2, 3}));
    }

    @Test
    public void anUploadedTemplateIsListedUnderItsNewSort() throws Exception {
        StubServer.start();
        List<MultipartBody.Part> parts = new ArrayList<>();
        String[][] fields = {{"appkey", PENetworkRepository.getAppkey()}, {"name", "Mine"}, {"desc", "made here"},
                {"picture_need", "1"}, {"video_need", "0"}, {"text_need", "0"}, {"type", "templateApiImage"},
                {"type_name", "Uploads"}, {"width", "720"}, {"height", "720"}};
        for (String[] field : fields) {
            parts.add(MultipartBody.Part.createFormData(field[0], field[1]));
        }
        UploadResult result = PENetworkRepository.upload(parts, file("file", "file.zip"), file("cover", "cover.jpg"));
        assertEquals(0, result.getCode());

        TemplateActivityVM model = new TemplateActivityVM(ApplicationProvider.<Application>getApplicationContext());
        model.loadSort();
        SortBean sort = null;
        for (SortBean bean : TemplateListTest.await(model.getSortData())) {
            if (bean.getName().equals("Uploads")) sort = bean;
        }
        model.loadData(sort);
        List<TemplateShowInfo> list = TemplateListTest.await(model.getData());
        assertEquals("Mine", list.get(0).getName());
        assertTrue(list.get(0).getFile().endsWith("/file.zip"));
    }
}
