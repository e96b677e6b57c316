package com.uu.uunavi.ui;

/**
 * 区域搜索的结果列表：搜索中心周围的一页结果，与周边搜索的结果列表相同
 */
public class SearchAreaResultActivity extends SearchAroundResultActivity {
}
