package com.uu.uunavi.ui;

import static com.uu.uunavi.ui.ScreenWait.button;
import static com.uu.uunavi.ui.ScreenWait.drawnIcons;
import static com.uu.uunavi.ui.ScreenWait.historyLayer;
import static com.uu.uunavi.ui.ScreenWait.switchLayer;
import static com.uu.uunavi.ui.ScreenWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.uu.common.beans.LocationInt;
import com.uu.common.geometry.GEOHelper;
import com.uu.common.geometry.bean.GeoPoint;
import com.uu.common.hardware.ProviderFactory;
import com.uu.common.hardware.audio.AudioProvider;
import com.uu.guide.GuideModule;
import com.uu.guide.RouteGuideBusiness;
import com.uu.location.FreshLocationModule;
import com.uu.rm.FreshRouteMatchModule;
import com.uu.stub.ReplacementServer;
import com.uu.uunavi.R;
import com.uu.uunavi.biz.route.bus.BusRouteManager;
import com.uu.uunavi.biz.MainBusiness;
import com.uu.uunavi.biz.location.LocationManager;
import com.uu.uunavi.biz.mine.UserDataManager;
import com.uu.uunavi.biz.route.history.HistoryManager;
import com.uu.uunavi.ui.helper.DetailHelper;
import com.uu.uunavi.ui.preferences.MapCenterLayout;
import com.uu.uunavi.util.DistanceUtil;
import com.uu.view.Overlay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;

/**
 * The nearby search, its results on a list and on the map, and the place screens they open, up to
 * guidance to a car park and the route history, as a user goes through them from the main map, against the replacement server's places around
 * Tiananmen (the main map's centre before any fix).
 */
@RunWith(RobolectricTestRunner.class)
public class SearchScreensTest {

    private Application app;

