package com.uu.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.uu.common.CommonModule;
import com.uu.common.geometry.bean.GeoPoint;
import com.uu.search.addr.AddrRequire;
import com.uu.search.addr.AddrSearchListener;
import com.uu.search.addr.bean.AddrInfo;
import com.uu.search.poi.CategoryRadiusAreaRequire;
import com.uu.search.poi.PoiSearchListener;
import com.uu.search.poi.bean.ParkInfo;
import com.uu.search.poi.bean.PoiInfo;
import com.uu.search.poi.bean.PoiNormalResult;
import com.uu.search.poi.bean.PoiSearchResult;
import com.uu.stub.ReplacementServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchModuleTest {

    // Tiananmen, in 1/2560 arc seconds
    private static final GeoPoint TIANANMEN = new GeoPoint((int) (39.9087 * 9216000), (int) (116.3975 * 9216000));

    private final List<Object> answers = new ArrayList<Object>();

    @Before
    public void start() throws Exception {
        ReplacementServer.start(0);
        Context context = RuntimeEnvironment.getApplication();
        CommonModule.getInstance().initialize(context, context.getFilesDir().getPath(), "navi", "1.0", "uuid");
    }

    private List<PoiInfo> search(String category, int radius, int page, int size, GeoPoint center) {
        CategoryRadiusAreaRequire require = new CategoryRadiusAreaRequire();
        require.setCategory(category);
        require.setRadius(radius);
        require.setPageIndex(page);
        require.setPageSize(size);
        require.setCenter(center);
        answers.clear();
        SearchModule.search(require, new PoiSearchListener() {
            @Override
            public void onSearchFinished(int requestId, PoiSearchResult result) {
                answers.add(requestId);
                answers.add(result);
            }
        });
        assertEquals(0, answers.get(0));
        return ((PoiNormalResult) answers.get(1)).getPoiList();
    }

    @Test
    public void carParksWithinAKilometreNearestFirst() {
        List<PoiInfo> parks = search("停车场", 1000, 1, 30, TIANANMEN);
        assertEquals(3, parks.size());
        assertEquals("天安门东停车场", parks.get(0).getName());
        assertTrue(parks.get(0).getDistance() < parks.get(1).getDistance());
        assertTrue(parks.get(2).getDistance() <= 1000);
        ParkInfo park = parks.get(0).getParkInfo();
        assertTrue(parks.get(0).isParkingLot());
        assertEquals("10元/小时", park.getPrice());
        assertEquals("空位较多", park.getParkingState().getSpaceStatus());
        assertTrue(park.getLeaguer().hasMonth() && park.getLeaguer().hasYear() && !park.getLeaguer().hasSeason());
        assertEquals(2, park.getPriceDetails().size());
        assertEquals((int) (39.9080 * 9216000), parks.get(0).getLatitude());
    }

    @Test
    public void pagesFollowEachOtherAndNothingFoundIsAnEmptyPage() {
        List<PoiInfo> first = search("餐饮", 2000, 1, 2, TIANANMEN);
        List<PoiInfo> second = search("餐饮", 2000, 2, 2, TIANANMEN);
        assertEquals(2, second.size());
        assertTrue(first.get(1).getDistance() <= second.get(0).getDistance());
        assertEquals(1, search("餐饮", 2000, 3, 2, TIANANMEN).size());
        assertEquals(0, search("停车场", 1000, 1, 30, new GeoPoint(0, 0)).size());
    }

    @Test
    public void theAddressOfAPointNamesItsCityAndDistrict() {
        AddrRequire require = new AddrRequire();
        require.setPoint(new GeoPoint((int) (38.07 * 9216000), (int) (114.56 * 9216000)));
        require.prepare();
        SearchModule.searchAddress(require, new AddrSearchListener() {
            @Override
            public void onSearchResult(int code, AddrInfo result) {
                answers.add(code);
                answers.add(result);
            }
        });
        assertEquals(0, answers.get(0));
        assertEquals("石家庄市", ((AddrInfo) answers.get(1)).getCity());
        assertEquals("长安区", ((AddrInfo) answers.get(1)).getDistrict());
    }

    @Test
    public void aCancelledSearchIsNotReported() {
        CategoryRadiusAreaRequire require = new CategoryRadiusAreaRequire();
        require.setCategory("停车场");
        require.setRadius(1000);
        require.setCenter(TIANANMEN);
        require.cancel();
        SearchModule.search(require, new PoiSearchListener() {
            @Override
            public void onSearchFinished(int requestId, PoiSearchResult result) {
                answers.add(result);
            }
        });
        assertTrue(answers.isEmpty());
    }
}
