/*
 * Pages through the user's vehicles in a pager with left and right arrows, and has buttons to
 * query violations, add, delete and choose a vehicle. currentIndex is the state they share:
 * arrows, page selection and finished sub-screens all move it. Each helper call is made with it,
 * and afterwards the helper's vehicle list is pushed back into the pager. onActivityResult picks
 * its work by request code: 0 reloads the list and jumps to the last vehicle, 1 reloads after an
 * edit, and 4 to 8 write one picked field into the current vehicle.
 */
package com.uu.uunavi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uu.uunavi.R;
import com.uu.uunavi.ui.base.BaseActivity;
import com.uu.uunavi.ui.helper.VehicleHelper;
import com.uu.uunavi.ui.preferences.VehicleInfoPagerLayout;

public class VehicleActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Read only by initAppIfNeeded to set arrow visibility. In this file it is assigned only when
     * request code 0 returns RESULT_OK.
     */
    public int vehicleCount = 0;
    /**
     * Index of the shown page in the helper's vehicle list. It starts at 0, so the pager opens on
     * the first vehicle.
     */
    public int currentIndex = 0;
    /**
     * Shared by the violation query and the delete path. It is set before the helper call and
     * cleared right after, so it is true only while that call runs.
     */
    public boolean queryingViolation = false;
    private VehicleInfoPagerLayout vehiclePager;
    private ImageView leftArrow;
    private ImageView rightArrow;
    private VehicleHelper vehicleHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vehicle);
        vehicleHelper = new VehicleHelper(this);

        TextView text = (TextView) findViewById(R.id.common_title_name);
        text.setText(getResources().getString(R.string.my_car));
        ImageButton button = (ImageButton) findViewById(R.id.common_title_back);
        button.setOnClickListener(this);
        ImageButton mainButton = (ImageButton) findViewById(R.id.common_title_right_btn);
        mainButton.setVisibility(View.VISIBLE);
        mainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToMain();
            }
        });

        leftArrow = (ImageView) findViewById(R.id.vehicle_left_image);
        leftArrow.setOnClickListener(this);
        rightArrow = (ImageView) findViewById(R.id.vehicle_right_image);
        rightArrow.setOnClickListener(this);

        vehiclePager = (VehicleInfoPagerLayout) findViewById(R.id.vehicle_pager);
        // Each page selection updates currentIndex and arrow visibility through the listener
        // below.
        vehiclePager.setOnPageChangeListener(pageChangeListener);
        // The helper must exist here because it supplies the list the pager shows.
        vehiclePager.setVehicleList(vehicleHelper.loadVehicles());
        vehiclePager.setCurrentPage(currentIndex);

        LinearLayout queryViolationButton = (LinearLayout) findViewById(R.id.vehicle_query_violation_button);
        queryViolationButton.setOnClickListener(this);
        LinearLayout addButton = (LinearLayout) findViewById(R.id.vehicle_add_button);
        addButton.setOnClickListener(this);
        LinearLayout deleteButton = (LinearLayout) findViewById(R.id.vehicle_delete_button);
        deleteButton.setOnClickListener(this);
        LinearLayout chooseButton = (LinearLayout) findViewById(R.id.vehicle_choose_button);
        chooseButton.setOnClickListener(this);

        // Runs before vehicleHelper.init, while vehicleCount is still 0; init sets the count and
        // shows the arrows again.
        initAppIfNeeded();

        vehicleHelper.init();
    }

    /**
     * Arrow visibility uses vehicleCount, which the helper sets and requestCode 0 updates.
     * While it is 0, both arrows hide at index 0, since 0 >= -1 and 0 <= 0. Example: count 3,
     * index 2 hides only the right arrow; index 0 hides only the left. Posted to the UI thread
     * because view changes must run there; runOnUiThread runs it at once if already on that
     * thread.
     */
    public final void initAppIfNeeded() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (currentIndex >= vehicleCount - 1) {
                    rightArrow.setVisibility(View.GONE);
                } else {
                    rightArrow.setVisibility(View.VISIBLE);
                }
                if (currentIndex <= 0) {
                    leftArrow.setVisibility(View.GONE);
                } else {
                    leftArrow.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_title_back:
                VehicleActivity.this.finish();
                break;
            case R.id.vehicle_query_violation_button:
                if (!queryingViolation) {
                    queryingViolation = true;

                    vehicleHelper.queryViolation(currentIndex);

                    queryingViolation = false;
                }
                break;
            case R.id.vehicle_add_button:
                vehicleHelper.addVehicle();
                break;
            case R.id.vehicle_delete_button:
                // The delete path shares the query flag, set and cleared around the synchronous
                // calls.
                if (!queryingViolation) {
                    queryingViolation = true;

                    // With one vehicle a toast is shown and nothing is deleted. With more than
                    // one, the vehicle at currentIndex is deleted. With none, nothing happens.
                    // Example: 3 vehicles at index 1 deletes the second one.
                    if (vehicleHelper.getVehicles().size() == 1) // 最后一辆车不能删除
                    {
                        vehicleHelper.showToast(getResources().getString(R.string.last_car_no_delete));
                    } else if (vehicleHelper.getVehicles().size() > 1) {
                        vehicleHelper.deleteVehicle(currentIndex);
                    }
                    queryingViolation = false;
                }
                break;
            case R.id.vehicle_choose_button:
                // Both the page and the list are pushed again after choosing, so the pager
                // reflects any change the helper made.
                vehicleHelper.chooseVehicle(currentIndex);
                vehiclePager.setCurrentPage(currentIndex);
                vehiclePager.setVehicleList(vehicleHelper.getVehicles());
                break;
            case R.id.vehicle_left_image:
                // The left arrow stops at 0. The right arrow checks the helper's list size, not
                // vehicleCount: with 3 vehicles at index 2 it does nothing.
                if (currentIndex > 0) {
                    currentIndex--;
                    vehiclePager.setCurrentPage(currentIndex);
                }
                break;
            case R.id.vehicle_right_image:
                if (currentIndex < vehicleHelper.getVehicles().size() - 1) {
                    currentIndex++;
                    vehiclePager.setCurrentPage(currentIndex);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 响应Pager移动
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // A swipe and an arrow tap both end up here, keeping currentIndex and the arrows in
            // step with the visible page.
            currentIndex = arg0;
            initAppIfNeeded();
        }
    };

    public final void refreshPager() {
        // Posted to the UI thread so that it can be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                vehiclePager.setVehicleList(vehicleHelper.getVehicles());
            }
        });
    }

    @Override
    protected void onDestroy() {
        vehicleHelper.release();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The index moves to the last vehicle, for example 4 vehicles give index 3. vehicleCount
        // is updated before the arrows are recomputed, so they use the new size. An empty list
        // gives index -1.
        if (requestCode == 0) {
            switch (resultCode) {
                case RESULT_OK:
                    vehicleHelper.reloadVehicles();
                    vehiclePager.refresh();
                    currentIndex = vehicleHelper.getVehicles().size() - 1;
                    vehiclePager.setCurrentPage(currentIndex);
                    vehiclePager.setVehicleList(vehicleHelper.getVehicles());
                    vehicleCount = vehicleHelper.getVehicles().size();
                    initAppIfNeeded();
                    break;
            }
        }
        else if(requestCode == 1 && resultCode == RESULT_OK) { //编辑车辆
            vehicleHelper.reloadVehicles();
            showCurrentVehicle();
        }
        else if(requestCode == 4) { //选择品牌和车系
            switch(resultCode) {
                case RESULT_OK:
                    try {
                        String bId, bModel, bBrand;
                        // If data or its extras are null, the exception is caught and printed and
                        // the vehicle is left unchanged. The same holds in the code 5 to 8
                        // branches below.
                        Bundle bundle = data.getExtras();
                        bBrand = bundle.getString("brand");
                        bModel = bundle.getString("model");
                        bId = bundle.getString("code");
                        vehicleHelper.updateBrand(currentIndex, bBrand, bModel, bId);
                        vehiclePager.setCurrentPage(currentIndex);
                        vehiclePager.setVehicleList(vehicleHelper.getVehicles());
                    }
                    catch(Exception e){
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
        else if(requestCode == 5) { //选择车牌号
            switch(resultCode) {
                case RESULT_OK:
                    try {
                        String plateNumberString, provinceCode;
                        Bundle bundle = data.getExtras();
                        plateNumberString = bundle.getString("text");
                        provinceCode = bundle.getString("value");
                        vehicleHelper.updatePlateNumber(currentIndex, plateNumberString, provinceCode);
                        vehiclePager.setCurrentPage(currentIndex);
                        vehiclePager.setVehicleList(vehicleHelper.getVehicles());
                    }catch(Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
        else if(requestCode == 6) {
            switch(resultCode) {
                case RESULT_OK:
                    try {
                        String oilType;
                        int oilValue;
                        Bundle bundle = data.getExtras();
                        oilType = bundle.getString("oilType");
                        // getInt returns 0 when the extra is missing.
                        oilValue = bundle.getInt("oilValue");
                        vehicleHelper.updateOil(currentIndex, oilType, oilValue);
                        // Unlike codes 4 and 5, the oil, engine and frame updates resend only the
                        // list and do not reset the page.
                        vehiclePager.setVehicleList(vehicleHelper.getVehicles());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
        else if(requestCode == 7) {
            switch(resultCode) {
                case RESULT_OK:
                    try {
                        Bundle bundle = data.getExtras();
                        vehicleHelper.updateEngineNumber(currentIndex, bundle.getString("engineNum"));
                        vehiclePager.setVehicleList(vehicleHelper.getVehicles());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
        else if(requestCode == 8) {
            switch(resultCode) {
                case RESULT_OK:
                    try {
                        Bundle bundle = data.getExtras();
                        vehicleHelper.updateFrameNumber(currentIndex, bundle.getString("frameNum"));
                        vehiclePager.setVehicleList(vehicleHelper.getVehicles());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Sets the page first and then the list, the same order the other update paths use.
     */
    public final void showCurrentVehicle() {
        vehiclePager.setCurrentPage(currentIndex);
        vehiclePager.setVehicleList(vehicleHelper.getVehicles());
    }

    public final void resetPager() {
        vehiclePager.refresh();
    }
}
