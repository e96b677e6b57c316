package com.uu.uunavi.ui.preferences;

/**
 * 主界面竖屏时的附近停车场面板：与横屏的面板相同的列表与地图上的编号图标
 */
public class MainParkFragment extends MainParkFragmentLand {
}
