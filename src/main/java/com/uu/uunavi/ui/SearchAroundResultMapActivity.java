/*
 * Shows one page of an around or along-route POI search on a map and keeps the list screen's page
 * and selection in step with it. onCreate copies the Intent extras into the
 * SearchAroundResultMapHelper field and picks a result from SaveRadiusSearchResult by searchType.
 * It closes the screen with a toast when there is nothing to show; otherwise it hands the result
 * to the helper and sets up the title bar. Paging runs through loadNextPage and loadPreviousPage,
 * the second reading the previous page from the same SaveRadiusSearchResult store. Both the title
 * back button and the system back key write the current page and selection back to
 * SaveRadiusSearchResult's static fields before finishing.
 */
package com.uu.uunavi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uu.common.geometry.bean.GeoPoint;
import com.uu.search.poi.bean.PoiInfo;
import com.uu.search.poi.bean.PoiNormalResult;
import com.uu.uunavi.R;
import com.uu.uunavi.ui.base.ILoadingPopupActivity;
import com.uu.uunavi.ui.base.MapActivity;
import com.uu.uunavi.ui.helper.MapHelper;
import com.uu.uunavi.ui.helper.SearchAroundResultMapHelper;
import com.uu.uunavi.ui.helper.SearchResultHelper.SaveRadiusSearchResult;
import com.uu.uunavi.ui.helper.popup.PopupHelper.PopupAdapterStyle;

import java.util.List;

/**
 * 显示搜索结果
 */
