/*
 * Shows the details of one place passed in as intent extras, and offers calling, sharing by SMS,
 * collecting, nearby and category searches, and setting the place as route start or destination.
 * loadIntent copies every extra into the shared DetailHelper, fills and hides views from those
 * values, then asks the helper to load further detail. The click handlers read the place data from
 * the helper rather than from the views, and searching and collecting are delegated to the helper,
 * which receives this activity at construction. When the collect flow returns OK, the returned
 * intent is loaded again in place of the old data.
 */
package com.uu.uunavi.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uu.common.geometry.bean.GeoPoint;
import com.uu.uunavi.R;
import com.uu.uunavi.ui.base.BaseActivity;
import com.uu.uunavi.ui.helper.DetailHelper;
import com.uu.uunavi.ui.view.PhoneSelectDialog;
import com.uu.uunavi.util.PublicTransitUtil;

import java.util.Arrays;

public class DetailActivity extends BaseActivity {
    private ImageButton shareButton;
    CheckBox collectCheck;
    private Button collectButton;

    private TextView nameText;
    private TextView addressText;
    private TextView collectDateText;
    private TextView appraiseText;
    private ProgressBar loadingProgress;

    private RelativeLayout phoneLayout;
    private TextView phoneText;
    private ImageButton phoneButton;

    private RelativeLayout nearLayout;
    private RelativeLayout startLayout;
    private RelativeLayout destLayout;

    private LinearLayout busLayout;
    private LinearLayout busContentLayout;

    private Button foodButton;
    private Button hotelButton;
    private Button busButton;
    private Button shopButton;
    private Button moreButton;

