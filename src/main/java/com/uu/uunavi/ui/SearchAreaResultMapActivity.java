package com.uu.uunavi.ui;

/**
 * 区域搜索的结果地图：一页结果画在地图上逐个翻看，与周边搜索的结果地图相同
 */
public class SearchAreaResultMapActivity extends SearchAroundResultMapActivity {
}
