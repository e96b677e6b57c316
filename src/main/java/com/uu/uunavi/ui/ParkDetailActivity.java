/*
 * Shows one parking lot's details from the extras of the launching intent: name, address, collect
 * date, rating, phone, one image, price and member-card info, and vacancy. onCreate looks up every
 * view, then bindIntent copies the extras into the shared ParkDetailHelper and fills the views.
 * Each click handler later reads its data from that helper, not from the views. Collecting opens
 * the mark point edit screen for a result. When that screen returns OK, onActivityResult checks
 * the collect box and binds again from the returned intent.
 */
package com.uu.uunavi.ui;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.uu.common.geometry.bean.GeoPoint;
import com.uu.search.poi.bean.LeaguerEntity;
import com.uu.search.poi.bean.ParkInfo;
import com.uu.uunavi.R;
import com.uu.uunavi.biz.mine.mark.CloudMarkPointService;
import com.uu.uunavi.ui.base.BaseActivity;
import com.uu.uunavi.ui.helper.DetailHelper;
import com.uu.uunavi.ui.helper.ImageLoaderHelper;
import com.uu.uunavi.ui.helper.ParkDetailHelper;
import com.uu.uunavi.ui.view.ParkPriceDetailDialog;
import com.uu.uunavi.ui.view.PhoneSelectDialog;
import com.uu.uunavi.util.PoiUtil;

import java.util.Arrays;

public class ParkDetailActivity extends BaseActivity {

    private ImageButton shareButton;
    /**
     * Checked means the point counts as collected, and the collect button then does nothing. It
     * starts checked when the origin extra is 2, and is set after a successful collect result.
     */
    CheckBox collectCheck;
    private Button collectButton;
    private TextView nameText;
    private TextView addressText;
    private TextView collectDateText;// 收藏时间
    private TextView appraiseText;// 评分

    private RelativeLayout phoneLayout;// 电话栏
    private TextView phoneText;// 电话
    private ImageButton phoneButton;// 拨打电话按钮

    private View parkInfoLayout;

    private ViewPager imagePager;
    private TextView noImageTipText;

    private RelativeLayout parkPriceLayout;
    private TextView priceInfoText;
    private TextView priceDetailText;
    private TextView priceDescribeText;
    private View priceLeaguerLayout;// 会员卡布局
    private ImageView leaguerMonthImg;// 月卡图标
    private ImageView leaguerSeasonImg;// 季卡图标
    private ImageView leaguerHalfImg;// 半年卡图标
    private ImageView leaguerYearImg;// 年卡图标

    private TextView vacancyText;


    private RelativeLayout nearLayout; // 周边搜索
    private RelativeLayout startLayout;// 从这里出发
    private RelativeLayout destLayout;// 到这里去

    /**
     * Built with this activity during construction. bindIntent fills its fields and every listener
     * reads them; string fields stay null when the matching extra is absent.
     */
    ParkDetailHelper detailHelper = new ParkDetailHelper(this);

    /**
     * Kept in a field only while showing, so onDestroy can dismiss it; the cancel listener clears
     * it.
     */
    ParkPriceDetailDialog priceDetailDialog;

    // 图片加载工具类
    ImageLoaderHelper imageLoaderHelper = new ImageLoaderHelper(ImageLoader.getInstance(),
            new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build());