    @Before
    public void start() throws Exception {
        ReplacementServer.start(0);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // locating on this test's device: the location module keeps the device it first started on
        FreshLocationModule.reset();
        // guidance and road matching as the app starts them, free of earlier tests' fixes
        FreshRouteMatchModule.reset();
        ReflectionHelpers.setStaticField(GuideModule.class, "instance", null);
        ReflectionHelpers.setStaticField(LocationManager.class, "instance", null);
        // the device's network fix at Tiananmen, which the backup (Baidu) provider reports when the
        // app's locating finds no cell or access point it knows
        Location fix = new Location(android.location.LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(39.9087);
        fix.setLongitude(116.3975);
        fix.setAccuracy(30);
        fix.setTime(System.currentTimeMillis());
        shadowOf((android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .setLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER, fix);
        MainBusiness.splashDelay = Integer.MAX_VALUE;
        ((NormandyApplication) app).initApp();
    }

    // the next screen started, as the main thread gets to it
    private Intent nextStarted() throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(app).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    private Intent nextStarted(Class<? extends Activity> screen) throws Exception {
        Intent next = nextStarted();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    // the nearby search as the main map's button opens it
    private SearchAroundActivity nearbySearch() throws Exception {
        return nearbySearch(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    private SearchAroundActivity nearbySearch(MainActivity main) throws Exception {
        main.findViewById(R.id.main_nearby_btn).performClick();
        final SearchAroundActivity search = open(SearchAroundActivity.class, nextStarted(SearchAroundActivity.class));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((ViewGroup) search.findViewById(R.id.around_search_life_table)).getChildCount() > 0;
            }
        });
        return search;
    }

    // the frequent tag: 0 parking, 1 gas, 2 ATM, 3 toilet
    private static void tapTag(SearchAroundActivity search, int tag) {
        TableRow row = (TableRow) ((TableLayout) search.findViewById(R.id.around_frequently_search_table)).getChildAt(0);
        row.getChildAt(tag).findViewById(R.id.around_search_function_image).performClick();
    }

    // a cell of a tag table's rows (a divider between each two)
    private static View cell(ViewGroup rows, int row, int column) {
        return ((ViewGroup) rows.getChildAt(row * 2)).getChildAt(column).findViewById(R.id.search_more_item_layout);
    }

    private SearchAroundResultActivity resultList(String title) throws Exception {
        SearchAroundResultActivity list = open(SearchAroundResultActivity.class, nextStarted(SearchAroundResultActivity.class));
        assertEquals(title, text(list, R.id.common_title_name));
        return list;
    }

    private static String row(ListView list, int position, int id) {
        shadowOf(list).populateItems();
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void typeIn(SearchAroundActivity search, String keyword) {
        EditText box = (EditText) search.findViewById(R.id.search_bar_content_et);
        box.setText(keyword);
    }

    @Test
    public void nearbyPlacesAreFoundByTagAndKeywordWithSuggestionsAndAKeptHistory() throws Exception {
        final SearchAroundActivity search = nearbySearch();
        // the food table's four tags fill two rows, three a row, with a divider between; empty cells do nothing
        ViewGroup foodTable = (ViewGroup) search.findViewById(R.id.around_search_food_table);
        ViewGroup food = (ViewGroup) ((ViewGroup) ((ViewGroup) foodTable.getChildAt(0)).getChildAt(0)).getChildAt(1);
        assertEquals(3, food.getChildCount());
        assertTrue(cell(food, 1, 0).isClickable());
        assertFalse(cell(food, 1, 1).isClickable());

        tapTag(search, 1);
        ListView gas = (ListView) resultList("搜索：加油站").findViewById(R.id.search_result_list);
        assertEquals(1, gas.getAdapter().getCount());
        assertEquals("1.中石化长安街加油站", row(gas, 0, R.id.nameSearchResultName));
        assertEquals("北京市西城区西长安街", row(gas, 0, R.id.nameSearchResultAddress));

        tapTag(search, 2);
        ListView atms = (ListView) resultList("搜索：ATM").findViewById(R.id.search_result_list);
        assertEquals("1.工商银行ATM东长安街", row(atms, 0, R.id.nameSearchResultName));

        cell(food, 0, 1).performClick();
        ListView roast = (ListView) resultList("搜索：烤鸭").findViewById(R.id.search_result_list);
        assertEquals("1.四季民福烤鸭店", row(roast, 0, R.id.nameSearchResultName));

        // typing brings up suggestions; one opens the places suggested on the map
        search.findViewById(R.id.common_title_right_btn).performClick();
        typeIn(search, "酒店");
        final ListView suggestions = (ListView) search.findViewById(R.id.search_around_association_list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return suggestions.getVisibility() == View.VISIBLE && suggestions.getAdapter().getCount() == 2;
            }
        });
        assertEquals("北京饭店", row(suggestions, 0, R.id.nameSearchResultName));
        // the keyword is marked in the names that hold it
        Spanned name = (Spanned) ((TextView) suggestions.getAdapter().getView(1, null, suggestions)
                .findViewById(R.id.nameSearchResultName)).getText();
        ForegroundColorSpan[] marks = name.getSpans(0, name.length(), ForegroundColorSpan.class);
        assertEquals(1, marks.length);
        assertEquals("如家快捷酒店王府井店", name.toString());
        assertEquals("酒店", name.subSequence(name.getSpanStart(marks[0]), name.getSpanEnd(marks[0])).toString());
        shadowOf(suggestions).performItemClick(0);
        Intent map = nextStarted(SearchAroundResultMapActivity.class);
        assertEquals(4, map.getIntExtra("searchType", 0));
        assertEquals("搜索：酒店", map.getStringExtra("searchContent"));

        // the search button: a keyword that finds nothing says so
        typeIn(search, "滑雪场");
        search.findViewById(R.id.search_bar_search_btn).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return search.getString(R.string.search_around_no_result).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Enter searches the keyword typed
        typeIn(search, "药店");
        EditText box = (EditText) search.findViewById(R.id.search_bar_content_et);
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        ListView drugs = (ListView) resultList("搜索：药店").findViewById(R.id.search_result_list);
        assertEquals("1.同仁堂药店王府井店", row(drugs, 0, R.id.nameSearchResultName));

        // the keywords are kept, newest first, and cleared
        SearchAroundActivity again = nearbySearch();
        ListView history = (ListView) again.findViewById(R.id.search_around_history_record);
        assertEquals(4, history.getAdapter().getCount());
        assertEquals("药店", history.getAdapter().getItem(0));
        assertEquals("滑雪场", history.getAdapter().getItem(1));
        assertEquals("酒店", history.getAdapter().getItem(2));
        shadowOf(history).performItemClick(3);
        ShadowDialog.getLatestDialog().findViewById(R.id.sureBtn).performClick();
        assertEquals(0, history.getAdapter().getCount());
        assertEquals(0, UserDataManager.getHistory(2).getCount());
    }

    @Test
    public void resultsGoOnTheMapFifteenAPageWithAPopupForEach() throws Exception {
        SearchAroundActivity search = nearbySearch();
        tapTag(search, 3);
        SearchAroundResultActivity list = resultList("搜索：厕所");
        assertEquals(15, ((ListView) list.findViewById(R.id.search_result_list)).getAdapter().getCount());
        list.findViewById(R.id.common_title_right_btn).performClick();
        final SearchAroundResultMapActivity map = open(SearchAroundResultMapActivity.class, nextStarted(SearchAroundResultMapActivity.class));
        assertEquals("搜索：厕所", text(map, R.id.common_title_name));
        View bar = map.getWindow().getDecorView();
        Button next = button(bar, "›");
        Button previous = button(bar, "‹");
        assertTrue(text(map, R.id.popup_poi_name).startsWith("1. 公共厕所"));
        for (int i = 0; i < 14; i++) {
            next.performClick();
        }
        assertTrue(text(map, R.id.popup_poi_name).startsWith("15. "));
        // past the page's last: the next page, fetched
        next.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(map, R.id.popup_poi_name).startsWith("1. ");
            }
        });
        next.performClick();
        assertTrue(text(map, R.id.popup_poi_name).startsWith("2. "));
        next.performClick();
        assertEquals(map.getString(R.string.search_result_last_page), ShadowToast.getTextOfLatestToast());
        // back past the first: the page before, kept, at its last
        previous.performClick();
        previous.performClick();
        assertTrue(text(map, R.id.popup_poi_name).startsWith("15. "));
        String name = text(map, R.id.popup_poi_name).substring(4);
        button(bar, map.getString(R.string.search_result_detail)).performClick();
        Intent detail = nextStarted(DetailActivity.class);
        assertEquals(name, detail.getStringExtra("name"));
        button(bar, map.getString(R.string.search_result_go)).performClick();
        assertEquals(name, nextStarted(RouteEntranceActivity.class).getStringExtra("endName"));
        // the list comes back at the page and place the map was at
        map.findViewById(R.id.common_title_back).performClick();
        assertTrue(map.isFinishing());
        assertEquals(1, com.uu.uunavi.ui.helper.SearchResultHelper.SaveRadiusSearchResult.radiusPageIndex);
        assertEquals(14, com.uu.uunavi.ui.helper.SearchResultHelper.SaveRadiusSearchResult.radiusPosition);
    }

    @Test
    public void aPlaceIsCalledSharedCollectedAndLeadsToSearchesAndRoutes() throws Exception {
        SearchAroundActivity search = nearbySearch();
        search.findViewById(R.id.common_title_right_btn).performClick();
        typeIn(search, "北京饭店");
        search.findViewById(R.id.search_bar_search_btn).performClick();
        SearchAroundResultActivity list = resultList("搜索：北京饭店");
        shadowOf((ListView) list.findViewById(R.id.search_result_list)).performItemClick(0);
        final DetailActivity detail = open(DetailActivity.class, nextStarted(DetailActivity.class));
        assertEquals("北京饭店", text(detail, R.id.detail_name_text));
        assertEquals("北京市东城区东长安街33号", text(detail, R.id.detail_address_text));
        assertEquals(View.GONE, detail.findViewById(R.id.detail_collect_date_text).getVisibility());

        // two numbers: the one chosen is dialled
        detail.findViewById(R.id.detail_phont_button).performClick();
        ListView phones = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.phone_select_list);
        assertEquals(2, phones.getAdapter().getCount());
        shadowOf(phones).performItemClick(1);
        assertEquals("tel:010-65138888", nextStarted().getData().toString());

        detail.findViewById(R.id.title_share_btn).performClick();
        Intent sms = nextStarted();
        assertEquals("smsto:", sms.getData().toString());
        assertEquals("名称: 北京饭店\n地址: 北京市东城区东长安街33号\n电话: 010-65137766;010-65138888", sms.getStringExtra("sms_body"));

        // collected through the mark point edit screen, which answers with the place as saved
        detail.findViewById(R.id.title_collect_btn).performClick();
        Intent edit = nextStarted();
        assertEquals(CollectionMarkPointEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(DetailHelper.COLLECT_REQUEST, shadowOf(detail).getNextStartedActivityForResult().requestCode);
        assertEquals("北京市东城区东长安街33号", edit.getStringExtra("addrName"));
        Intent saved = new Intent(edit).putExtra("address", "东长安街33号").putExtra("collect_date", "2026-12-16")
                .putExtra("phone_number", "010-65137766");
        shadowOf(detail).receiveResult(edit, Activity.RESULT_OK, saved);
        assertTrue(((CheckBox) detail.findViewById(R.id.title_collect_check)).isChecked());
        assertEquals("收藏时间：2026-12-16", text(detail, R.id.detail_collect_date_text));
        assertEquals("东长安街33号", text(detail, R.id.detail_address_text));

        detail.findViewById(R.id.detail_near_layout).performClick();
        assertEquals("东长安街33号", nextStarted(SearchAroundActivity.class).getStringExtra("address"));
        detail.findViewById(R.id.detail_start_layout).performClick();
        assertEquals("北京饭店", nextStarted(RouteEntranceActivity.class).getStringExtra("startName"));

        // as destination, handed to route calculation from here
        detail.findViewById(R.id.detail_dest_layout).performClick();
        final RouteEntranceActivity route = open(RouteEntranceActivity.class, nextStarted(RouteEntranceActivity.class));
        assertEquals("北京饭店", text(route, R.id.route_end_text));
        route.findViewById(R.id.route_calc_btn).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(route, R.id.route_result_text).startsWith("全程");
            }
        });
        // the route's turns on the map, or the bus plans between the two points
        route.findViewById(R.id.route_detail_btn).performClick();
        nextStarted(RouteDriveDetailMapActivity.class);
        route.findViewById(R.id.route_bus_btn).performClick();
        nextStarted(RouteBusAllRouteListActivity.class);
        assertEquals("北京饭店", BusRouteManager.getEndName());

        // food around the place
        detail.findViewById(R.id.detail_food_btn).performClick();
        ListView food = (ListView) resultList("搜索：美食").findViewById(R.id.search_result_list);
        assertEquals("1.吉野家王府井店", row(food, 0, R.id.nameSearchResultName));
    }

    // The car parks around the main map's centre, as the nearby search's parking tag lists them.
    private ListView carParks() throws Exception {
        return carParks(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    private ListView carParks(MainActivity main) throws Exception {
        tapTag(nearbySearch(main), 0);
        SearchAroundResultActivity list = resultList("搜索：停车场");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, list.findViewById(R.id.search_result_list).getVisibility());
        return (ListView) list.findViewById(R.id.parking_nearby_list);
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void carParksNearTheMainMapAreListedWithDistanceAndVacancy() throws Exception {
        ListView parks = carParks();
        assertEquals(4, parks.getAdapter().getCount());
        View first = row(parks, 0);
        assertEquals("1.天安门东停车场", ((TextView) first.findViewById(R.id.name_textview)).getText().toString());
        assertEquals("空位较多", ((TextView) first.findViewById(R.id.room)).getText().toString());
        assertEquals("10元/小时", ((TextView) first.findViewById(R.id.price)).getText().toString());
        assertEquals(View.GONE, first.findViewById(R.id.address).getVisibility());
        int metres = (int) GEOHelper.distance(new GeoPoint((int) (39.9087 * 9216000), (int) (116.3975 * 9216000)),
                new GeoPoint((int) (39.908 * 9216000), (int) (116.403 * 9216000)));
        assertEquals(DistanceUtil.formatDistance(metres), ((TextView) first.findViewById(R.id.dist)).getText().toString());
        // no price and an unknown vacancy: the address
        View hall = row(parks, 2);
        assertEquals("3.人民大会堂西停车场", ((TextView) hall.findViewById(R.id.name_textview)).getText().toString());
        assertEquals(View.GONE, hall.findViewById(R.id.room).getVisibility());
        assertEquals(View.GONE, hall.findViewById(R.id.price).getVisibility());
        assertEquals("北京市西城区西长安街", ((TextView) hall.findViewById(R.id.address)).getText().toString());

        first.findViewById(R.id.guide_img).performClick();
        assertEquals("天安门东停车场", nextStarted(RouteEntranceActivity.class).getStringExtra("endName"));
        shadowOf(parks).performItemClick(1);
        Intent detail = nextStarted(ParkDetailActivity.class);
        assertEquals("国家博物馆停车场", detail.getStringExtra("name"));
        assertNotNull(detail.getSerializableExtra("park_info"));
    }

    @Test
    public void aCarParkShowsItsPictureFeesVacancyAndCardsAndIsCollectedAndRoutedTo() throws Exception {
        shadowOf(carParks()).performItemClick(0);
        final ParkDetailActivity park = open(ParkDetailActivity.class, nextStarted(ParkDetailActivity.class));
        assertEquals("天安门东停车场", text(park, R.id.detail_name_text));
        assertEquals("空位：空位较多", text(park, R.id.detail_vacancy_text));
        assertEquals("小型车 10元/小时", text(park, R.id.detail_price_info_text));
        assertEquals("24小时营业", text(park, R.id.detail_price_describe_text));
        assertEquals(View.VISIBLE, park.findViewById(R.id.detail_price_leaguer_month_img).getVisibility());
        assertEquals(View.GONE, park.findViewById(R.id.detail_price_leaguer_season_img).getVisibility());
        assertEquals(View.GONE, park.findViewById(R.id.detail_price_leaguer_half_img).getVisibility());
        assertEquals(View.VISIBLE, park.findViewById(R.id.detail_price_leaguer_year_img).getVisibility());
        // the picture, from the image server
        final ViewGroup pictures = (ViewGroup) park.findViewById(R.id.detail_image_page);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pictures.getChildCount() == 1
                        && ((android.widget.ImageView) pictures.getChildAt(0)).getScaleType() == android.widget.ImageView.ScaleType.CENTER_CROP;
            }
        });
        assertTrue(((android.widget.ImageView) pictures.getChildAt(0)).getDrawable().getIntrinsicWidth() > 0);

        park.findViewById(R.id.detail_price_detail_text).performClick();
        ViewGroup lines = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.park_price_detail_lines);
        assertEquals(2, lines.getChildCount());
        assertEquals("白天 5元/小时", ((TextView) lines.getChildAt(0)).getText().toString());
        ShadowDialog.getLatestDialog().cancel();

        park.findViewById(R.id.title_collect_btn).performClick();
        Intent edit = nextStarted();
        assertEquals(CollectionMarkPointEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(DetailHelper.COLLECT_REQUEST, shadowOf(park).getNextStartedActivityForResult().requestCode);
        shadowOf(park).receiveResult(edit, Activity.RESULT_OK, new Intent(edit)
                .putExtra("address", "北京市东城区东长安街").putExtra("collect_date", "2026-12-16"));
        assertTrue(((CheckBox) park.findViewById(R.id.title_collect_check)).isChecked());
        assertEquals("收藏时间：2026-12-16", text(park, R.id.detail_collect_date_text));
        assertEquals("小型车 10元/小时", text(park, R.id.detail_price_info_text));

        park.findViewById(R.id.detail_dest_layout).performClick();
        assertEquals("天安门东停车场", nextStarted(RouteEntranceActivity.class).getStringExtra("endName"));
        park.findViewById(R.id.detail_near_layout).performClick();
        assertEquals("北京市东城区东长安街", nextStarted(SearchAroundActivity.class).getStringExtra("address"));
    }

    // The device's fix, once the app's locating has taken it.
    private static void waitForLocation() throws Exception {
        for (int i = 0; i < 400 && LocationManager.getInstance().getLastLocation() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertNotNull(LocationManager.getInstance().getLastLocation());
    }

    @Test
    public void theMainMapTellsHowFarAndWhichWayTheLocationIsFromItsCentre() throws Exception {
        waitForLocation();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final MapCenterLayout center = (MapCenterLayout) main.findViewById(R.id.main_map_center);
        GeoPoint me = new GeoPoint(LocationManager.getInstance().getCurrentLocation().latitudeRaw,
                LocationManager.getInstance().getCurrentLocation().longitudeRaw);
        // the map moved about a kilometre east of the location
        final GeoPoint east = new GeoPoint(me.latitude, me.longitude + (int) (0.012 * 9216000));
        main.getMapController().setCenter(east);
        main.getMapView().refresh();
        final String distance = DistanceUtil.formatDistance((int) GEOHelper.distance(east, me));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return distance.equals(text(center, R.id.map_center_text));
            }
        });
        assertEquals("1.0公里", distance);
        assertEquals(View.VISIBLE, center.getVisibility());
        // the arrow points west, to the location
        float angle = (Float) center.findViewById(R.id.map_center_img).getTag();
        assertEquals(270, (angle + 360) % 360, 1);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void theDesignatedDriverPageOpensAtTheCurrentPositionInBaiduCoordinates() throws Exception {
        waitForLocation();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_designated_driving_btn).performClick();
        DesignatedDrivingActivity driving = open(DesignatedDrivingActivity.class, nextStarted(DesignatedDrivingActivity.class));
        assertEquals("代驾", text(driving, R.id.common_title_name));
        android.webkit.WebView web = (android.webkit.WebView) driving.findViewById(R.id.wv);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(System.getProperty("uu.server") + "/app/index.html?from=PARTNER_ID&lng="));
        android.net.Uri page = android.net.Uri.parse(url);
        double lng = Double.parseDouble(page.getQueryParameter("lng"));
        double lat = Double.parseDouble(page.getQueryParameter("lat"));
        // Baidu's coordinates lie about 0.0065 east and 0.006 north of the common ones
        assertEquals(116.3975 + 0.0065, lng, 0.001);
        assertEquals(39.9087 + 0.006, lat, 0.001);
        InputStream in = new URL(url).openStream();
        String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        assertTrue(html, html.contains("司机将到您的位置：经度 " + page.getQueryParameter("lng")));

        // a number on the page goes to the dialler; back with no page before closes the screen
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:4008103887"));
        assertEquals("tel:4008103887", nextStarted().getData().toString());
        driving.findViewById(R.id.common_title_back).performClick();
        assertTrue(driving.isFinishing());
    }

    // From the main map's car parks: the route to the one named is calculated on the route
    // entrance, whose start button starts guidance on it and goes back to the main map.
    private void guideTo(ActivityController<MainActivity> main, String park) throws Exception {
        ListView parks = carParks(main.get());
        for (int i = 0; i < parks.getAdapter().getCount(); i++) {
            if (((TextView) row(parks, i).findViewById(R.id.name_textview)).getText().toString().endsWith(park)) {
                row(parks, i).findViewById(R.id.guide_img).performClick();
            }
        }
        final RouteEntranceActivity route = open(RouteEntranceActivity.class, nextStarted(RouteEntranceActivity.class));
        assertEquals(park, text(route, R.id.route_end_text));
        route.findViewById(R.id.route_calc_btn).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return route.findViewById(R.id.route_start_btn).getVisibility() == View.VISIBLE;
            }
        });
        route.findViewById(R.id.route_start_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(route.isFinishing());
        main.pause().resume();
    }

    @Test
    @Config(shadows = ScreenWait.CountingGLES20.class)
    public void guidedDestinationsAreKeptInTheRouteHistoryNewestFirstAndDrawnOnTheMainMap() throws Exception {
        // this test's own history file
        ReflectionHelpers.setField(HistoryManager.getInstance(), "helper", null);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        guideTo(main, "天安门东停车场");
        main.get().findViewById(R.id.main_stop_guide_btn).performClick();
        guideTo(main, "国家博物馆停车场");
        // both on the main map
        Overlay historyLayer = historyLayer(main.get());
        assertEquals(2, drawnIcons(main.get(), historyLayer));
        main.get().findViewById(R.id.main_history_btn).performClick();
        ListView history = (ListView) main.get().findViewById(R.id.main_history_list);
        assertEquals(2, history.getAdapter().getCount());
        assertEquals("国家博物馆停车场", history.getAdapter().getItem(0));
        assertEquals("天安门东停车场", history.getAdapter().getItem(1));
        // a destination deleted by a long press leaves the list and the map
        history.getOnItemLongClickListener().onItemLongClick(history, null, 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.main_delete_one).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return history.getAdapter().getCount() == 1;
            }
        });
        assertEquals(1, drawnIcons(main.get(), historyLayer));
        // none with 历史目的地 switched off
        switchLayer(main.get(), R.id.setting_map_check_point_box);
        assertEquals(0, drawnIcons(main.get(), historyLayer));

        // My tracks' history destinations, from the main map's My UU
        main.get().findViewById(R.id.main_my_uu_btn).performClick();
        MyUUActivity myUU = open(MyUUActivity.class, nextStarted(MyUUActivity.class));
        myUU.findViewById(R.id.user_track_point).performClick();
        CollectionMyTrackActivity tracks = open(CollectionMyTrackActivity.class, nextStarted(CollectionMyTrackActivity.class));
        shadowOf(Looper.getMainLooper()).idle();
        ListView destinations = (ListView) tracks.viewPager.getChildAt(0).findViewById(R.id.collection_page_list);
        assertEquals(1, destinations.getAdapter().getCount());
        assertEquals("国家博物馆停车场", text(row(destinations, 0), R.id.collection_row_title));
        main.get().findViewById(R.id.main_stop_guide_btn).performClick();
    }

    private long fixTime = System.currentTimeMillis();

    // A GPS fix a second after the last, at 12 m/s.
    private void fix(double lon, double lat, float bearing) {
        Location fix = new Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLongitude(lon);
        fix.setLatitude(lat);
        fix.setSpeed(12);
        fix.setBearing(bearing);
        fix.setAccuracy(5);
        Bundle satellites = new Bundle();
        satellites.putInt("satellites", 6);
        fix.setExtras(satellites);
        fix.setTime(fixTime += 1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    @Test
    public void guidanceStartedOnTheRouteEntranceSpeaksTheTurnAsTheCarDrivesAndTheMainMapStopsIt() throws Exception {
        // the texts to speak stay queued in a voice that no thread plays
        AudioProvider voice = new AudioProvider();
        AudioProvider playing = ReflectionHelpers.getField(ProviderFactory.getInstance(), "audioProvider");
        ReflectionHelpers.setField(ProviderFactory.getInstance(), "audioProvider", voice);
        List<String> spoken = new ArrayList<String>();
        try {
            // on Chang'an Avenue, heading east to Nanheyan Street
            fix(116.3990, 39.9075, 90);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    LocationInt at = LocationManager.getInstance().getLastLocation();
                    return at != null && Math.abs(at.longitudeRaw - 116.3990 * 9216000) < 2000;
                }
            });
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            guideTo(main, "天安门东停车场");
            assertTrue(RouteGuideBusiness.isGuiding());
            assertEquals(View.VISIBLE, main.get().findViewById(R.id.main_stop_guide_btn).getVisibility());
            // east to the junction, then left up Nanheyan Street
            for (int i = 1; i < 40 && !spoken.toString().contains("路口左转"); i++) {
                double lon = Math.min(116.3990 + i * 12 / 85000.0, 116.4030);
                double lat = 39.9075 + Math.max(0, i * 12 - 340) / 111000.0;
                fix(lon, lat, lat > 39.9075 ? 0 : 90);
                Thread.sleep(100);
                List<Object> tasks = new ArrayList<Object>();
                ReflectionHelpers.<BlockingQueue<?>>getField(voice, "taskQueue").drainTo(tasks);
                for (Object task : tasks) {
                    spoken.add(ReflectionHelpers.<String>getField(task, "text"));
                }
            }
            assertTrue(spoken.toString(), spoken.toString().contains("路口左转"));

            main.get().findViewById(R.id.main_stop_guide_btn).performClick();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return !RouteGuideBusiness.isGuiding();
                }
            });
            assertEquals(View.GONE, main.get().findViewById(R.id.main_stop_guide_btn).getVisibility());
        } finally {
            ReflectionHelpers.setField(ProviderFactory.getInstance(), "audioProvider", playing);
        }
    }
}
