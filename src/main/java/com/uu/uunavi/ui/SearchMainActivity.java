package com.uu.uunavi.ui;

/**
 * 搜索首页：在当前位置周围按类别或关键词搜索，与周边搜索相同
 */
public class SearchMainActivity extends SearchAroundActivity {
}
