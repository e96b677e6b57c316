package com.uu.uunavi.biz.search.tag;

import com.uu.uunavi.biz.search.bean.SearchTagInfo;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 搜索标签：周边搜索的三大类（美食、酒店、生活）及其下的小类，关键词即检索的地点类别或名称
 */
public class SearchTagProvider {

    public enum TagType {
        NEAR_SEARCH_TAG
    }

    private static final SearchTagProvider instance = new SearchTagProvider();

    private final List<SearchTagInfo> nearTags = Arrays.asList(
            group("美食", "餐饮", tag("中餐", "餐饮", "hot"), tag("烤鸭", "烤鸭", "hot"), tag("面馆", "面", null),
                    tag("素食", "素", null)),
            group("酒店", "酒店", tag("星级酒店", "星级酒店", "hot"), tag("快捷酒店", "快捷酒店", null)),
            group("生活", "生活服务", tag("银行", "银行", null), tag("超市", "超市", "hot"), tag("药店", "药店", null),
                    tag("公交站", "公交车站", null)));

    public static SearchTagProvider getInstance() {
        return instance;
    }

    public List<SearchTagInfo> getTags(TagType type) {
        return type == TagType.NEAR_SEARCH_TAG ? nearTags : Collections.<SearchTagInfo>emptyList();
    }

    private static SearchTagInfo tag(String name, String keyword, String flag) {
        return new SearchTagInfo(name, keyword, flag, null);
    }

    private static SearchTagInfo group(String name, String keyword, SearchTagInfo... children) {
        return new SearchTagInfo(name, keyword, null, Arrays.asList(children));
    }
}
