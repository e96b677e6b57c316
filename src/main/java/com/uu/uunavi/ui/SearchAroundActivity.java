/*
 * Drives a nearby-search screen around a center point, switching between a home view (title bar,
 * location row, frequent tags, food/hotel/life tag tables) and a search view (search bar, history
 * list, suggestion list) by toggling view visibility. Typed text goes through the TextWatcher to
 * helper.searchSuggestions; results come back through dealSearchResultListener, which posts
 * showSearchResult to the UI thread to turn POIs into ListRowVO rows for a SimpleModeAdapter. Tag
 * taps write helper.searchKeyword and helper.searchName and call helper.searchAround, guarded by
 * helper.searching under the activity lock. onCreate loads near-search tags on a worker thread and
 * then builds the tag tables on the UI thread, and onResume reloads the keyword history into the
 * shared helper lists.
 */
package com.uu.uunavi.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.uu.common.geometry.bean.GeoPoint;
import com.uu.common.util.ValueUtil;
import com.uu.search.poi.bean.ParkInfo;
import com.uu.search.poi.bean.PoiInfo;
import com.uu.search.poi.bean.PoiNormalResult;
import com.uu.search.poi.bean.PoiSearchResult;
import com.uu.uunavi.R;
import com.uu.uunavi.biz.bo.HistoryDataInfoBo;
import com.uu.uunavi.biz.mine.UserDataManager;
import com.uu.uunavi.biz.search.bean.SearchTagInfo;
import com.uu.uunavi.biz.search.tag.SearchTagProvider;
import com.uu.uunavi.biz.search.tag.SearchTagProvider.TagType;
import com.uu.uunavi.ui.adapter.HistroyInputAdapter;
import com.uu.uunavi.ui.adapter.SimpleModeAdapter;
import com.uu.uunavi.ui.base.BaseActivity;
import com.uu.uunavi.ui.helper.SearchAroundHelper;
import com.uu.uunavi.ui.helper.SearchAroundHelper.IDealSearchResultListener;
import com.uu.uunavi.ui.vo.ImageRowContentVO;
import com.uu.uunavi.ui.vo.ListRowVO;
import com.uu.uunavi.ui.vo.RowContentVO;
import com.uu.uunavi.ui.vo.TextRowContentVO;
import com.uu.uunavi.util.DistanceUtil;
import com.uu.uunavi.util.PoiUtil;
import com.uu.uunavi.util.PublicTransitUtil;
import com.uu.uunavi.util.UICommonUtil;

import java.util.List;

/**
 * @功能描述:周边搜索
 *
 **/
public class SearchAroundActivity extends BaseActivity{
	// 上下文
	Context context;
	// 辅助类
	SearchAroundHelper helper;

	// 内容View
	private ScrollView scrollView;

	// 标题VIEW
	private RelativeLayout titleLayout;
	private TextView titleText;// 标题
	private ImageButton backButton;// 后退返回
	private ImageButton rightButton;// 最右边按钮，搜索
	
	private LinearLayout locationLayout;// 当前位置VIEW
	private TextView currentLocationText;
	
	private LinearLayout nearTagLayout;// 附近的搜索标签
	
	// 搜索VIEW
	private RelativeLayout searchBarLayout;
	EditText searchEditText;
	private ImageButton searchBarBackButton;// 后退返回
	private ImageButton clearButton;// 清除关键词
	private Button searchButton;// 执行搜索

	/**
	 * Created on the first tap of the clear-all history entry and reused afterwards; it is shown
	 * only if it is not already showing.
	 */
	private DeleteDialog deleteDialog;// 自定义对话框
	/**
	 * Shown together with associationList in showSearchResult, and hidden wherever the suggestion
	 * list is hidden.
	 */
	private View hideBackground;// 隐藏
	private View historyUnderline;// 历史记录下划线
	private ListView historyList;// 历史记录列表
	private ListView associationList;// 联想词列表

	private HistroyInputAdapter historyAdapter;// 历史记录输入适配器
	private SimpleModeAdapter associationAdapter;// 联想词适配器
	/**
	 * Replaced by a new adapter on each suggestion result; it wraps the same helper.suggestionRows
	 * list as associationAdapter.
	 */
	private SimpleModeAdapter resultAdapter;// 联想词适配器
	
	/**
	 * Filled by getMetrics in onCreate before any of the width fields below are derived from it.
	 */
	private DisplayMetrics displayMetrics = new DisplayMetrics();
	/**
	 * Set in onCreate from displayMetrics.widthPixels; createModuleLayout uses it as the width of
	 * each module row.
	 */
	int screenWidth = 0;
	/**
	 * Assigned twice in onCreate. Its final value is one third of the width left after the 65dp
	 * title column, and module cells read that value.
	 */
	int itemWidth = 0;// 条目宽度
	/**
	 * Width of each of the four frequent-tag cells, so that the four cells fill one screen-wide
	 * row.
	 */
	private int quarterWidth = 0;// 四分之一屏幕宽度
	/**
	 * 46dp in pixels. It is the height of one module cell, and the module title spans rowCount
	 * times this plus 2.
	 */
	int itemHeight = 0;// 条目高度

	private Resources resources;
	
	// 常用搜索标签行
	private TableLayout frequentSearchTable;
	// 附近搜索标签表格
	LinearLayout foodTable;// 美食表格
	/**
	 * One pixel tall, as wide as the screen minus the 65dp title column; placed between module
	 * rows only.
	 */
	ViewGroup.LayoutParams dividerLayoutParams;// 间隔
	LinearLayout hotelTable;
	LinearLayout lifeTable;
	// 标签项平铺布局视图
	LinearLayout foodLayout;
	LinearLayout hotelLayout;
	LinearLayout lifeLayout;

