package com.uu.uunavi.ui.helper;

import android.content.Context;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.uu.common.geometry.bean.GeoPoint;
import com.uu.search.SearchModule;
import com.uu.search.poi.CategoryRadiusAreaRequire;
import com.uu.search.poi.PoiSearchListener;
import com.uu.search.poi.bean.PoiInfo;
import com.uu.search.poi.bean.PoiNormalResult;
import com.uu.search.poi.bean.PoiSearchResult;
import com.uu.uunavi.biz.mine.UserDataManager;
import com.uu.uunavi.biz.search.bean.SearchTagInfo;
import com.uu.uunavi.ui.SearchAroundActivity;
import com.uu.uunavi.ui.helper.SearchResultHelper.SaveRadiusSearchResult;
import com.uu.uunavi.ui.vo.ListRowVO;

import java.util.ArrayList;
import java.util.List;

/**
 * 周边搜索的助手：在中心点 center 周围按标签或关键词搜索，结果第一页存入 SaveRadiusSearchResult 后打开
 * 结果列表；输入时搜索联想地点；关键词记入搜索历史（种类 2）
 */
public class SearchAroundHelper extends BaseHelper {

    /**
     * 搜索的回音：onSuggestionResult(result) 联想地点到了，onSearchMessage(id) 要告诉用户的话（字符串资源）
     */
    public interface IDealSearchResultListener {
        void onSuggestionResult(PoiSearchResult result);

        void onSearchMessage(int id);
    }

    // the kind of the nearby search keywords in the input history
    private static final int HISTORY_TYPE = 2;
    // suggestions shown while typing
    private static final int SUGGESTION_COUNT = 10;

    /** 正在搜索，搜完之前不再开始另一次 */
    public volatile boolean searching;
    /** 搜索的关键词 */
    public String searchKeyword;
    /** 搜索的名称：标签名或输入的关键词 */
    public String searchName;
    /** 周边搜索的标签 */
    public List<SearchTagInfo> nearTags;
    /** 搜索历史 */
    public UserDataManager.HistoryData historyData;
    /** 搜索历史的关键词，末尾为“清空”一项 */
    public final List<String> historyKeywords = new ArrayList<String>();
    /** 联想地点的列表行 */
    public final List<ListRowVO> suggestionRows = new ArrayList<ListRowVO>();
    /** 联想地点 */
    public List<PoiInfo> suggestionPois;
    /** 中心点的地址 */
    public String address;
    /** 没有地址，不显示当前位置一行 */
    public boolean noAddress;
    /** 搜索的中心点 */
    public GeoPoint center;
    /** 美食、酒店、生活三大类标签 */
    public SearchTagInfo foodTag;
    public SearchTagInfo hotelTag;
    public SearchTagInfo lifeTag;

    private final SearchAroundActivity activity;
    private IDealSearchResultListener listener;
    private CategoryRadiusAreaRequire suggestionRequire;

    public SearchAroundHelper(SearchAroundActivity activity) {
        this.activity = activity;
    }

    public void setListener(IDealSearchResultListener listener) {
        this.listener = listener;
    }

    // Searches the keyword searchKeyword (named searchName) around the centre; the caller sets searching first.
    public void searchAround() {
        SearchResultHelper.searchAround(activity, searchKeyword, searchName, center, address, new SearchResultHelper.SearchEndListener() {
            @Override
            public void onSearchEnd(int messageId) {
                searching = false;
                if (messageId != 0) {
                    listener.onSearchMessage(messageId);
                }
            }
        });
    }

    // The typed keyword: kept in the history and searched.
    public void searchInput(String keyword) {
        if (TextUtils.isEmpty(keyword) || searching) {
            return;
        }
        addHistory(keyword);
        searching = true;
        searchKeyword = keyword;
        searchName = keyword;
        searchAround();
    }

    // The places the keyword brings up while typing, the keyword marked in their names; only the
    // newest typing is answered.
    public void searchSuggestions(String keyword) {
        searchName = keyword;
        if (suggestionRequire != null) {
            suggestionRequire.cancel();
        }
        final CategoryRadiusAreaRequire require = SearchResultHelper.require(keyword, center, 1, SUGGESTION_COUNT);
        suggestionRequire = require;
        new Thread(new Runnable() {
            @Override
            public void run() {
                SearchModule.search(require, new PoiSearchListener() {
                    @Override
                    public void onSearchFinished(int requestId, PoiSearchResult result) {
                        if (requestId == 0) {
                            SaveRadiusSearchResult.saveRecommendResult((PoiNormalResult) result);
                            listener.onSuggestionResult(result);
                        }
                    }
                });
            }
        }).start();
    }

    // Keeps the keyword in the search history.
    public void addHistory(String keyword) {
        UserDataManager.addHistory(HISTORY_TYPE, keyword);
    }

    public void showToast(int id) {
        Toast.makeText(activity, id, Toast.LENGTH_SHORT).show();
    }

    public static void hideSoftInput(EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    // The current location; before the first fix, the centre of the main map.
    public GeoPoint myPosition() {
        return SearchResultHelper.myPosition();
    }
}
