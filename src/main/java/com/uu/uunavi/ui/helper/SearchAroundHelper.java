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
 * 周边搜索的助手：在中心点 m 周围按标签或关键词搜索，结果第一页存入 SaveRadiusSearchResult 后打开
 * 结果列表；输入时搜索联想地点；关键词记入搜索历史（种类 2）
 */
public class SearchAroundHelper extends BaseHelper {

    /**
     * 搜索的回音：a(result) 联想地点到了，a(id) 要告诉用户的话（字符串资源）
     */
    public interface IDealSearchResultListener {
        void a(PoiSearchResult result);

        void a(int id);
    }

    // the kind of the nearby search keywords in the input history
    private static final int HISTORY_TYPE = 2;
    // suggestions shown while typing
    private static final int SUGGESTION_COUNT = 10;

    /** 正在搜索，搜完之前不再开始另一次 */
    public volatile boolean a;
    /** 搜索的关键词 */
    public String b;
    /** 搜索的名称：标签名或输入的关键词 */
    public String c;
    /** 周边搜索的标签 */
    public List<SearchTagInfo> e;
    /** 搜索历史 */
    public UserDataManager.HistoryData g;
    /** 搜索历史的关键词，末尾为“清空”一项 */
    public final List<String> h = new ArrayList<String>();
    /** 联想地点的列表行 */
    public final List<ListRowVO> i = new ArrayList<ListRowVO>();
    /** 联想地点 */
    public List<PoiInfo> j;
    /** 中心点的地址 */
    public String k;
    /** 没有地址，不显示当前位置一行 */
    public boolean l;
    /** 搜索的中心点 */
    public GeoPoint m;
    /** 美食、酒店、生活三大类标签 */
    public SearchTagInfo n;
    public SearchTagInfo o;
    public SearchTagInfo p;

    private final SearchAroundActivity activity;
    private IDealSearchResultListener listener;
    private CategoryRadiusAreaRequire suggestionRequire;

    public SearchAroundHelper(SearchAroundActivity activity) {
        this.activity = activity;
    }

    public void a(IDealSearchResultListener listener) {
        this.listener = listener;
    }

    // Searches the keyword b (named c) around the centre; the caller sets a first.
    public void a() {
        SearchResultHelper.searchAround(activity, b, c, m, k, new SearchResultHelper.SearchEndListener() {
            @Override
            public void onSearchEnd(int messageId) {
                a = false;
                if (messageId != 0) {
                    listener.a(messageId);
                }
            }
        });
    }

    // The typed keyword: kept in the history and searched.
    public void d(String keyword) {
        if (TextUtils.isEmpty(keyword) || a) {
            return;
        }
        a(keyword);
        a = true;
        b = keyword;
        c = keyword;
        a();
    }

    // The places the keyword brings up while typing, the keyword marked in their names; only the
    // newest typing is answered.
    public void e(String keyword) {
        c = keyword;
        if (suggestionRequire != null) {
            suggestionRequire.cancel();
        }
        final CategoryRadiusAreaRequire require = SearchResultHelper.require(keyword, m, 1, SUGGESTION_COUNT);
        suggestionRequire = require;
        new Thread(new Runnable() {
            @Override
            public void run() {
                SearchModule.search(require, new PoiSearchListener() {
                    @Override
                    public void onSearchFinished(int requestId, PoiSearchResult result) {
                        if (requestId == 0) {
                            SaveRadiusSearchResult.saveRecommendResult((PoiNormalResult) result);
                            listener.a(result);
                        }
                    }
                });
            }
        }).start();
    }

    // Keeps the keyword in the search history.
    public void a(String keyword) {
        UserDataManager.addHistory(HISTORY_TYPE, keyword);
    }

    public void a(int id) {
        Toast.makeText(activity, id, Toast.LENGTH_SHORT).show();
    }

    public static void a(EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    // The current location; before the first fix, the centre of the main map.
    public GeoPoint l() {
        return SearchResultHelper.myPosition();
    }
}
