package com.uu.uunavi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.uu.common.json.JsonHelper;
import com.uu.common.util.CopyFile;
import com.uu.common.util.ExStorageFileConfig;
import com.uu.location.FreshLocationModule;
import com.uu.location.LocationModule;
import com.uu.location.controller.LocationController;
import com.uu.rm.RouteMatchModule;
import com.uu.stub.ReplacementServer;
import com.uu.uunavi.R;
import com.uu.uunavi.biz.MainBusiness;
import com.uu.uunavi.biz.area.AddrInfoUpdater;
import com.uu.uunavi.biz.area.SrchViolationInfoProvider;
import com.uu.uunavi.biz.area.SrchWeatherInfoProvider;
import com.uu.uunavi.biz.bo.ViolationInfoResultBo;
import com.uu.uunavi.biz.location.LocationManager;
import com.uu.uunavi.config.FileConfig;
import com.uu.uunavi.ui.helper.QueryTrafficViolationHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The vehicle and violation screens run as a user runs them, against the replacement server: add
 * and edit a vehicle, page through my vehicles, pick a brand and model, query violations by city
 * and read the result, pick a city, and the violation area data of the start.
 */
@RunWith(RobolectricTestRunner.class)
public class VehicleScreensTest {

    private Application app;

    @Before
    public void start() throws Exception {
        ReplacementServer.start(0);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // locating and the area data live as long as the process: this test's install starts afresh
        FreshLocationModule.reset();
        ReflectionHelpers.setStaticField(LocationManager.class, "instance", null);
        AddrInfoUpdater.provinceReady = true;
        SrchViolationInfoProvider.provinces.clear();
        QueryTrafficViolationHelper.release();
        org.robolectric.shadows.ShadowLocationManager gps = shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        gps.setLocationEnabled(true);
        gps.setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        ((NormandyApplication) app).initApp();
    }