	// 记录前一次的联想词内容 
	private String lastKeyword = "";
	// 回车键监听器
	private OnKeyListener keyListener = new OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// onKey is called for both the down and the up event of a key, so testing ACTION_UP
			// starts one search per Enter press.
			if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_UP) {//判断是否回车键
				helper.searchInput(searchEditText.getEditableText().toString().trim());
			}
			// Returning false leaves the key unconsumed, so the EditText still handles it.
			return false;
		}
	};
	// 联想词输入监听
	private TextWatcher textWatcher = new TextWatcher() {
		// Raw text captured in beforeTextChanged before each edit; afterTextChanged compares it
		// trimmed against the new trimmed text.
		private String previousText;

		@Override
		public void afterTextChanged(Editable s) {
			// Trimming makes whitespace-only input count as empty, so it shows history instead of
			// searching.
			String keyword = s.toString().trim();
			// When the trimmed text changes, suggestions are cleared and a fresh adapter is bound
			// before either branch, so stale rows vanish at once. New rows arrive later through
			// showSearchResult.
			if (!keyword.equals(previousText.trim())) {
				helper.suggestionRows.clear();// 清空联想词数据
				associationAdapter = new SimpleModeAdapter(context, helper.suggestionRows);
				associationList.setAdapter(associationAdapter);// 创建适配器并绑定
			}
			// keyword comes from toString and so is never null here; the empty branch restores the
			// history view and the tag area.
			if (keyword == null || "".equals(keyword)) {// 没有输入关键词,显示历史记录
				if(helper.suggestionPois != null){
					helper.suggestionPois.clear();
				}
				associationList.setVisibility(View.GONE);
				hideBackground.setVisibility(View.GONE);
				historyList.setVisibility(View.VISIBLE);
				historyUnderline.setVisibility(View.VISIBLE);
				// Disabled while the box is empty; the change branch below enables it again.
				searchButton.setEnabled(false);// 灰色
				clearButton.setVisibility(View.GONE);
				nearTagLayout.setVisibility(View.VISIBLE);
			} else {
				// previousText holds the raw text before the edit and is compared trimmed.
				// Adding or removing only outer spaces, e.g. "abc" to "abc ", leaves them equal,
				// keeps the shown rows and starts no new suggestion search.
				if (!previousText.trim().equals(keyword)) {// 内容有改变
					clearButton.setVisibility(View.VISIBLE);
	                searchButton.setEnabled(true);
					associationList.setVisibility(View.GONE);
					hideBackground.setVisibility(View.GONE);
					titleLayout.setVisibility(View.GONE);
					nearTagLayout.setVisibility(View.GONE);
					historyList.setVisibility(View.GONE);
					historyUnderline.setVisibility(View.GONE);
					helper.searchSuggestions(keyword);// 搜索联想词
				}
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// Runs before each edit is applied, which is why it sees the old text that
			// afterTextChanged compares against.
			previousText = s.toString();
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}
	};
	// onTouch监听
	private OnTouchListener searchEditTouchListener = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			//切换到历史记录列表界面
			if (titleLayout.getVisibility() == View.VISIBLE) {
				historyList.setVisibility(View.VISIBLE);
				historyUnderline.setVisibility(View.VISIBLE);
			}
			//没有输入关键词，显示历史记录
			if("".equals(searchEditText.getText().toString().trim())){
				if(helper.suggestionPois != null){
					helper.suggestionPois.clear();
				}
				associationList.setVisibility(View.GONE);
				hideBackground.setVisibility(View.GONE);
				historyList.setVisibility(View.VISIBLE);
				historyUnderline.setVisibility(View.VISIBLE);
				nearTagLayout.setVisibility(View.VISIBLE);
			}
			// Returning false lets the EditText still take the touch for focus and cursor
			// placement.
			return false;
		}
	};
	// 历史记录列表项点击事件
	private OnItemClickListener historyItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			// position indexes historyKeywords, the list the history adapter shows; onResume
			// appends the clear-all label as its last entry.
			String	keyword = helper.historyKeywords.get(position);
			// The row is told apart by comparing its text with the clear-all label, so a stored
			// keyword with exactly that text would also open the dialog.
			if(!keyword.equals(getResources().getString(R.string.clear_all_input_history))){
				// setText fires the TextWatcher, which starts a suggestion search for the chosen
				// keyword.
				searchEditText.setText(keyword);// 填充搜索框
				try{
					// Any failure to place the cursor is caught and ignored, and the filled text
					// stays.
					searchEditText.setSelection(keyword.length());// 定位光标到末尾
				}catch(Exception e){
					
				}	
			}else{
				//弹出对话框
				if(deleteDialog == null){
					deleteDialog = new DeleteDialog(context);
				}
				if(!deleteDialog.isShowing()){
					deleteDialog.show();
				}
			}
		}
	};
	// 联想词列表项点击事件
	private OnItemClickListener associationItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// With no suggestion rows there is nothing to open, so the tap is dropped.
			if(helper.suggestionRows == null || helper.suggestionRows.size() == 0){
				return;
			}
			// The keyword saved and sent is the text in the box, not the tapped row; the row is
			// passed separately as position.
			String keyword = searchEditText.getText().toString().trim();
			if (ValueUtil.isNotEmpty(keyword)) {// 非空
				// The keyword goes to helper.addHistory only when it differs from the one last sent, so
				// repeated taps with the same text store it once.
				if(!keyword.equals(lastKeyword)){
					helper.addHistory(keyword);
					lastKeyword = keyword;
				}
			}
			// The keyboard is hidden before the map activity starts.
			SearchAroundHelper.hideSoftInput(searchEditText);
			//启动
			Intent intent = new Intent();
			intent.setClass(context, SearchAroundResultMapActivity.class);
			// FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing
			// SearchAroundResultMapActivity in the task and brings that one to the front, instead
			// of stacking another copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// 传递数据
			intent.putExtra("isShowSearchCentrePoi", true);
			intent.putExtra("address",helper.address);
			// searchContent is the keyword placed into the search_name_keyword format string.
			intent.putExtra("searchContent",String.format(getResources().getString(R.string.search_name_keyword),keyword));// 传关键词
			intent.putExtra("pageIndex", 1);
			intent.putExtra("position", position);
			// A fixed searchType of 4 marks this launch as coming from a suggestion row.
			intent.putExtra("searchType", 4);
			intent.putExtra("lat", helper.center.latitude);// 经纬度
			intent.putExtra("lon", helper.center.longitude);// 经纬度
			// These extras copy values from the intent that opened this screen, with the same
			// defaults, so the map activity receives what this one was given.
			intent.putExtra("fromWhere", getIntent().getIntExtra("fromWhere", 0));
			intent.putExtra("calcType", getIntent().getIntExtra("calcType", -1));
			intent.putExtra("selectedBusRouteIndex", getIntent().getIntExtra("selectedBusRouteIndex", 0));
			intent.putExtra("selectWalkDetailIndex", getIntent().getIntExtra("selectWalkDetailIndex", 0));
			intent.putExtra("phone_number", getIntent().getStringExtra("phone_number"));
			startActivity(intent);
		}
	};
	// 清除关键词监听
	private OnClickListener clearClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clearing the text also fires the TextWatcher's empty branch; the steps below set the
			// same visibility states directly.
			searchEditText.setText("");// 清空搜索框
			if(helper.suggestionPois != null){
				helper.suggestionPois.clear();
			}
			associationList.setVisibility(View.GONE);
			hideBackground.setVisibility(View.GONE);
			historyList.setVisibility(View.VISIBLE);
			historyUnderline.setVisibility(View.VISIBLE);
			searchButton.setEnabled(false);
			clearButton.setVisibility(View.GONE);
			nearTagLayout.setVisibility(View.VISIBLE);
		}
	};
	// 点击搜索按钮事件
	private OnClickListener searchClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Same entry point as the Enter key in keyListener.
			helper.searchInput(searchEditText.getEditableText().toString().trim());
		}
	};
	// 后退监听
	private OnClickListener backClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// A visible search bar means search mode, so back returns to the home view; otherwise
			// back closes the activity.
			if (searchBarLayout.getVisibility() == View.VISIBLE) {
				// 隐藏输入法
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// hideSoftInputFromWindow with flags 0 hides the keyboard for the window that
				// holds the EditText.
				imm.hideSoftInputFromWindow(searchEditText.getWindowToken(),0);
				rightButton.setImageResource(R.drawable.title_search_normal);// 搜索
				rightButton.setVisibility(View.VISIBLE);
				searchBarLayout.setVisibility(View.GONE);
				//切换到首界面
				historyList.setVisibility(View.GONE);
				historyUnderline.setVisibility(View.GONE);
				scrollView.setVisibility(View.VISIBLE);
				// Shows or hides the location row again according to helper.noAddress.
				refreshLocationText();
			} else {
				finish();
			}
		}
	};
	// 搜索图标监听
	private OnClickListener searchIconClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Hiding the title is what marks search mode; initAppIfNeeded tests titleLayout for
			// GONE to undo it.
			titleLayout.setVisibility(View.GONE);
			rightButton.setVisibility(View.GONE);
			searchBarLayout.setVisibility(View.VISIBLE);
			//请求焦点
			searchEditText.requestFocus();
            historyList.setVisibility(View.VISIBLE);
            historyUnderline.setVisibility(View.VISIBLE);

			scrollView.setVisibility(View.GONE);
			locationLayout.setVisibility(View.GONE);
			//弹出输入法
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// toggleSoftInput opens the keyboard when it is hidden; HIDE_NOT_ALWAYS lets a later
			// hide request close it.
			imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
		}
	};
	// 常用标签监听
	private OnClickListener tagClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Locks on the activity, the same object the other tag listeners use, so only one of
			// them updates helper.searching, helper.searchKeyword and helper.searchName at a time.
			synchronized (SearchAroundActivity.this) {
				try {
					//切换到首界面
					if (historyList.getVisibility() == View.VISIBLE) {
						historyList.setVisibility(View.GONE);
						historyUnderline.setVisibility(View.GONE);
		            }
					// helper.searching marks a search in progress. It is set before helper.searchAround() so further
					// taps start no second search until it is cleared.
					if(!helper.searching){// 不执行连续搜索
						helper.searching = true;
						// Both tags are strings set on each frequent-tag image in
						// initFrequentSearchTable: search_tag_keyword and search_tag_type.
						helper.searchKeyword = (String) v.getTag(R.string.search_tag_keyword);
						helper.searchName = (String) v.getTag(R.string.search_tag_type);
						helper.searchAround();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	// 标签大项点击事件监听
	OnClickListener moduleClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			synchronized (SearchAroundActivity.this) {
				try {
					//切换到首界面
					if (historyList.getVisibility() == View.VISIBLE) {
						historyList.setVisibility(View.GONE);
						historyUnderline.setVisibility(View.GONE);
		            }
					// 先获取tag
					int position = (Integer) v.getTag(R.string.search_tag_index);
					SearchTagInfo info = null;
					// The same codes as in createModuleLayout and itemClickListener: 1 food, 2
					// hotel, 5 life.
					switch (position) {
					case 1:
						info = helper.foodTag;
						break;
					case 2:
						info = helper.hotelTag;
						break;
					case 5:
						info = helper.lifeTag;
						break;
					default:
						break;
					}
					if(!helper.searching ){// 不执行连续搜索
						helper.searching = true;
						helper.searchKeyword = info.getKeyword();
						helper.searchName = info.getName();
						helper.searchAround();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	// 条目点击事件监听
	OnClickListener itemClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			synchronized (SearchAroundActivity.this) {
				try {
					// Module cells carry the module type as an int under search_tag_type and their
					// child position under search_tag_index, both set in createModuleLayout.
					int parentPosition = (int) v.getTag(R.string.search_tag_type);
					int childPosition = (int) v.getTag(R.string.search_tag_index);
					SearchTagInfo info = null;
					switch (parentPosition) {
					case 1:
						// childPosition indexes the module's children list; only cells with
						// childPosition below the list size got this listener.
						info = (SearchTagInfo) helper.foodTag.getChildren().get(childPosition);
						break;
					case 2:
						info = (SearchTagInfo) helper.hotelTag.getChildren().get(childPosition);
						break;
					case 5:
						info = (SearchTagInfo) helper.lifeTag.getChildren().get(childPosition);
						break;
					default:
						break;
					}
					// A type outside 1, 2 and 5 leaves info null and ends the tap without
					// searching.
					if (info == null) {
						return;
					}
					if(!helper.searching ){// 不执行连续搜索
						helper.searching = true;
						helper.searchKeyword = info.getKeyword();
						helper.searchName = info.getName();
						helper.searchAround();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	/**
	 * @创建表格
	 */
	private void initFrequentSearchTable() {
		// Stretching every column lets the four cells share the table width.
		frequentSearchTable.setStretchAllColumns(true);// 适应屏幕
		//遍历行
		for (int i = 0; i <= 0; i++) {
			TableRow tableRow = new TableRow(context);
			//遍历列
			for (int j = 0; j < 4; j++) {
				View itemView = LayoutInflater.from(this).inflate(R.layout.around_frequently_search_layout, null);
				RelativeLayout item = (RelativeLayout) itemView.findViewById(R.id.around_search_function_layout);
				ImageView itemImage = (ImageView) itemView.findViewById(R.id.around_search_function_image);
				TextView itemText = (TextView) itemView.findViewById(R.id.around_search_function_text);
				// 填充数据
				int type = i * 4 + j;
				switch (type) {
				case 0:
					itemImage.setBackgroundResource(R.drawable.search_around_parking_bg);
					itemText.setText(R.string.search_around_frequently_parking_text);
					itemImage.setTag(R.string.search_tag_type, getString(R.string.search_around_frequently_parking_type));
					itemImage.setTag(R.string.search_tag_keyword, getString(R.string.search_around_frequently_parking_keyword));
					break;
				case 1:																	
					itemImage.setBackgroundResource(R.drawable.search_around_oil_station_bg);
					itemText.setText(R.string.search_around_frequently_oil_station_text);
					itemImage.setTag(R.string.search_tag_type, getString(R.string.search_around_frequently_oil_station_type));
					itemImage.setTag(R.string.search_tag_keyword,getString(R.string.search_around_frequently_oil_station_keyword));
					break;
				case 2:
					itemImage.setBackgroundResource(R.drawable.search_around_atm_bg);
					itemText.setText(R.string.search_around_frequently_atm_text);
					itemImage.setTag(R.string.search_tag_type, getString(R.string.search_around_frequently_atm_type));
					itemImage.setTag(R.string.search_tag_keyword, getString(R.string.search_around_frequently_atm_keyword));
					break;
				default:
					itemImage.setBackgroundResource(R.drawable.search_around_toilet_bg);
					itemText.setText(R.string.search_around_frequently_toilet_text);
					itemImage.setTag(R.string.search_tag_type, getString(R.string.search_around_frequently_toilet_type));
					itemImage.setTag(R.string.search_tag_keyword, getString(R.string.search_around_frequently_toilet_keyword));
					break;
				}
				// Each cell gets quarterWidth and weight 1, so the four cells split the row
				// evenly.
				item.setLayoutParams(new TableRow.LayoutParams(quarterWidth, TableRow.LayoutParams.WRAP_CONTENT, 1.0f));
				// The listener is attached to the image only, so a tap on the text below it starts
				// no search.
				itemImage.setOnClickListener(tagClickListener);
				tableRow.addView(itemView);
			}
			frequentSearchTable.addView(tableRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT,TableLayout.LayoutParams.FILL_PARENT));
		}
	}
	
	/**
	 * @创建标签表格
	 * @param type
	 */
	private static LinearLayout createModuleLayout(SearchAroundActivity activity,List list, int type) {
		// Builds one module block: a 65dp title column on the left whose height spans every row,
		// next to a grid of tag names three per row, all wrapped in a horizontal layout that the
		// caller places into a module table.
		LinearLayout viewLayout = new LinearLayout(activity);
		viewLayout.setOrientation(LinearLayout.HORIZONTAL);

		// The inner row is set to the full screen width.
		LinearLayout.LayoutParams tLayoutParams = new LinearLayout.LayoutParams(activity.screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		LinearLayout tempViewLayout = new LinearLayout(activity);
		tempViewLayout.setLayoutParams(tLayoutParams);
		tempViewLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		View InnerView = LayoutInflater.from(activity).inflate(R.layout.around_module_search_left_title_layout, null);
		LinearLayout itemLayout = (LinearLayout) InnerView.findViewById(R.id.around_search_all_item_title);
		TextView tempTextView = (TextView) InnerView.findViewById(R.id.around_search_all_title_text);
		ImageView tempImageView = (ImageView) InnerView.findViewById(R.id.around_search_all_title_image);
		switch (type) {
		case 1:// 美食
			itemLayout.setBackgroundResource(R.drawable.around_food_title_bg);
			tempTextView.setText(R.string.search_around_module_food);
			tempImageView.setImageResource(R.drawable.around_module_search_food_icon);
			break;
		case 2:// 酒店
			itemLayout.setBackgroundResource(R.drawable.around_hotel_title_bg);
			tempTextView.setText(R.string.search_around_module_hotel);
			tempImageView.setImageResource(R.drawable.around_module_search_hotel_icon);
			break;			
		case 5:// 生活
			itemLayout.setBackgroundResource(R.drawable.around_life_title_bg);
			tempTextView.setText(R.string.search_around_module_life);
			tempImageView.setImageResource(R.drawable.around_module_search_life_icon);
			break;
		}
		// A tap on the title searches the whole module through moduleClickListener.
		itemLayout.setOnClickListener(activity.moduleClickListener);
		// 计算高度
		int num = list.size();
		int rowCount = 1;// 行数，默认一行
		if (num > 3) {
			rowCount = (num + 2) / 3;// 向上取整，末行不满也显示
		}
		itemLayout.getLayoutParams().width = UICommonUtil.dipToPx(activity.context, 65);
		// The title matches the grid's height: with 3 rows it is itemHeight * 3 + 2, the 2 being
		// the offset the code adds.
		itemLayout.getLayoutParams().height = activity.itemHeight * rowCount + 2;// +2偏移
		itemLayout.setGravity(Gravity.CENTER_VERTICAL);
		// moduleClickListener reads this type to pick the module's SearchTagInfo.
		itemLayout.setTag(R.string.search_tag_index, type);

		tempViewLayout.addView(InnerView);

		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);

		// 遍历行
		for (int i = 0; i < rowCount; i++) {
			LinearLayout rowLayout = new LinearLayout(activity);
			// 遍历列
			for (int j = 0; j < 3; j++) {
				// Position in the children list: row 1, column 2 gives 1 * 3 + 2 = 5.
				int childPosition = i * 3 + j;

				View itemView = LayoutInflater.from(activity).inflate(R.layout.search_more_classify_item, null);
				RelativeLayout RL = (RelativeLayout) itemView.findViewById(R.id.search_more_item_layout);
				TextView itemName = (TextView) itemView.findViewById(R.id.search_more_item_text);
				// 填充数据
				if(childPosition >= num){
					itemName.setText("");
				}else{
					if (((SearchTagInfo) list.get(childPosition)).getFlag() != null && "hot".equals(((SearchTagInfo) list.get(childPosition)).getFlag())) {
					}
					itemName.setText(((SearchTagInfo) list.get(childPosition)).getName());
				}
				// These two tags are what itemClickListener reads to find the tapped child.
				RL.setTag(R.string.search_tag_type, type);
				RL.setTag(R.string.search_tag_index, childPosition);
				RL.getLayoutParams().width = activity.itemWidth;
				RL.getLayoutParams().height = activity.itemHeight;
				if(childPosition < num){
					RL.setOnClickListener(activity.itemClickListener);
				}
				
				rowLayout.addView(itemView, new LinearLayout.LayoutParams(activity.itemWidth, activity.itemHeight, 1.0f));// 权重1
			}
			layout.addView(rowLayout);
			// Dividers go only between rows, so rowCount rows get rowCount - 1 dividers.
			if (i < rowCount - 1) { // 最后一行不绘制分割线
				View tempView = new View(activity);
				tempView.setBackgroundResource(R.color.divider_color);
				layout.addView(tempView, activity.dividerLayoutParams);
			}
		}
		tempViewLayout.addView(layout);
		viewLayout.addView(tempViewLayout);
		return viewLayout;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_around_layout);
		
		// The metrics must be filled before the width fields are computed further down.
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		context = this;
		
		// The helper is created before any listener is bound, since every listener reads helper
		// fields.
		helper = new SearchAroundHelper(this);
		
		// 标题栏初始化
		titleLayout = (RelativeLayout) findViewById(R.id.search_around_title_layout);
		titleText = (TextView) titleLayout.findViewById(R.id.common_title_name);
		titleText.setText(R.string.search_around_title_text);
		backButton = (ImageButton) titleLayout.findViewById(R.id.common_title_back);
		backButton.setOnClickListener(backClickListener);
		rightButton = (ImageButton) titleLayout.findViewById(R.id.common_title_right_btn);
		rightButton.setOnClickListener(searchIconClickListener);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setImageResource(R.drawable.title_search_normal);
		
		// 搜索界面初始化
		searchBarLayout = (RelativeLayout) findViewById(R.id.search_around_search_layout);
		searchEditText = (EditText) findViewById(R.id.search_bar_content_et);
		searchEditText.setOnKeyListener(keyListener);
		searchEditText.addTextChangedListener(textWatcher);
		searchEditText.setOnTouchListener(searchEditTouchListener);
		searchBarBackButton = (ImageButton) findViewById(R.id.search_bar_back_btn);
		searchBarBackButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves search mode the same way as the hardware back key, through
				// initAppIfNeeded.
				initAppIfNeeded();
			}
		});
		clearButton = (ImageButton) findViewById(R.id.search_bar_clear_btn);
		clearButton.setOnClickListener(clearClickListener);
		searchButton = (Button) findViewById(R.id.search_bar_search_btn);
		searchButton.setOnClickListener(searchClickListener);
		findViewById(R.id.search_bar_search_img).setVisibility(View.VISIBLE);// 左边搜索图标
		// 历史搜索记录
		historyList = (ListView) findViewById(R.id.search_around_history_record);
		historyList.setOnItemClickListener(historyItemClickListener);
		historyList.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching either list closes the keyboard; returning false lets the list still
				// scroll and take the click.
				SearchAroundHelper.hideSoftInput(searchEditText);
				return false;
			}
		});
		historyUnderline = (View) findViewById(R.id.search_around_history_underline);
		// 联想词隐藏
		hideBackground = (View) findViewById(R.id.hideBgView);
		// 联想词结果
		associationList = (ListView) findViewById(R.id.search_around_association_list);
		associationList.setOnItemClickListener(associationItemClickListener);
		associationList.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 隐藏键盘
				SearchAroundHelper.hideSoftInput(searchEditText);
				return false;
			}
		});
		
		// 首界面
		scrollView = (ScrollView) findViewById(R.id.scrollview);// 详情主窗口
		// 当前位置
		locationLayout = (LinearLayout) findViewById(R.id.search_around_location_layout);
		currentLocationText = (TextView) findViewById(R.id.current_location_text); 
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Caps the location text at the screen width minus UICommonUtil.dipToPx(context, 120), leaving room
		// for the rest of the row.
		currentLocationText.setMaxWidth((dm.widthPixels-UICommonUtil.dipToPx(context, 120)));
		// 搜索常用标签
		frequentSearchTable = (TableLayout) findViewById(R.id.around_frequently_search_table);
		// 附近搜索标签
		nearTagLayout = (LinearLayout) findViewById(R.id.search_around_near_tag_layout);
		foodTable = (LinearLayout) findViewById(R.id.around_search_food_table);
		hotelTable = (LinearLayout) findViewById(R.id.around_search_hotel_table);
		lifeTable = (LinearLayout) findViewById(R.id.around_search_life_table);
		// 计算屏幕宽度
		screenWidth = displayMetrics.widthPixels;
		// First sizing: a third and a quarter of the screen; initFrequentSearchTable, called next,
		// uses quarterWidth.
		itemWidth = screenWidth / 3;
		quarterWidth = screenWidth / 4;
		itemHeight = UICommonUtil.dipToPx(this, 46);
		resources = getResources();
	
		initFrequentSearchTable();// 初始化常用搜索标签表格
		
		// 测量
		screenWidth = displayMetrics.widthPixels;
		// Module cells share the width left after the 65-wide title column. For example, 1080 wide
		// with dipToPx returning 195 gives (1080 - 195) / 3 = 295. This runs after
		// initFrequentSearchTable, which uses quarterWidth only.
		itemWidth = (displayMetrics.widthPixels - UICommonUtil.dipToPx(context,65))/3;
		itemHeight = UICommonUtil.dipToPx(this, 46);
		// Dividers span the grid area to the right of the 65dp title column.
		dividerLayoutParams = new ViewGroup.LayoutParams(screenWidth - UICommonUtil.dipToPx(context,65),1);
		
		// 初始化附近标签表格
		new Thread(new Runnable() {
	        public void run() {
	        // 查表
	        helper.nearTags = SearchTagProvider.getInstance().getTags(TagType.NEAR_SEARCH_TAG);
				if(helper.nearTags != null && helper.nearTags.size() > 0){
					for (SearchTagInfo tagInfo : helper.nearTags) {
						if(tagInfo == null){
							continue;
						}
						// Modules are matched by name against string resources; entries with other
						// names are ignored, and a later entry with the same name replaces an
						// earlier one.
						if(getString(R.string.search_around_module_food).equals(tagInfo.getName())){
							helper.foodTag = tagInfo;
						}else if(getString(R.string.search_around_module_hotel).equals(tagInfo.getName())){
							helper.hotelTag = tagInfo;
						}else if(getString(R.string.search_around_module_life).equals(tagInfo.getName())){
							helper.lifeTag = tagInfo;
						}
					}
				}
				// Views can only be created and attached on the UI thread, so building and adding
				// are posted there.
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						try{
							// Only modules with at least one child get a layout; the others leave
							// their table as the layout file defines it.
							if(helper.foodTag != null && helper.foodTag.getChildren().size() > 0){
								foodLayout = createModuleLayout(SearchAroundActivity.this,helper.foodTag.getChildren(), 1);
							}					
							if (helper.lifeTag != null && helper.lifeTag.getChildren().size() > 0) {
								lifeLayout = createModuleLayout(SearchAroundActivity.this,helper.lifeTag.getChildren(), 5);
							}
							if (helper.hotelTag != null && helper.hotelTag.getChildren().size() > 0) {
								hotelLayout = createModuleLayout(SearchAroundActivity.this,helper.hotelTag.getChildren(), 2);
							}
						}catch(Exception e){
							e.printStackTrace();
						}
						try{
							if (foodLayout != null) {
								// Clearing first leaves exactly one built layout in each table.
								foodTable.removeAllViews(); // 使生效
								foodTable.addView(foodLayout);
							}
							if (hotelLayout != null) {
								hotelTable.removeAllViews(); // 使生效
								hotelTable.addView(hotelLayout);
							}
							if (lifeLayout != null) {
								lifeTable.removeAllViews(); // 使生效
								lifeTable.addView(lifeLayout);
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				});
			}
	    }).start();
		
		// 取参
		Intent intent = getIntent();
		// An empty or missing address sets noAddress, which keeps the location row hidden.
		helper.address = intent.getStringExtra("address");// 地址
		// No address means no location row; refreshLocationText checks helper.noAddress.
		if (helper.address == null || "".equals(helper.address)){
			helper.noAddress = true;
		}
		// Coordinates arrive as ints defaulting to 0; when they do not form a valid GeoPoint, the
		// center falls back to helper.myPosition().
		int lat = intent.getIntExtra("lat", 0);// 纬度
		int lon = intent.getIntExtra("lon", 0);// 经度
		helper.center = new GeoPoint(lat,lon);
		// 无位置信息
		if (!helper.center.isValid()) {
			helper.center = helper.myPosition();// 获取定位点
		}
		refreshLocationText();
		// The result listener is bound last, after helper.center and helper.address are set.
		helper.setListener(dealSearchResultListener);
	}
	
	// 刷新当前位置
	private void refreshLocationText(){
		// noAddress is set only in onCreate, so the row's visibility depends only on the launch
		// intent.
		if(helper.noAddress){
			locationLayout.setVisibility(View.GONE);
		}else{
			locationLayout.setVisibility(View.VISIBLE);
			currentLocationText.setText(helper.address);
			
		}
	}

	/**
	 * @检测搜索界面
	 */
	public final boolean initAppIfNeeded() {
		// Returns true only when it switched from search mode back to home, which is what
		// onKeyDown needs in order to consume back.
		boolean needinit = false;
		// 首界面不可见
		if (titleLayout.getVisibility() == View.GONE) {
			titleLayout.setVisibility(View.VISIBLE);
			rightButton.setVisibility(View.VISIBLE);
			// setText("") fires the TextWatcher's empty branch, which shows the history list and
			// tag area; the lines below hide the history again, so this order matters.
			searchEditText.setText("");
			// 隐藏输入法
			SearchAroundHelper.hideSoftInput(searchEditText);
			searchBarLayout.setVisibility(View.GONE);
			historyList.setVisibility(View.GONE);
			historyUnderline.setVisibility(View.GONE);
			associationList.setVisibility(View.GONE);
			scrollView.setVisibility(View.VISIBLE);
			refreshLocationText();
			needinit = true;
		}

		return needinit;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 获取搜索历史记录
		helper.historyData = UserDataManager.getHistory(2);
		// The list is rebuilt only when records exist: for example 3 records give 3 keywords plus
		// the clear-all label. With 0 records the previous list is kept.
		if (helper.historyData.getCount() > 0) {
			helper.historyKeywords.clear();
			HistoryDataInfoBo[] bo = helper.historyData.getRecords();
			for (int i = 0; i < bo.length; i++) {
				helper.historyKeywords.add(bo[i].getKeyword());
			}
			helper.historyKeywords.add(getResources().getString(R.string.clear_all_input_history));
		}
		// Each row is 50dp plus the divider, and the list is sized to hold every row: 4 entries
		// give 4 times that height.
		int history_height = UICommonUtil.dipToPx(SearchAroundActivity.this, 50)+historyList.getDividerHeight();
		historyList.getLayoutParams().height = history_height*helper.historyKeywords.size();
		// The adapter is created once over helper.historyKeywords; later resumes only notify it,
		// since the list object stays the same.
		if (historyAdapter == null) {
			historyAdapter = new HistroyInputAdapter(context, helper.historyKeywords);
			historyList.setAdapter(historyAdapter);
		} else {
			historyAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 搜索界面可见时返回首界面，否则交由默认处理
		if (keyCode == KeyEvent.KEYCODE_BACK && initAppIfNeeded()) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/** 自定义对话框 ****/
	class DeleteDialog extends Dialog {

		protected Context context;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.common_dialog_textview);
			TextView tv = (TextView) findViewById(R.id.contentTip);
			tv.setText(R.string.clear_history_input);
			UICommonUtil.adaptTextSize(context, tv);
			Button sureBtn = (Button) findViewById(R.id.sureBtn);
			Button cancelBtn = (Button) findViewById(R.id.cancelBtn);
			sureBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Uses the same 2 as UserDataManager.getHistory(2) in onResume; both must change
					// together.
					UserDataManager.clearHistory(2);// 清除搜索历史记录
					// The in-memory keyword list is emptied too, and the adapter is refreshed so
					// the rows disappear at once.
					helper.historyKeywords.clear();
					historyAdapter.notifyDataSetChanged();
					//关闭对话框
					dismiss();
				}
			});
			cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}

		/**
		 * Uses the app's Dialog style; touching outside does not dismiss it, so only the two
		 * buttons close it.
		 */
		public DeleteDialog(Context context) {
			super(context, R.style.Dialog);
			this.context = context;
			this.setCanceledOnTouchOutside(false);
		}

	}
	
	/**
	 * @功能描述 : 显示搜索结果
	 */
	private static void showSearchResult(SearchAroundActivity activity,PoiSearchResult result) {
			// Called on the UI thread from onSuggestionResult; it rebuilds helper.suggestionRows
			// from the result and binds a new adapter.
			try{
				//关键词不为空
				if (!("".equals(activity.searchEditText.getText().toString().trim()))){
					//历史记录可见时不显示
					if (activity.historyList.getVisibility() == View.VISIBLE) {
						return;
	                }
					//清空联想词数据
					activity.helper.suggestionRows.clear();
					activity.historyList.setVisibility(View.GONE);
		            activity.historyUnderline.setVisibility(View.GONE);
		            activity.titleLayout.setVisibility(View.GONE);
		            activity.nearTagLayout.setVisibility(View.GONE);
		            activity.associationList.setVisibility(View.VISIBLE);
					activity.hideBackground.setVisibility(View.VISIBLE);
					
					SearchAroundHelper helper = activity.helper;
					//不为空时解析数据
					helper.suggestionPois = null;
	        		if (result != null) {
	        			// When the result is not a PoiNormalResult or holds no list, helper.suggestionPois
	        			// stays null and no rows are built.
	        			PoiNormalResult m_result = (result instanceof PoiNormalResult)? (PoiNormalResult) result: null;
	        				if (m_result != null && m_result.getPoiList() != null) {
	        					helper.suggestionPois = m_result.getPoiList();
	        				}
					}
					//List不为空，适配填充
					if (helper.suggestionPois != null && helper.suggestionPois.size() > 0){
						for (PoiInfo info : helper.suggestionPois) {
							ListRowVO rowvo = new ListRowVO();
							// Each row lists its view settings in contents; the row layout is
							// search_name_result_row.
							rowvo.layoutId = R.layout.search_name_result_row;
							// A recycled row keeps nothing of the row before: what this row has
							// is shown by its contents below, set after these.
							rowvo.contents.add(hidden(new TextRowContentVO(), R.id.nameSearchResultPrice));
							rowvo.contents.add(hidden(new ImageRowContentVO(), R.id.search_rslt_park_icon));
							rowvo.contents.add(hidden(new ImageRowContentVO(), R.id.search_rslt_free_icon));
							rowvo.contents.add(hidden(new ImageRowContentVO(), R.id.search_result_loudsoeaker));
							//查询名称
							TextRowContentVO text1 = new TextRowContentVO();
							text1.viewId = R.id.nameSearchResultName;
							// resourceType 0 marks text and 2 marks images, the same codes
							// hidden() uses.
							text1.resourceType = 0;
							text1.markKeyword = true;
							text1.markAll = true;
							// Highlighting uses helper.searchName, not the text typed in the box.
							text1.keyword = helper.searchName ;
							// Public transit entries take their name, and below their address
							// line, from PublicTransitUtil.parseStation(info.getName()).
							if (PublicTransitUtil.isPublicTransit(info.getType())) {
								text1.text = PublicTransitUtil.parseStation(info.getName()).name;
							} else {
								text1.text = info.getName();
							}
							rowvo.contents.add(text1);
							//区域距离
							TextRowContentVO text2 = new TextRowContentVO();
							text2.viewId = R.id.nameSearchResultDist;
							text2.resourceType = 0;
							// Distance text comes from DistanceUtil.formatDistance on the POI's
							// distance.
							text2.text = DistanceUtil.formatDistance(info.getDistance());
							rowvo.contents.add(text2);
							//停车场
							if (info.isParkingLot()) {// 停车场
								ImageRowContentVO pic1 = new ImageRowContentVO();
								pic1.viewId = R.id.search_rslt_park_icon;
								pic1.resourceType = 2;
								rowvo.contents.add(pic1);
							}
							//免费图标
							if (PoiUtil.isFreePark(info)) {
								ImageRowContentVO pic2 = new ImageRowContentVO();
								pic2.viewId = R.id.search_rslt_free_icon;
								pic2.resourceType = 2;
								rowvo.contents.add(pic2);
							}
							// 停车场信息
							ParkInfo partkinfo = info.getParkInfo();
							// textPrice stays true while the address line still needs its default
							// content; a shown price or parking state sets it false.
							boolean textPrice = true;
							//价格
							if (partkinfo != null && !TextUtils.isEmpty(partkinfo.getPrice())) {
								TextRowContentVO text4 = new TextRowContentVO();
								text4.viewId = R.id.nameSearchResultPrice;
								text4.resourceType = 0;
								text4.text = partkinfo.getPrice();
								rowvo.contents.add(text4);
								textPrice = false;
							}
							// label
							if (partkinfo != null) {
								if (partkinfo.getParkingState() != null) {
									// The parking-state label goes into the address view,
									// replacing the address.
									String strLabel = PoiUtil.getSpaceStatusText(partkinfo.getParkingState().getSpaceStatus());
									TextRowContentVO text3 = new TextRowContentVO();
									text3.viewId = R.id.nameSearchResultAddress;
									text3.resourceType = 0;
									text3.text = strLabel;
									rowvo.contents.add(text3);
									// The speaker icon is shown only for a non-empty label other
									// than the fallback literal.
									if (!strLabel.equals("") && !strLabel.equals("空位不详")) {
										ImageRowContentVO pic5 = new ImageRowContentVO();
										pic5.viewId = R.id.search_result_loudsoeaker;
										pic5.resourceType = 2;
										rowvo.contents.add(pic5);
									}
									textPrice = false;
								} else {
									// No parking state: if a price was shown, the address slot
									// shows the fallback literal; otherwise textPrice is still
									// true and the address is shown below.
									if (!textPrice) {
										// 无空位信息
										TextRowContentVO text3 = new TextRowContentVO();
										text3.viewId = R.id.nameSearchResultAddress;
										text3.resourceType = 0;
										text3.text = "空位不详";
										rowvo.contents.add(text3);
									}
								}
							}
							//显示地址
							if (textPrice) {
								// 无空位信息查询结果
								TextRowContentVO text3 = new TextRowContentVO();
								text3.viewId = R.id.nameSearchResultAddress;
								text3.resourceType = 0;
								if (PublicTransitUtil.isPublicTransit(info.getType())) {// 公交信息
									text3.text = PublicTransitUtil.parseStation(info.getName()).getLines();
								} else {
									text3.text = info.getAddress();
								}
								rowvo.contents.add(text3);
							}
							
							helper.suggestionRows.add(rowvo);
						}
					}
		        		// A new adapter is bound each time, and the list scrolls back to its first
		        		// row.
		        		activity.resultAdapter = new SimpleModeAdapter(activity.context,activity.helper.suggestionRows);
		        		activity.associationList.setAdapter(activity.resultAdapter);
		        		activity.associationList.smoothScrollToPosition(0);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
	}
	
	// A view of the row hidden: a text (type 0) or an image (type 2).
	private static RowContentVO hidden(RowContentVO content, int viewId) {
		// Sets the view id, the type from the object's class, and GONE, then returns the same
		// object so it can be added in one call.
		content.viewId = viewId;
		content.resourceType = content instanceof TextRowContentVO ? 0 : 2;
		content.visibility = View.GONE;
		return content;
	}

	// 搜索结果处理回调
	private IDealSearchResultListener dealSearchResultListener = new IDealSearchResultListener() {
		@Override
		public final void onSuggestionResult(PoiSearchResult result) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showSearchResult(SearchAroundActivity.this,result);
				}
			});
		}
		@Override
		public final void onSearchMessage(final int id) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					SearchAroundHelper.hideSoftInput(searchEditText);
					// id is passed to helper.showToast unchanged, after the keyboard is closed.
					helper.showToast(id);
				}
			});
		}

	};
}
