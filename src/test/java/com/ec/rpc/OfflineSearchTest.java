package com.ec.rpc;

import static org.junit.Assert.assertEquals;

import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.jobs.RPCIndexPublicationJob;
import com.ec.rpc.search.RPCSearchManager;
import com.ec.rpc.search.SearchMode;
import com.ec.rpc.ui.provider.ProviderCallBack;
import com.ec.rpc.util.FileUtils;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A publication page indexed into its search database is found by an offline search. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.ec.rpc.app.Application.class)
public class OfflineSearchTest {

    @Test
    public void indexedPageIsFound() throws Throwable {
        String dir = Settings.getDataModalPath("publications", "pub1");
        FileUtils.writeFile("[{\"pageid\":\"p7\",\"content\":{\"a1\":\"A blue sofa for two\",\"a2\":\"Oak table\"}}]",
                dir + "/", "p7.json");
        new RPCIndexPublicationJob("pub1", dir + "/p7.json").onRun();

        final Object[] result = new Object[1];
        RPCSearchManager.getSearch(SearchMode.OFFLINE, "content").query("pub1", "sofa", new ProviderCallBack() {
            @Override
            public void setData(Object data, String contentType) {
                result[0] = data;
            }

            @Override
            public void onError(int code, String errorMessage) {
                result[0] = "error " + code;
            }
        });

        JSONArray hits = (JSONArray) result[0];
        assertEquals(1, hits.length());
        assertEquals("p7", hits.getJSONObject(0).getString("pageid"));
    }
}
