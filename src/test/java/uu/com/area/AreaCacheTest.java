package uu.com.area;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.uu.common.CommonModule;
import com.uu.stub.ReplacementServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AreaCacheTest {

    @Test
    public void fetchesStoresAndReloadsTheAreaCodes() throws Exception {
        ReplacementServer.start(0);
        Context context = RuntimeEnvironment.getApplication();
        CommonModule.getInstance().initialize(context, context.getFilesDir().getPath(), "navi", "1.0", "uuid");
        AreaCache cache = new AreaCache(context.getFilesDir().getPath());

        // the bundled codes first
        List<AreaComponent> areas = AreaParser.parseAreas(cache.loadData(context));
        assertEquals("default", cache.getCachedCode());
        assertEquals(2, areas.size());
        AreaComponent beijing = areas.get(0);
        assertEquals(2, beijing.getType());
        assertEquals(512, beijing.getChildren().get(0).getType());
        assertNull(beijing.getChildren().get(0).getChildren());
        AreaComponent hebei = areas.get(1);
        assertEquals(1, hebei.getType());
        AreaComponent city = hebei.getChildren().get(0);
        assertEquals(16, city.getType());
        assertEquals(130100, city.getAdminCode());
        assertEquals("长安区", city.getChildren().get(0).getName());
        assertEquals(256, city.getChildren().get(0).getType());

        // the server's newer codes are kept and taken on the next load
        assertTrue(cache.update());
        assertEquals("default", cache.getCachedCode());
        areas = AreaParser.parseAreas(cache.loadData(context));
        assertEquals(3, areas.size());
        assertEquals(310000, areas.get(2).getAdminCode());
        String etag = cache.getCachedCode();
        assertFalse("default".equals(etag));

        // an unchanged ETag keeps the cached codes
        assertFalse(cache.update());
        assertEquals(3, AreaParser.parseAreas(cache.loadData(context)).size());
        assertEquals(etag, cache.getCachedCode());
    }
}