public class SearchAroundResultMapActivity
        extends MapActivity
        implements ILoadingPopupActivity {

	/**
	 * 显示搜索结果的Helper类
	 */
	private SearchAroundResultMapHelper mapHelper =
	        new SearchAroundResultMapHelper(this);

	/**
	 * 在创建时执行，初始化界面及地图。
	 * @param savedInstanceState 保存的实例状态。
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_search_result_map_layout);
		// 初始化MapHelper
		Intent intent = getIntent();
		// Each extra falls back to a default when absent: ints to 0 (calcType to -1), booleans to
		// false and strings to null.
		mapHelper.sourceType = intent.getIntExtra("sourceType", 0);
		mapHelper.position = intent.getIntExtra("position", 0);
		mapHelper.pageIndex = intent.getIntExtra("pageIndex", 0);
		mapHelper.isShowMap = intent.getBooleanExtra("isShowMap", false);
		mapHelper.searchType = intent.getIntExtra("searchType", 0);
		mapHelper.cityName = intent.getStringExtra("cityName");
		mapHelper.searchKeyword = intent.getStringExtra("searchKeyword");
		mapHelper.isDataEnd = intent.getBooleanExtra("isDataEnd", false);
		mapHelper.isEndPage = intent.getBooleanExtra("endPage", false);
		// lat and lon arrive as int extras; if both are missing the centre becomes (0, 0).
		mapHelper.centerPoint = new GeoPoint(intent.getIntExtra("lat", 0),
				intent.getIntExtra("lon", 0));
		mapHelper.address = intent.getStringExtra("address");
		mapHelper.isShowSearchCentrePoi = intent.getBooleanExtra("isShowSearchCentrePoi", false);
		mapHelper.calcType = intent.getIntExtra("calcType", -1);
		mapHelper.selectedBusRouteIndex = intent.getIntExtra("selectedBusRouteIndex", 0);
		mapHelper.selectWalkDetailIndex = intent.getIntExtra("selectWalkDetailIndex", 0);
		mapHelper.fromWhere = intent.getIntExtra("fromWhere", 0);
		mapHelper.phoneNumber = intent.getStringExtra("phone_number");

		// Only searchType 3, 5 and 4 fetch anything; any other value leaves result null, so the
		// check below closes the screen.
		PoiNormalResult result = null;
		if (mapHelper.searchType == 3) {
			// 周边搜索
			result = SaveRadiusSearchResult.getRadiusResult(mapHelper.pageIndex, mapHelper.searchKeyword);
		} else if (mapHelper.searchType == 5) {
			// 沿途搜索
			result = SaveRadiusSearchResult.getLineResult(mapHelper.pageIndex, mapHelper.searchKeyword);
		} else if (mapHelper.searchType == 4) {
			// 周边推荐
			result = SaveRadiusSearchResult.getRecommendResult();
			mapHelper.isEndPage = true; // 周边推荐不支持分页
		}
		// A null result, a null list and an empty list are treated alike: toast, finish, and
		// return so nothing below runs without data.
		if ((result == null) || (result.getPoiList() == null)
		        || (result.getPoiList().size() == 0)) {
			mapHelper.showToast(R.string.search_err_try_again); // 试试别的关键词
			finish();
			return;
		}

		//如果返回数据小于一页(15)，则到尾页
		if (result.getPoiList().size() < 15) {
			// Example: a page of 9 POIs sets isEndPage to true, while exactly 15 keeps whatever
			// the "endPage" extra said.
			mapHelper.isEndPage = true;
		}

		// 显示数据
		mapHelper.showResult(result);

		// 在子类中设置title
		RelativeLayout titleLayout =
			(RelativeLayout) findViewById(
		            R.id.search_result_map_title_layout);
		titleLayout.setVisibility(View.VISIBLE);
		TextView tv = (TextView) titleLayout.findViewById(
	            R.id.common_title_name);
		tv.setTextSize(21);
		// The title comes from the separate "searchContent" extra, not from searchKeyword.
		tv.setText(getIntent().getStringExtra("searchContent"));

		ImageButton ivBack = (ImageButton) titleLayout
				.findViewById(R.id.common_title_back);
		ivBack.setOnClickListener(backClickListener);

		//重设首页按钮
		ImageButton bt =
		        (ImageButton) findViewById(R.id.common_title_right_btn);
		bt.setVisibility(View.VISIBLE);
		bt.setOnClickListener(rightButtonClickListener);

		showMap(false);
	}

	/**
     * 目的：返回结果列表界面
     */
    private View.OnClickListener backClickListener =
            new View.OnClickListener() {
		public void onClick(View v) {

			// The page and selection are written back to SaveRadiusSearchResult so the list screen
			// can reopen at the same place. A negative selected index keeps the position
			// passed in, and a negative position is stored as 0.
			if(mapHelper.searchType == 3) {
				SaveRadiusSearchResult.radiusPageIndex = mapHelper.pageIndex;
				if(mapHelper.popupHelper.getSelectedIndex() >= 0)
					mapHelper.position = mapHelper.popupHelper.getSelectedIndex();
				SaveRadiusSearchResult.radiusPosition = mapHelper.position>=0 ? mapHelper.position : 0;
			}
			else if(mapHelper.searchType == 5) {
				SaveRadiusSearchResult.linePageIndex = mapHelper.pageIndex;
				if(mapHelper.popupHelper.getSelectedIndex() >= 0)
					mapHelper.position = mapHelper.popupHelper.getSelectedIndex();
				SaveRadiusSearchResult.linePosition = mapHelper.position>=0 ? mapHelper.position : 0;
			}

			// finish runs after the state is written, so the list screen sees the updated page and
			// position.
			finish();
		}
	};
    
    
    /**
     * 目的：跳转到首页
     */
	private View.OnClickListener rightButtonClickListener = new View.OnClickListener() {
		public void onClick(View v) {

			// The home button passes the search, result and detail screen classes, this one
			// included, to sendExitBroadcasts.
			sendExitBroadcasts(
            		SearchAroundResultMapActivity.class,
					SearchAroundResultActivity.class,
            		SearchAroundActivity.class,
            		SearchAreaResultMapActivity.class,
            		SearchAreaResultActivity.class,
            		DetailActivity.class, SearchMainActivity.class);
		}

	};

	/**
	 * 返回MapHelper对象
	 */
	@Override
	protected final MapHelper getMapHelper() {
		// The helper is built in the field initializer with this activity, so the same instance
		// already exists before onCreate and is returned here.
		return mapHelper;
	}

	/**
	 * 在地图初始化之后执行。
	 */
	@Override
	protected final void onMapInit() {
	}

	/**
	 * 加载下一页搜索结果。
	 */
	@Override
	public final void loadNextPage() {
		// Forward paging is left wholly to the helper, whereas backward paging below reads the
		// cached page itself.
		mapHelper.loadNextPage();
	}

	/**
	 * 加载上一页搜索结果。
	 */
	@Override
	public final void loadPreviousPage() {
		// Example: on page 3 this fetches page 2; for searchType 4 or any type other than 3 and 5,
		// result stays null and nothing changes.
		int pageIndex = mapHelper.pageIndex - 1;
		// 搜索结果
		PoiNormalResult result = null;
		if (mapHelper.searchType == 3) {
			// 周边搜索
			result = SaveRadiusSearchResult.getRadiusResult(pageIndex,
					mapHelper.searchKeyword);
		} else if (mapHelper.searchType == 5) {
			 //沿途搜索
			result = SaveRadiusSearchResult.getLineResult(pageIndex,
					mapHelper.searchKeyword);
		}
		if (result != null) {
			// pageIndex only moves when the earlier page was found, so a failed lookup leaves the
			// current page in place.
			mapHelper.pageIndex = pageIndex;
			List<PoiInfo> poiList = result.getPoiList();
			PopupAdapterStyle style;
			// Example: stepping from page 3 to 2 gives BOTH_LOADING, and stepping from 2 to 1
			// gives FORWARD_LOADING.
			if (mapHelper.pageIndex > 1) {
				style = PopupAdapterStyle.BOTH_LOADING;
			} else {
				style = PopupAdapterStyle.FORWARD_LOADING;
			}
			// The last POI of the earlier page is selected, and position is then reset to 0.
			mapHelper.popupHelper.setPoiList(poiList, poiList.size() - 1, style);
			mapHelper.position = 0;
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		// This write-back mirrors backClickListener, so a change to one has to be made to the
		// other to keep the list screen consistent.
		if(mapHelper.searchType == 3) {
			SaveRadiusSearchResult.radiusPageIndex = mapHelper.pageIndex;
			if(mapHelper.popupHelper.getSelectedIndex() >= 0)
				mapHelper.position = mapHelper.popupHelper.getSelectedIndex();
			SaveRadiusSearchResult.radiusPosition = mapHelper.position>=0 ? mapHelper.position : 0;
		}
		else if(mapHelper.searchType == 5) {
			SaveRadiusSearchResult.linePageIndex = mapHelper.pageIndex;
			if(mapHelper.popupHelper.getSelectedIndex() >= 0)
				mapHelper.position = mapHelper.popupHelper.getSelectedIndex();
			SaveRadiusSearchResult.linePosition = mapHelper.position>=0 ? mapHelper.position : 0;
		}

		finish();
	}
}