    /**
     * Shared by the first load and by retries; the ImageView passed in is always the single pager
     * page built in instantiateItem.
     */
    SimpleImageLoadingListener imageLoadingListener = new SimpleImageLoadingListener() {
        @Override
        public final void onLoadingStarted(String imageUri, View view) {
            super.onLoadingStarted(imageUri, view);
            ((ImageView) view).setScaleType(ScaleType.CENTER);
        }

        @Override
        public final void onLoadingFailed(String imageUri, View view,
                FailReason failReason) {
            super.onLoadingFailed(imageUri, view, failReason);
            ((ImageView) view).setScaleType(ScaleType.CENTER);
            // A Boolean false tag marks the page as failed; the page's click handler only retries
            // when it sees this value.
            view.setTag(false);
        }

        @Override
        public final void onLoadingComplete(String imageUri, View view,
                Bitmap loadedImage) {
            // CENTER_CROP fills the 8:5 page with the loaded bitmap, while loading and failure
            // keep CENTER so the view's content is shown unscaled.
            super.onLoadingComplete(imageUri, view, loadedImage);
            ((ImageView) view).setScaleType(ScaleType.CENTER_CROP);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any findViewById, or every lookup returns null.
        setContentView(R.layout.activity_park_detail);
        shareButton = (ImageButton) findViewById(R.id.title_share_btn);
        collectCheck = (CheckBox) findViewById(R.id.title_collect_check);
        collectButton = (Button) findViewById(R.id.title_collect_btn);
        nameText = (TextView) findViewById(R.id.detail_name_text);
        addressText = (TextView) findViewById(R.id.detail_address_text);
        collectDateText = (TextView) findViewById(R.id.detail_collect_date_text);
        appraiseText = (TextView) findViewById(R.id.detail_appraise_text);

        phoneLayout = (RelativeLayout) findViewById(R.id.detail_phone_layout);
        phoneText = (TextView) findViewById(R.id.detail_phone_text);
        phoneButton = (ImageButton) findViewById(R.id.detail_phont_button);

        parkInfoLayout = findViewById(R.id.park_info_layout);
        imagePager = (ViewPager) findViewById(R.id.detail_image_page);
        noImageTipText = (TextView) findViewById(R.id.detail_no_image_tip_text);

        parkPriceLayout = (RelativeLayout) findViewById(R.id.detail_park_price_layout);
        priceInfoText = (TextView) findViewById(R.id.detail_price_info_text);
        priceDetailText = (TextView) findViewById(R.id.detail_price_detail_text);
        priceDescribeText = (TextView) findViewById(R.id.detail_price_describe_text);
        priceLeaguerLayout = (View)findViewById(R.id.detail_price_leaguer_layout);
        leaguerMonthImg = (ImageView)findViewById(R.id.detail_price_leaguer_month_img);
        leaguerSeasonImg = (ImageView)findViewById(R.id.detail_price_leaguer_season_img);
        leaguerHalfImg = (ImageView)findViewById(R.id.detail_price_leaguer_half_img);
        leaguerYearImg = (ImageView)findViewById(R.id.detail_price_leaguer_year_img);
        vacancyText = (TextView) findViewById(R.id.detail_vacancy_text);
       

        nearLayout = (RelativeLayout) findViewById(R.id.detail_near_layout);
        startLayout = (RelativeLayout) findViewById(R.id.detail_start_layout);
        destLayout = (RelativeLayout) findViewById(R.id.detail_dest_layout);
        // Called after all views are found, because it writes to them; the listeners below read
        // the helper it fills.
        bindIntent(getIntent());
      
        phoneButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Read at click time, so a rebind after collecting is picked up.
                    String phone = detailHelper.phoneNumber;
                    if (TextUtils.isEmpty(phone)) {
                        return;
                    }
                    // Several numbers share one semicolon-separated string, e.g. "111;222" gives
                    // two entries and a chooser dialog, while "111" opens the dialer directly.
                    String[] phones = phone.split(";");
                    if (phones.length > 1) {
                        PhoneSelectDialog dialog = new PhoneSelectDialog(ParkDetailActivity.this,
                                Arrays.asList(phones));
                        dialog.show();
                    } else {
                        // ACTION_VIEW on a tel: URI opens the dialer with the number filled in; it
                        // does not place the call.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + phone));
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    // Any failure, such as no app able to handle the intent, is only logged and
                    // the click is ignored.
                    e.printStackTrace();
                }
            }
        });

        findViewById(R.id.title_back).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        shareButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The name line is always present, even when the name is null; the address and
                // phone lines are added only when non-empty.
                StringBuilder smsBody = new StringBuilder();
                smsBody.append("名称: ");
                smsBody.append(detailHelper.name);
                if (!TextUtils.isEmpty(detailHelper.address)) {
                    smsBody.append("\n");
                    smsBody.append("地址: ");
                    smsBody.append(detailHelper.address);
                }
                if (!TextUtils.isEmpty(detailHelper.phoneNumber)) {
                    smsBody.append("\n");
                    smsBody.append("电话: ");
                    smsBody.append(detailHelper.phoneNumber);
                }

                // An empty smsto: recipient lets the user pick one; the text travels in the
                // sms_body extra.
                Uri smsToUri = Uri.parse("smsto:");
                Intent intent = new Intent(Intent.ACTION_VIEW, smsToUri);
                intent.putExtra("sms_body", smsBody.toString()); // 短信内容
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // With no SMS app installed the share silently does nothing.
                    e.printStackTrace();
                }
            }
        });

        collectButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only an uncollected point can be collected from here.
                if (!collectCheck.isChecked()) {
                    // At 1000 or more stored mark points no new one is added; the user is asked to
                    // delete some first.
                    if (CloudMarkPointService.getMarkPointCount() >= 1000) {
                        detailHelper.showMessage("标记点数量已满,请删除后再添加");
                    } else {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("name", detailHelper.name);
                        bundle.putString("addrName", detailHelper.address);
                        bundle.putString("appraise", detailHelper.appraise);
                        bundle.putString("tele", detailHelper.phoneNumber);
                        bundle.putInt("type", detailHelper.type);
                        // The current time is sent as the collect time.
                        bundle.putLong("time", System.currentTimeMillis());
                        // Coordinates are sent as the int values kept in GeoPoint, unchanged.
                        bundle.putInt("lon", detailHelper.geoPoint.longitude);
                        bundle.putInt("lat", detailHelper.geoPoint.latitude);
                        bundle.putBoolean("isFromPoiDetail", true);
                        intent.putExtras(bundle);
                        intent.setClass(detailHelper.getActivity(), CollectionMarkPointEditActivity.class);
                        // Started through the helper's activity for DetailHelper.COLLECT_REQUEST,
                        // so the result comes back to onActivityResult here.
                        detailHelper.getActivity().startActivityForResult(intent, DetailHelper.COLLECT_REQUEST);
                    }
                }
            }
        });

        nearLayout.setOnClickListener(clickListener);
        startLayout.setOnClickListener(clickListener);
        destLayout.setOnClickListener(clickListener);
        priceDetailText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without park info there is no price data, so the tap is ignored.
                if (detailHelper.parkInfo != null) {
                    priceDetailDialog = new ParkPriceDetailDialog(ParkDetailActivity.this,
                            detailHelper.parkInfo.getPriceDetails(), detailHelper.parkInfo.getPriceDescribe());
                    // Clearing the field on cancel stops onDestroy from dismissing a dialog that
                    // is already gone.
                    priceDetailDialog.setOnCancelListener(new OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            priceDetailDialog = null;
                        }
                    });
                    priceDetailDialog.show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a dialog still on screen from outliving the destroyed activity's
        // window.
        if (priceDetailDialog != null) {
            priceDetailDialog.dismiss();
            priceDetailDialog = null;
        }
    }

    /**
     * 初始化数据
     */
    private void bindIntent(Intent intent) {
        // Missing int extras default to 0, so a missing type or origin reads as 0 and missing
        // coordinates become 0,0.
        detailHelper.type = intent.getIntExtra("type", 0);
        detailHelper.origin = intent.getIntExtra("origin", 0);
        detailHelper.name = intent.getStringExtra("name");
        detailHelper.address = intent.getStringExtra("address");
        detailHelper.collectDate = intent.getStringExtra("collect_date");
        detailHelper.appraise = intent.getStringExtra("appraise");
        detailHelper.phoneNumber = intent.getStringExtra("phone_number");
        // GeoPoint is built with latitude first, then longitude.
        detailHelper.geoPoint = new GeoPoint(intent.getIntExtra("lat", 0),
                intent.getIntExtra("lon", 0));
        // Replaced only when the intent carries park info, so a rebind from result data without it
        // keeps the earlier one.
        ParkInfo parkInfo = (ParkInfo) intent.getSerializableExtra("park_info");
        if (parkInfo != null) {
            detailHelper.parkInfo = parkInfo;
        }

        // Origin 2 opens the screen already collected; no other origin value unchecks the box.
        if (detailHelper.origin == 2) {
            collectCheck.setChecked(true);
        }

        String name = detailHelper.name;
        nameText.setText(name);
        String address = detailHelper.address;
        if (TextUtils.isEmpty(address)) {
            addressText.setVisibility(View.GONE);
        } else {
            addressText.setText(address);
            addressText.setVisibility(View.VISIBLE);
        }
        String collectDate = detailHelper.collectDate;
        String appraise = detailHelper.appraise;
        if (TextUtils.isEmpty(collectDate)) {
            collectDateText.setVisibility(View.GONE);
        } else {
            // The hint doubles as a label: the shown text is the hint followed by the value, and
            // empty values hide the line entirely.
            collectDateText.setText(collectDateText.getHint() + collectDate);
            collectDateText.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(appraise)) {
            appraiseText.setVisibility(View.GONE);
        } else {
            appraiseText.setText(appraiseText.getHint() + appraise);
            appraiseText.setVisibility(View.VISIBLE);
        }

        String phone = detailHelper.phoneNumber;
        if (TextUtils.isEmpty(phone)) {
            phoneLayout.setVisibility(View.GONE);
        } else {
            // The whole phone layout is hidden, not just the text, so the call button disappears
            // with it.
            phoneText.setText(phoneText.getHint() + phone);
            phoneLayout.setVisibility(View.VISIBLE);
        }

        // All image, price and vacancy views live in parkInfoLayout, which is hidden as a whole
        // when there is no park info.
        if (detailHelper.parkInfo != null) {
            ParkInfo info = detailHelper.parkInfo;
            final String imageUrl = info.getImageUrl();
            if (!TextUtils.isEmpty(imageUrl)) {
                noImageTipText.setVisibility(View.GONE);
                imagePager.setVisibility(View.VISIBLE);
                // A fresh adapter is set on each bind, so a rebind rebuilds the page.
                imagePager.setAdapter(new PagerAdapter() {

                    @Override
                    public boolean isViewFromObject(View view, Object object) {
                        // instantiateItem returns the page view itself, so identity is the right
                        // match.
                        return view == object;
                    }

                    @Override
                    public int getCount() {
                        // Exactly one page, for the single image URL.
                        return 1;
                    }

                    @Override
                    public void destroyItem(ViewGroup container, int position, Object object) {
                        // Removes the view that instantiateItem added.
                        container.removeView((View) object);
                    }

                    @Override
                    public Object instantiateItem(ViewGroup container, int position) {
                        // Keeps a fixed 8:5 shape whatever the image size.
                        ImageView imageView = new ImageView(ParkDetailActivity.this) {
                            @Override
                            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                                int width = MeasureSpec.getSize(widthMeasureSpec);
                                // Height is width times 5/8, rounded; e.g. width 720 gives 450.
                                int height = Math.round(width * 5.f / 8.f);
                                setMeasuredDimension(width, height);
                            }
                        };
                        imageView.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The tag is null until a load fails, so taps before any failure
                                // do nothing; setting true first stops repeated taps from starting
                                // more requests before the outcome is known.
                                if (v.getTag() != null && !((Boolean) v.getTag())) {
                                    // 加载失败时重新请求图片
                                    v.setTag(true);
                                    imageLoaderHelper.displayImage((ImageView) v, imageUrl,
                                            imageLoadingListener);
                                }
                            }
                        });
                        // First load; the listener sets scale type and marks failure on this page.
                        imageLoaderHelper.displayImage(imageView, imageUrl, imageLoadingListener);
                        container.addView(imageView);
                        return imageView;
                    }
                });
            } else {
                noImageTipText.setVisibility(View.VISIBLE);
                imagePager.setVisibility(View.INVISIBLE);
            }
            // Price info wins over fee info: fee info is shown only when price info is empty, and
            // with neither the price block is hidden.
            if (!TextUtils.isEmpty(info.getPriceInfo())) {
                parkPriceLayout.setVisibility(View.VISIBLE);
                priceInfoText.setText(info.getPriceInfo());
                bindLeaguer(info);
                if (TextUtils.isEmpty(info.getPriceDescribe())) {
                    priceDescribeText.setVisibility(View.GONE);
                } else {
                    priceDescribeText.setVisibility(View.VISIBLE);
                    priceDescribeText.setText(info.getPriceDescribe());
                }
                // The detail link needs a non-empty detail list and PoiUtil.isPriceDetailHidden
                // returning false.
                if (info.getPriceDetails() != null && !info.getPriceDetails().isEmpty()
                        && !PoiUtil.isPriceDetailHidden(info)) {
                    priceDetailText.setVisibility(View.VISIBLE);
                } else {
                    priceDetailText.setVisibility(View.GONE);
                }
            } else if (!TextUtils.isEmpty(info.getFeeInfo())) {
                parkPriceLayout.setVisibility(View.VISIBLE);
                priceInfoText.setText(info.getFeeInfo());
                bindLeaguer(info);
                if (TextUtils.isEmpty(info.getPriceDescribe())) {
                    priceDescribeText.setVisibility(View.GONE);
                } else {
                    priceDescribeText.setVisibility(View.VISIBLE);
                    priceDescribeText.setText(info.getPriceDescribe());
                }
                // In the fee branch only the detail list is checked; isPriceDetailHidden is not
                // consulted here.
                if (info.getPriceDetails() != null && !info.getPriceDetails().isEmpty()) {
                    priceDetailText.setVisibility(View.VISIBLE);
                } else {
                    priceDetailText.setVisibility(View.GONE);
                }

            } else {
                // priceDescribeText is hidden as well because it may be visible from an earlier
                // bind.
                parkPriceLayout.setVisibility(View.GONE);
                priceDescribeText.setVisibility(View.GONE);
            }
            

            // Shown only when a parking state with a space status exists and its text is not the
            // 空位不详 label; otherwise the line is hidden.
            if (info.getParkingState() != null && info.getParkingState().getSpaceStatus() != null) {
                String vacancyInfo = PoiUtil.getSpaceStatusText(info.getParkingState().getSpaceStatus());
                if (!"空位不详".equals(vacancyInfo)) {
                    vacancyText.setVisibility(View.VISIBLE);
                    vacancyText.setText(vacancyText.getHint() + vacancyInfo);
                } else {
                    vacancyText.setVisibility(View.GONE);
                }
            } else {
                vacancyText.setVisibility(View.GONE);
            }
        } else {
            parkInfoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows one icon per card type the lot offers; the block itself shows when at least one is
     * offered, and no leaguer entity hides the block.
     */
    private void bindLeaguer(ParkInfo info) {
        LeaguerEntity leaguerEntity = info.getLeaguer();
        if (leaguerEntity != null) {
            leaguerMonthImg.setVisibility(leaguerEntity.hasMonth() ? View.VISIBLE
                    : View.GONE);
            leaguerSeasonImg.setVisibility(leaguerEntity.hasSeason() ? View.VISIBLE
                    : View.GONE);
            leaguerHalfImg.setVisibility(leaguerEntity.hasHalfYear() ? View.VISIBLE
                    : View.GONE);
            leaguerYearImg.setVisibility(leaguerEntity.hasYear() ? View.VISIBLE
                    : View.GONE);
            // Visible if any single card type is offered, e.g. only a year card still shows the
            // block with one icon.
            priceLeaguerLayout
                    .setVisibility(leaguerEntity.hasMonth() || leaguerEntity.hasSeason()
                            || leaguerEntity.hasHalfYear() || leaguerEntity.hasYear() ?
                            View.VISIBLE :
                            View.GONE);
        } else {
            priceLeaguerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * view 事件处理器
     */
    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // One listener serves three rows, dispatched on view id; other ids fall through to
            // default and are ignored.
            switch (v.getId()) {
            case R.id.detail_near_layout: {
                Intent intent = new Intent();
                intent.setClass(detailHelper.getActivity(), SearchAroundActivity.class);
                // addFlags keeps any flags already set, while the route cases below use setFlags,
                // which replaces them.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("lat", detailHelper.geoPoint.latitude);
                intent.putExtra("lon", detailHelper.geoPoint.longitude);
                intent.putExtra("name", detailHelper.name);
                intent.putExtra("type", detailHelper.type);
                intent.putExtra("address", detailHelper.address);
                // These four values are copied from this activity's own launch intent, defaulting
                // to -1, 0, 0 and 0 when absent.
                intent.putExtra("calcType",
                        detailHelper.getActivity().getIntent().getIntExtra("calcType", -1));
                intent.putExtra("selectedBusRouteIndex",
                        detailHelper.getActivity().getIntent().getIntExtra("selectedBusRouteIndex", 0));
                intent.putExtra("selectWalkDetailIndex",
                        detailHelper.getActivity().getIntent().getIntExtra("selectWalkDetailIndex", 0));
                intent.putExtra("fromWhere",
                        detailHelper.getActivity().getIntent().getIntExtra("fromWhere", 0));
                detailHelper.getActivity().startActivity(intent);
                break;
            }
            case R.id.detail_start_layout: {
                Intent intent = new Intent();
                intent.setClass(detailHelper.getActivity(), RouteEntranceActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("fromBubble", true);
                intent.putExtra("isRestoreDefaultSetting", true);
                // This point becomes the route start; the destination case sends the same data
                // under end keys plus the address.
                intent.putExtra("startLat", detailHelper.geoPoint.latitude);
                intent.putExtra("startLon", detailHelper.geoPoint.longitude);
                intent.putExtra("startName", detailHelper.name);
                intent.putExtra("type", detailHelper.type);
                detailHelper.getActivity().startActivity(intent);
                break;
            }
            case R.id.detail_dest_layout: {
                Intent intent = new Intent();
                intent.setClass(detailHelper.getActivity(), RouteEntranceActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("fromBubble", true);
                intent.putExtra("isRestoreDefaultSetting", true);
                intent.putExtra("endLat", detailHelper.geoPoint.latitude);
                intent.putExtra("endLon", detailHelper.geoPoint.longitude);
                intent.putExtra("endName", detailHelper.name);
                intent.putExtra("endAddress", detailHelper.address);
                intent.putExtra("type", detailHelper.type);
                detailHelper.getActivity().startActivity(intent);
                break;
            }
            default:
                break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This must match the request code used when starting the mark point edit screen above.
        // Any other result is passed on to super only.
        if (requestCode == DetailHelper.COLLECT_REQUEST && resultCode == RESULT_OK) {
            // The box is checked before rebinding, so the returned data cannot leave it unchecked;
            // bindIntent then refreshes all fields from the result intent.
            collectCheck.setChecked(true);
            bindIntent(data);
        }
    }
};