    /**
     * Built during construction, before onCreate, and holds the place data that loadIntent writes
     * and the listeners read.
     */
    DetailHelper helper = new DetailHelper(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        shareButton = (ImageButton) findViewById(R.id.title_share_btn);
        collectCheck = (CheckBox) findViewById(R.id.title_collect_check);
        collectButton = (Button) findViewById(R.id.title_collect_btn);

        nameText = (TextView) findViewById(R.id.detail_name_text);
        addressText = (TextView) findViewById(R.id.detail_address_text);
        collectDateText = (TextView) findViewById(R.id.detail_collect_date_text);
        appraiseText = (TextView) findViewById(R.id.detail_appraise_text);
        loadingProgress = (ProgressBar) findViewById(R.id.detail_loading_progress);

        phoneLayout = (RelativeLayout) findViewById(R.id.detail_phone_layout);
        phoneText = (TextView) findViewById(R.id.detail_phone_text);
        phoneButton = (ImageButton) findViewById(R.id.detail_phont_button);

        nearLayout = (RelativeLayout) findViewById(R.id.detail_near_layout);
        startLayout = (RelativeLayout) findViewById(R.id.detail_start_layout);
        destLayout = (RelativeLayout) findViewById(R.id.detail_dest_layout);

        busLayout = (LinearLayout) findViewById(R.id.detail_bus_layout);
        busContentLayout = (LinearLayout) findViewById(R.id.detail_bus_content_layout);
        foodButton = (Button) findViewById(R.id.detail_food_btn);
        hotelButton = (Button) findViewById(R.id.detail_hotel_btn);
        busButton = (Button) findViewById(R.id.detail_bus_btn);
        shopButton = (Button) findViewById(R.id.detail_shop_btn);
        moreButton = (Button) findViewById(R.id.detail_more_btn);

        // Must run after all the findViewById calls above, since it writes into those views.
        loadIntent(getIntent());

        phoneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The try covers both the dialog and the dial intent; any exception, such as no
                // app for tel: links, is only logged.
                try {
                    String phone = helper.phoneNumber;
                    if (!TextUtils.isEmpty(phone)) {
                        // 多个号码以分号分隔，需让用户选择
                        String[] phones = phone.split(";");
                        if (phones.length > 1) {
                            new PhoneSelectDialog(DetailActivity.this, Arrays.asList(phones)).show();
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + phone));
                            startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The name line is always present, so a missing name is appended as the text null;
                // address and phone lines are added only when not empty.
                StringBuilder builder = new StringBuilder();

                builder.append("名称: ");
                builder.append(helper.name);

                if (!TextUtils.isEmpty(helper.address)) {
                    builder.append("\n");
                    builder.append("地址: ");
                    builder.append(helper.address);
                }

                if (!TextUtils.isEmpty(helper.phoneNumber)) {
                    builder.append("\n");
                    builder.append("电话: ");
                    builder.append(helper.phoneNumber);
                }

                // smsto: with no recipient opens an SMS compose screen, and sms_body prefills the
                // message text.
                Uri smsToUri = Uri.parse("smsto:");
                Intent intent = new Intent(Intent.ACTION_VIEW, smsToUri);
                intent.putExtra("sms_body", builder.toString());
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        collectButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The check reflects whether the place is already collected, as set from origin 2,
                // setCollected or a finished collect flow.
                if (collectCheck.isChecked()) {
                    helper.showToast("该地点已收藏");
                } else {
                    helper.collect();
                }
            }
        });

        nearLayout.setOnClickListener(locationClickListener);
        startLayout.setOnClickListener(locationClickListener);
        destLayout.setOnClickListener(locationClickListener);

        foodButton.setOnClickListener(categoryClickListener);
        hotelButton.setOnClickListener(categoryClickListener);
        busButton.setOnClickListener(categoryClickListener);
        shopButton.setOnClickListener(categoryClickListener);
        moreButton.setOnClickListener(categoryClickListener);
    }

    private void loadIntent(Intent intent) {
        // Missing int extras fall back to 0 and missing string extras to null; lat and lon are
        // read as int extras.
        helper.type = intent.getIntExtra("type", 0);
        helper.origin = intent.getIntExtra("origin", 0);
        helper.iconType = intent.getIntExtra("icon_type", 0);
        helper.sourceId = intent.getStringExtra("source_id");
        helper.name = intent.getStringExtra("name");
        helper.address = intent.getStringExtra("address");
        helper.collectDate = intent.getStringExtra("collect_date");
        helper.appraise = intent.getStringExtra("appraise");
        helper.phoneNumber = intent.getStringExtra("phone_number");
        helper.point = new GeoPoint(intent.getIntExtra("lat", 0), intent.getIntExtra("lon", 0));
        helper.fromWhere = intent.getIntExtra("fromWhere", 0);

        // origin 1 shows the loading spinner and origin 2 marks the place as already collected;
        // other values only hide the spinner.
        if (helper.origin == 1) {
            loadingProgress.setVisibility(View.VISIBLE);
        } else {
            loadingProgress.setVisibility(View.GONE);
            if (helper.origin == 2) {
                collectCheck.setChecked(true);
            }
        }

        String name = helper.name;
        String address = helper.address;
        // For public transit types, except when origin is 6, the address is a comma-separated
        // station list: A,B,C becomes three entries passed to showBusLines, and the plain address
        // line stays hidden.
        if (PublicTransitUtil.isPublicTransit(helper.type) && helper.origin != 6) {
            nameText.setText(name);
            addressText.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(address)) {
                busLayout.setVisibility(View.VISIBLE);
                String[] stations = address.split(",");
                helper.showBusLines(busContentLayout, Arrays.asList(stations));
            } else {
                busLayout.setVisibility(View.GONE);
            }
        } else {
            busLayout.setVisibility(View.GONE);
            nameText.setText(name);
            if (TextUtils.isEmpty(address)) {
                addressText.setVisibility(View.GONE);
            } else {
                addressText.setText(address);
                addressText.setVisibility(View.VISIBLE);
                // Showing an address also hides the spinner, even when origin 1 turned it on
                // above.
                loadingProgress.setVisibility(View.GONE);
            }
        }

        String date = helper.collectDate;
        String appraise = helper.appraise;
        if (TextUtils.isEmpty(date)) {
            collectDateText.setVisibility(View.GONE);
        } else {
            // The view's hint supplies the label, so the shown text is the hint followed by the
            // date; the appraise line below works the same way.
            collectDateText.setText(collectDateText.getHint() + date);
            collectDateText.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(appraise)) {
            appraiseText.setVisibility(View.GONE);
        } else {
            appraiseText.setText(appraiseText.getHint() + appraise);
            appraiseText.setVisibility(View.VISIBLE);
        }

        String phone = helper.phoneNumber;
        if (TextUtils.isEmpty(phone)) {
            phoneLayout.setVisibility(View.GONE);
        } else {
            phoneText.setText(phone);
            phoneLayout.setVisibility(View.VISIBLE);
        }
        
        // Runs last, after every helper field has been set from the intent.
        helper.loadDetail();
    }

    /**
     * Dispatches on the clicked view's id, so one listener serves the three location rows; any
     * other id does nothing.
     */
    private View.OnClickListener locationClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.detail_near_layout:
                    helper.searchNearby();
                    break;
                case R.id.detail_start_layout:
                    helper.setAsStart(true);
                    break;
                case R.id.detail_dest_layout:
                    helper.setAsDestination(true);
                    break;
            }
        }
    };

    /**
     * Each search passes a display label and a comma-separated category list to the helper; the
     * more button opens the general nearby search instead.
     */
    private View.OnClickListener categoryClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.detail_food_btn:
                    helper.searchCategory("美食", "餐厅,快餐");
                    break;
                case R.id.detail_hotel_btn:
                    helper.searchCategory("酒店", "五星级酒店,四星级酒店,三星级酒店,连锁酒店");
                    break;
                case R.id.detail_bus_btn:
                    helper.searchCategory("公交站", "公交车站,城铁站");
                    break;
                case R.id.detail_shop_btn:
                    helper.searchCategory("商场", "综合商场");
                    break;
                case R.id.detail_more_btn:
                    helper.searchNearby();
                    break;
            }
        }
    };

    /**
     * Public, so code outside the activity can update the collect check, which the collect button
     * reads to choose between a toast and collecting.
     */
    public final void setCollected(boolean collected) {
        if (collected) {
            collectCheck.setChecked(true);
        } else {
            collectCheck.setChecked(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result of the mark point edit screen, started by DetailHelper.collect, is handled.
        if (requestCode == DetailHelper.COLLECT_REQUEST && resultCode == RESULT_OK) {
            // Set before loadIntent, which only ever sets the check and never clears it, so the
            // place stays marked collected. The returned intent replaces every helper field, and
            // extras it lacks reset to 0 or null.
            collectCheck.setChecked(true);
            loadIntent(data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