    // This test's locating stops with it, so no timer of it runs into the next test, and the
    // controller's flags and Baidu accuracy filter, which its fixes moved, are as at a fresh start.
    @After
    public void stopLocating() {
        LocationModule.getInstance().stop();
        LocationModule.getInstance().stopNetwork();
        LocationController.fixAcquired = false;
        LocationController.firstFixReceived = false;
        LocationController.baiduFixReceived = false;
        LocationController.locationReceived = false;
        LocationController.accuracyFailCount = 0;
        LocationController.accuracyThreshold = 2000;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Runs the main looper until the condition holds, while workers reach the server.
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    // The screen the app started last, checked to be of that class.
    private Intent started(Class<?> type) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    // The config's version of the violation area data on the device; -1 while it has none (or
    // is being written).
    private static int areaVersion() {
        JSONObject config = JsonHelper.parseObject(CopyFile.readText(ExStorageFileConfig.getGlobalConfigPath()));
        return config == null || config.optJSONObject("android") == null ? -1 : config.optJSONObject("android").optInt("violation", -1);
    }

    // The app starts as after the splash: the main screen's post-splash work loads the area data
    // and, online, takes the server's newer data.
    private void startApp(final int areaVersion) throws Exception {
        MainBusiness.splashDelay = 0;
        open(MainActivity.class, new Intent(app, MainActivity.class));
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return !SrchViolationInfoProvider.provinces.isEmpty() && areaVersion() == areaVersion;
            }
        });
    }

    // Fills the add form and saves it; the brand comes back from the brand screen.
    private void addVehicle(String number, String brand, String model, String engine, String vin) throws Exception {
        EditVehilceInfoActivity form = open(EditVehilceInfoActivity.class, new Intent(app, EditVehilceInfoActivity.class).putExtra("FormType", 1));
        type(form, R.id.plate_number_lsnum_edit, number);
        form.findViewById(R.id.vehicle_brand_text_layout).performClick();
        shadowOf(form).receiveResult(started(VehicleBrandActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("brand", brand).putExtra("model", model).putExtra("code", brand + "-" + model));
        type(form, R.id.engine_number_edit, engine);
        type(form, R.id.vehicle_identification_code_edit, vin);
        form.findViewById(R.id.common_title_right_textview).performClick();
        assertTrue(form.isFinishing());
    }

    // The page of my vehicles that shows that plate.
    private static View page(VehicleActivity screen, String plate) {
        ViewGroup pager = (ViewGroup) screen.findViewById(R.id.vehicle_view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (text(pager.getChildAt(i), R.id.vehicle_info_plate).equals(plate)) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page of " + plate);
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void aVehicleIsAddedWithEveryFieldRefusedWhenMissingThenEdited() throws Exception {
        EditVehilceInfoActivity form = open(EditVehilceInfoActivity.class, new Intent(app, EditVehilceInfoActivity.class).putExtra("FormType", 1));
        assertEquals("添加车辆", text(form, R.id.common_title_name));
        View done = form.findViewById(R.id.common_title_right_textview);
        done.performClick();
        assertEquals(app.getString(R.string.vehicle_plate_empty), ShadowToast.getTextOfLatestToast());

        // the plate prefix from its screen, the plate typed
        form.findViewById(R.id.plate_number_lsprefix_layout).performClick();
        Intent prefixesIntent = started(SelectAttributionActivity.class);
        SelectAttributionActivity prefixes = open(SelectAttributionActivity.class, prefixesIntent);
        ((android.widget.GridView) prefixes.findViewById(R.id.plate_number_lsprefix_grid_view)).performItemClick(null, 2, 2);
        shadowOf(form).receiveResult(prefixesIntent, Activity.RESULT_OK, shadowOf(prefixes).getResultIntent());
        assertEquals("沪", text(form, R.id.plate_number_lsprefix));
        type(form, R.id.plate_number_lsnum_edit, "A123");
        done.performClick();
        assertEquals(app.getString(R.string.vehicle_plate_invalid), ShadowToast.getTextOfLatestToast());
        type(form, R.id.plate_number_lsnum_edit, "a12345");
        done.performClick();
        assertEquals(app.getString(R.string.vehicle_brand_empty), ShadowToast.getTextOfLatestToast());

        // brand and model from the brand screen, the plate type from its list
        form.findViewById(R.id.vehicle_brand_text_layout).performClick();
        shadowOf(form).receiveResult(started(VehicleBrandActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("brand", "宝马").putExtra("model", "X5").putExtra("code", "bmw-x5"));
        assertEquals("宝马", text(form, R.id.vehicle_brand_text_view));
        assertEquals("-X5", text(form, R.id.vehicle_brand_model_text_view));
        form.findViewById(R.id.vehicle_type_text_layout).performClick();
        Intent typesIntent = started(OtherVehicleTypeActivity.class);
        OtherVehicleTypeActivity types = open(OtherVehicleTypeActivity.class, typesIntent);
        ((ListView) types.findViewById(R.id.other_vehicle_type_list)).performItemClick(null, 1, 1);
        assertEquals("01", shadowOf(types).getResultIntent().getStringExtra("value"));
        shadowOf(form).receiveResult(typesIntent, Activity.RESULT_OK, shadowOf(types).getResultIntent());
        assertEquals("大型汽车号牌", text(form, R.id.vehicle_type_text_view));

        // engine number and VIN are required too
        done.performClick();
        assertEquals(app.getString(R.string.vehicle_engine_empty), ShadowToast.getTextOfLatestToast());
        type(form, R.id.engine_number_edit, "E123456");
        done.performClick();
        assertEquals(app.getString(R.string.vehicle_vin_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        type(form, R.id.vehicle_identification_code_edit, "LVSHCAMB1CE012345");
        done.performClick();
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        // my vehicles shows it; its page's edit button opens the form filled in
        VehicleActivity vehicles = open(VehicleActivity.class, new Intent(app, VehicleActivity.class));
        View shown = page(vehicles, "沪A12345");
        assertEquals("宝马 X5", text(shown, R.id.vehicle_info_brand));
        assertEquals("大型汽车号牌", text(shown, R.id.vehicle_info_plate_type));
        assertEquals("E123456", text(shown, R.id.vehicle_info_engine));
        assertEquals("LVSHCAMB1CE012345", text(shown, R.id.vehicle_info_frame));
        assertEquals(View.VISIBLE, shown.findViewById(R.id.vehicle_info_current).getVisibility());
        shown.findViewById(R.id.vehicle_info_edit).performClick();
        Intent edit = started(EditVehilceInfoActivity.class);
        EditVehilceInfoActivity editor = open(EditVehilceInfoActivity.class, edit);
        assertEquals("编辑车辆", text(editor, R.id.common_title_name));
        assertEquals("A12345", text(editor, R.id.plate_number_lsnum_edit));
        assertEquals("沪", text(editor, R.id.plate_number_lsprefix));
        type(editor, R.id.engine_number_edit, "E654321");
        editor.findViewById(R.id.common_title_right_textview).performClick();
        assertTrue(editor.isFinishing());
        shadowOf(vehicles).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        assertEquals("E654321", text(page(vehicles, "沪A12345"), R.id.vehicle_info_engine));
        assertEquals(1, ((ViewPager) vehicles.findViewById(R.id.vehicle_view_pager)).getAdapter().getCount());
    }

    @Test
    public void myVehiclesArePagedChosenAndDeletedButNotTheLast() throws Exception {
        addVehicle("A11111", "大众", "速腾", "E1", "V1");
        addVehicle("B22222", "丰田", "卡罗拉", "E2", "V2");
        addVehicle("C33333", "本田", "雅阁", "E3", "V3");
        VehicleActivity screen = open(VehicleActivity.class, new Intent(app, VehicleActivity.class));
        ViewPager pager = (ViewPager) screen.findViewById(R.id.vehicle_view_pager);
        View left = screen.findViewById(R.id.vehicle_left_image);
        View right = screen.findViewById(R.id.vehicle_right_image);
        // the first one added is the current one, shown first
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.GONE, left.getVisibility());
        assertEquals(View.VISIBLE, right.getVisibility());
        right.performClick();
        right.performClick();
        idle();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.VISIBLE, left.getVisibility());
        assertEquals(View.GONE, right.getVisibility());

        // the third becomes the current one
        screen.findViewById(R.id.vehicle_choose_button).performClick();
        assertEquals(app.getString(R.string.vehicle_chosen, "京C33333"), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, page(screen, "京C33333").findViewById(R.id.vehicle_info_current).getVisibility());
        assertEquals(View.GONE, page(screen, "京B22222").findViewById(R.id.vehicle_info_current).getVisibility());

        // deleting it, once confirmed, leaves two; the first is current again
        screen.findViewById(R.id.vehicle_delete_button).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.GONE, right.getVisibility());
        assertEquals(View.VISIBLE, page(screen, "京A11111").findViewById(R.id.vehicle_info_current).getVisibility());

        // the buttons still answer after a delete: delete again, then the last one is kept
        screen.findViewById(R.id.vehicle_delete_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, pager.getAdapter().getCount());
        screen.findViewById(R.id.vehicle_delete_button).performClick();
        assertEquals(app.getString(R.string.last_car_no_delete), ShadowToast.getTextOfLatestToast());
        assertEquals(1, pager.getAdapter().getCount());
        screen.findViewById(R.id.vehicle_query_violation_button).performClick();
        assertNotNull(started(QueryTrafficViolationActivity.class).getStringExtra("vehicleId"));
    }

    @Test
    public void aBrandIsFoundBySearchAndItsModelPicked() throws Exception {
        final VehicleBrandActivity brands = open(VehicleBrandActivity.class, new Intent(app, VehicleBrandActivity.class));
        final ListView all = (ListView) brands.findViewById(R.id.vehicle_brand_all_list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return all.getAdapter() != null;
            }
        });
        assertEquals(6, all.getAdapter().getCount());
        assertEquals("奥迪", text(row(all, 0), R.id.list_include_icon_text));

        // "bao" finds 宝马 by its pinyin
        type(brands, R.id.vehicle_brand_search_edit, "bao");
        ListView found = (ListView) brands.findViewById(R.id.vehicle_brand_search_list);
        assertEquals(View.VISIBLE, brands.findViewById(R.id.vehicle_brand_search_list_layout).getVisibility());
        assertEquals(1, found.getAdapter().getCount());
        assertEquals("宝马", text(row(found, 0), R.id.list_include_icon_text));
        found.performItemClick(null, 0, 0);
        Intent modelsIntent = started(VehicleBrandModelActivity.class);

        VehicleBrandModelActivity models = open(VehicleBrandModelActivity.class, modelsIntent);
        assertEquals("宝马", text(models, R.id.vehicle_brand_model_brand_text));
        ListView modelList = (ListView) models.findViewById(R.id.vehicle_brand_model_list_view);
        assertEquals(3, modelList.getAdapter().getCount());
        assertEquals("X5", text(row(modelList, 2), R.id.list_include_icon_text));
        modelList.performItemClick(null, 2, 2);
        assertTrue(models.isFinishing());

        // the brand screen passes brand, model and code back to its caller
        shadowOf(brands).receiveResult(modelsIntent, Activity.RESULT_OK, shadowOf(models).getResultIntent());
        assertTrue(brands.isFinishing());
        Intent picked = shadowOf(brands).getResultIntent();
        assertEquals("宝马", picked.getStringExtra("brand"));
        assertEquals("X5", picked.getStringExtra("model"));
        assertEquals("bmw-x5", picked.getStringExtra("code"));
    }

    // Opens the city picker from the query screen and picks the city the pick does.
    private void addCity(QueryTrafficViolationActivity query, View button, PickCity pick) throws Exception {
        button.performClick();
        Intent pickerIntent = started(VioCitySettingActivity.class);
        VioCitySettingActivity picker = open(VioCitySettingActivity.class, pickerIntent);
        pick.pick(picker);
        assertTrue(picker.isFinishing());
        shadowOf(query).receiveResult(pickerIntent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    private interface PickCity {
        void pick(VioCitySettingActivity picker) throws Exception;
    }

    private static final PickCity BEIJING = new PickCity() {
        public void pick(VioCitySettingActivity picker) {
            // 北京市, a municipality, is picked by its own row
            ExpandableListView all = (ExpandableListView) picker.findViewById(R.id.search_city_all_List);
            all.performItemClick(null, 0, 0);
        }
    };

    // The query screen of the vehicle 京A12345 of violations.json, with the cities added by picking.
    private QueryTrafficViolationActivity queryScreen() throws Exception {
        startApp(2);
        addVehicle("A12345", "宝马", "X5", "E123456", "LVSHCAMB1CE012345");
        VehicleActivity vehicles = open(VehicleActivity.class, new Intent(app, VehicleActivity.class));
        vehicles.findViewById(R.id.vehicle_query_violation_button).performClick();
        return open(QueryTrafficViolationActivity.class, started(QueryTrafficViolationActivity.class));
    }

    private static void waitForRows(final ListView list, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ListAdapter adapter = list.getAdapter();
                int done = 0;
                for (int i = 0; adapter != null && i < adapter.getCount() - list.getFooterViewsCount(); i++) {
                    done += ((ViolationInfoResultBo) adapter.getItem(i)).getState() == ViolationInfoResultBo.STATE_DONE ? 1 : 0;
                }
                return done == count;
            }
        });
    }

    @Test
    public void violationsAreQueriedPerCityAddedAndUpdatedAndARowOpensTheResult() throws Exception {
        QueryTrafficViolationActivity query = queryScreen();
        assertEquals("京A12345", text(query.findViewById(R.id.violation_title_layout), R.id.common_title_name));
        // no city yet: the add-city panel
        assertEquals(View.VISIBLE, query.findViewById(R.id.violation_bottom_layout).getVisibility());
        addCity(query, query.findViewById(R.id.violation_add_city), BEIJING);
        final ListView list = (ListView) query.findViewById(R.id.violation_infos_listview);
        assertEquals(View.GONE, query.findViewById(R.id.violation_bottom_layout).getVisibility());
        waitForRows(list, 1);
        View beijing = row(list, 0);
        assertEquals("北京市", text(beijing, R.id.violation_item_city));
        assertEquals("3", text(beijing, R.id.violation_violation_content));
        assertEquals("3", text(beijing, R.id.violation_deduct_content));
        assertEquals("550", text(beijing, R.id.violation_fines_content));

        // a second city from the list's footer, found by search
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        addCity(query, footer.findViewById(R.id.violation_bottom_add_city), new PickCity() {
            public void pick(VioCitySettingActivity picker) {
                type(picker, R.id.search_city_search_input_edit, "石家庄");
                ((ListView) picker.findViewById(R.id.search_city_search_list)).performItemClick(null, 0, 0);
            }
        });
        waitForRows(list, 2);
        View second = row(list, 1);
        assertEquals("石家庄市", text(second, R.id.violation_item_city));
        assertEquals("1", text(second, R.id.violation_violation_content));
        assertEquals("100", text(second, R.id.violation_fines_content));

        // update queries the city again
        row(list, 0).findViewById(R.id.violation_item_update).performClick();
        waitForRows(list, 2);
        assertEquals("3", text(row(list, 0), R.id.violation_violation_content));

        // the totals open the city's result
        row(list, 0).findViewById(R.id.violation_item_info).performClick();
        Intent result = started(QueryTrafficViolationsResultActivity.class);
        assertEquals("北京市", result.getStringExtra("cityName"));
        assertEquals("京A12345", result.getStringExtra("titlePlate"));
        assertEquals(3, ((ViolationInfoResultBo) result.getSerializableExtra("violation")).getViolations().size());

        // the list's adapter set again keeps one footer under it
        list.setAdapter(((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter());
        assertEquals(1, list.getFooterViewsCount());
    }

    @Test
    public void theResultShowsTheTotalsAndEachViolation() throws Exception {
        QueryTrafficViolationActivity query = queryScreen();
        addCity(query, query.findViewById(R.id.violation_add_city), BEIJING);
        ListView list = (ListView) query.findViewById(R.id.violation_infos_listview);
        waitForRows(list, 1);
        row(list, 0).findViewById(R.id.violation_item_info).performClick();
        QueryTrafficViolationsResultActivity result = open(QueryTrafficViolationsResultActivity.class, started(QueryTrafficViolationsResultActivity.class));

        assertEquals("北京市", text(result, R.id.violations_result_title_city));
        assertEquals("(京A12345)", text(result, R.id.violations_result_title_plate));
        // the score not known (-1) adds nothing: 3 + 0
        assertEquals("3", text(result, R.id.vio_detial_num));
        assertEquals("3", text(result, R.id.scroe_detial));
        assertEquals("550", text(result, R.id.money_detial));
        assertEquals(View.GONE, result.findViewById(R.id.vio_no_result).getVisibility());
        ListView rows = (ListView) result.findViewById(R.id.violations_infos);
        idle();
        assertEquals(3, rows.getAdapter().getCount());
        View first = row(rows, 0);
        assertEquals("2014-03-02 08:15", text(first, R.id.query_violation_result_time_text));
        assertEquals("东城区东直门内大街", text(first, R.id.query_violation_result_address_text));
        assertEquals("机动车违反禁令标志指示的", text(first, R.id.query_violation_result_content_text));
        assertEquals("200", text(first, R.id.query_violation_result_money_text));
        assertEquals("3", text(first, R.id.query_violation_result_score_text));
        View third = row(rows, 2);
        assertEquals("150", text(third, R.id.query_violation_result_money_text));
        assertEquals("未知", text(third, R.id.query_violation_result_score_text));
    }

    @Test
    public void theCityPickerSearchesAndOffersTheLocatedUsedAndAllCities() throws Exception {
        startApp(2);
        Location fix = new Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLongitude(116.3910);
        fix.setLatitude(39.9075);
        fix.setAccuracy(15);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(System.currentTimeMillis() * 1000000L);
        android.os.Bundle satellites = new android.os.Bundle();
        satellites.putInt("satellites", 6);
        fix.setExtras(satellites);
        shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return RouteMatchModule.getInstance().getCurrentLocation() != null
                        && Math.abs(RouteMatchModule.getInstance().getCurrentLocation().longitudeRaw - 116.3910 * 9216000) < 100;
            }
        });

        // all cities: the provinces, a municipality picked by its row, a province opening its cities
        VioCitySettingActivity picker = open(VioCitySettingActivity.class, new Intent(app, VioCitySettingActivity.class));
        assertEquals(View.GONE, picker.findViewById(R.id.search_city_use_layout).getVisibility());
        ExpandableListView all = (ExpandableListView) picker.findViewById(R.id.search_city_all_List);
        assertEquals(8, all.getExpandableListAdapter().getGroupCount());
        assertEquals("河北省", ((uu.com.area.AreaComponent) all.getExpandableListAdapter().getGroup(4)).getName());
        all.performItemClick(null, 4, 4);
        assertTrue(all.isGroupExpanded(4));
        assertEquals(3, all.getExpandableListAdapter().getChildrenCount(4));
        all.performItemClick(null, all.getFlatListPosition(ExpandableListView.getPackedPositionForChild(4, 0)), 0);
        assertTrue(picker.isFinishing());
        assertEquals("石家庄市", shadowOf(picker).getResultIntent().getStringExtra("cityName"));
        assertEquals("130100", shadowOf(picker).getResultIntent().getStringExtra("cityCode"));

        // search by pinyin; the used city listed
        picker = open(VioCitySettingActivity.class, new Intent(app, VioCitySettingActivity.class));
        assertEquals(View.VISIBLE, picker.findViewById(R.id.search_city_use_layout).getVisibility());
        type(picker, R.id.search_city_search_input_edit, "nan");
        ListView found = (ListView) picker.findViewById(R.id.search_city_search_list);
        assertEquals(1, found.getAdapter().getCount());
        assertEquals("南京市", text(row(found, 0), R.id.city_list_item_text));
        found.performItemClick(null, 0, 0);
        assertEquals("南京市", shadowOf(picker).getResultIntent().getStringExtra("cityName"));

        // the used cities, newest first, and the located city
        final VioCitySettingActivity third = open(VioCitySettingActivity.class, new Intent(app, VioCitySettingActivity.class));
        ListView used = (ListView) third.findViewById(R.id.search_city_use_list);
        List<String> usedNames = new ArrayList<String>();
        for (int i = 0; i < used.getAdapter().getCount(); i++) {
            usedNames.add(text(row(used, i), R.id.city_list_item_text));
        }
        assertEquals(List.of("南京市", "石家庄市"), usedNames);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(third, R.id.search_city_location_text).equals(app.getString(R.string.vio_city_location, "北京市"));
            }
        });
        third.findViewById(R.id.search_city_location_text).performClick();
        assertTrue(third.isFinishing());
        assertEquals("110000", shadowOf(third).getResultIntent().getStringExtra("cityCode"));
    }

    // The provinces and municipalities the city picker lists.
    private List<String> pickerGroups() {
        VioCitySettingActivity picker = open(VioCitySettingActivity.class, new Intent(app, VioCitySettingActivity.class));
        ExpandableListView all = (ExpandableListView) picker.findViewById(R.id.search_city_all_List);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < all.getExpandableListAdapter().getGroupCount(); i++) {
            names.add(((uu.com.area.AreaComponent) all.getExpandableListAdapter().getGroup(i)).getName());
        }
        return names;
    }

    @Test
    public void theAreaDataComesFromTheAssetsAtFirstStartAndAnUpdateReplacesIt() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // the first start offline: the data shipped in the assets, version 1
        shadowOf(connectivity).setActiveNetworkInfo(null);
        startApp(1);
        assertTrue(CopyFile.readText(FileConfig.getViolationDataDir() + "address_data").contains("珠海市"));
        assertEquals(List.of("北京市", "天津市", "上海市", "河北省", "江苏省", "广东省"), pickerGroups());

        // a later start online takes the server's version 2: 重庆 and 浙江 can now be queried
        shadowOf(connectivity).setActiveNetworkInfo(network);
        startApp(2);
        assertTrue(CopyFile.readText(FileConfig.getViolationDataDir() + "address_data").contains("宁波市"));
        assertFalse(new java.io.File(FileConfig.getViolationDataDir() + "address_data.tmp").exists());
        assertEquals(List.of("北京市", "天津市", "上海市", "重庆市", "河北省", "江苏省", "浙江省", "广东省"), pickerGroups());
        // the weather cities came with it
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !SrchWeatherInfoProvider.provinces.isEmpty();
            }
        });
    }
}
