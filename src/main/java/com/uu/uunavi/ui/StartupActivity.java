/*
 * Shows the launch screen. onCreate puts a downloaded logo bitmap behind the layout, picks a
 * channel-specific market logo and hands control to StartupHelper. showAdvertising may swap in an
 * advertising image for its show time, then on the UI thread tries initAppIfNeeded, which builds a
 * swipeable pager of theme images from the stheme asset folder. If no theme is shown, it opens
 * MainActivity directly; otherwise the button on the last theme page does. Decoded theme bitmaps
 * are collected in one list so that onDestroy can recycle them before it ends the process.
 */
package com.uu.uunavi.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;
import com.uu.uunavi.R;
import com.uu.uunavi.biz.mine.update.VersionManager;
import com.uu.uunavi.biz.startup.adv.AdvProvider;
import com.uu.uunavi.biz.startup.startpage.LogoUpdater;
import com.uu.uunavi.ui.base.BaseActivity;
import com.uu.uunavi.ui.helper.StartupHelper;
import com.uu.uunavi.util.BitmapProviderUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 启动界面
 * 
 */
public class StartupActivity extends BaseActivity {

	private ViewPager subjectPager;

	private StartupHelper helper = new StartupHelper(this);
	private ImageView logoImage;

	/**
	 * Every decoded theme bitmap, kept so that onDestroy can recycle them; set to null after onDestroy.
	 */
	private List<Bitmap> bitmaps = new ArrayList<Bitmap>();

	@Override
	protected final boolean shouldRegisterBackToMain() {
		// Answers false to the base class hook; the method is final, so subclasses keep that
		// answer.
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_startup);

		logoImage = (ImageView) findViewById(R.id.from_logo);

		subjectPager = (ViewPager) findViewById(R.id.subject_pager);

		// 设置logo图片
		boolean logoShown = false;
		Bitmap bitmap = LogoUpdater.getLogoBitmap();
		if (!(bitmap == null || bitmap.isRecycled())) {
			Drawable bd = new BitmapDrawable(bitmap);
			findViewById(R.id.start_up_layout).setBackgroundDrawable(bd);
			logoShown = true;
		}

		// The shown time is recorded only when a valid, unrecycled logo bitmap was actually set as
		// the background.
		if (logoShown) {
			helper.setLogoShownTime(System.currentTimeMillis());
		}

		// 不同渠道使用不同市场的logo
		String channel = NormandyApplication.channel;
		// Only the anzhi channel swaps in its market logo; hiapk and every other channel keep the
		// layout's default.
		if (!channel.equals(getResources().getString(R.string.channel_hiapk))) {
			if (channel.equals(getResources().getString(R.string.channel_anzhi))) {
				logoImage.setBackgroundResource(R.drawable.market_anzhi);
			}
		}

		helper.startup();
	}

	final void hideLogo() {
		logoImage.setVisibility(View.GONE);
	}

	/**
	 * 如果存在主题包则显示主题
	 * 
	 * @return 是否显示了主题
	 */
	public final boolean initAppIfNeeded() {
		boolean successful = false;

		// Returns false at once when VersionManager says no theme should appear, and the caller
		// then opens MainActivity.
		if (!VersionManager.getInstance().shouldShowTheme()) {
			return successful;
		}

		// Created outside the try so that the finally block can close whatever streams were
		// opened, even when openThemeStreams throws partway through the list.
		List<InputStream> streams = new ArrayList<InputStream>();

		String themeRoot = "uunavi" + File.separator + "resource"
				+ File.separator + "stheme";
		try {
			String[] filenames = getAssets().list(themeRoot);
			if (filenames == null || filenames.length <= 0) {
				return successful;
			}

			// 读取输入流
			openThemeStreams(streams, filenames);

			// 获取屏幕像素信息
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// 构造主题item Views
			ArrayList<View> themeItemViews = buildThemeViews(streams,
					dm.widthPixels, dm.heightPixels);

			// The logo is hidden once decoding has been tried, even when no page was built.
			hideLogo();

			// 读取成功，但是没有可以显示的图片
			if (themeItemViews.isEmpty()) {
				subjectPager.setVisibility(View.GONE);
				return successful;
			}

			subjectPager.setAdapter(new ThemePagerAdapter(themeItemViews));
			subjectPager.setVisibility(View.VISIBLE);

			// This is the only path that returns true, after the pager has an adapter and is
			// visible. Every early return and every exception leaves the result false.
			successful = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			for (InputStream inputStream : streams) {
				try {
					inputStream.close();
				} catch (Exception e) {
				}
			}
		}

		return successful;
	}

	/**
	 * Description: 打开主题资源文件流
	 */
	private void openThemeStreams(List<InputStream> streams, String[] filenames)
			throws IOException {
		// 对文件名按照字典序进行排序
		List<String> sortedFilenames = Arrays.asList(filenames);
		// Arrays.asList is backed by filenames, so this sort also reorders the caller's array.
		// Ordering is plain string order of the part after the last separator, so 10.jpg sorts
		// before 2.jpg.
		Collections.sort(sortedFilenames, new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				// 此处对文件名进行处理，获取文件名，获取字符串比较
				int lhsLastSlash = lhs.lastIndexOf(File.separator);
				int rhsLastSlash = rhs.lastIndexOf(File.separator);
				return lhs.substring(lhsLastSlash + 1).compareTo(
						rhs.substring(rhsLastSlash + 1));
			}
		});

		String themeRoot = "uunavi" + File.separator + "resource"
				+ File.separator + "stheme";
		for (int i = 0; i < sortedFilenames.size(); i++) {
			streams.add(getAssets().open(
					themeRoot + File.separator + sortedFilenames.get(i)));
		}
	}

	/**
	 * Description: 将图片流转换为Bitmap，构造主题Views
	 */
	private ArrayList<View> buildThemeViews(List<InputStream> streams,
			int dstWidth, int dstHeigth) {
		ArrayList<View> themeItemViews = new ArrayList<View>();
		// Catching Throwable also stops an OutOfMemoryError during decoding, and the pages built
		// up to that point are still returned.
		try {
			if (streams.size() > 0) {
				for (int i = 0; i < streams.size(); i++) {
					// 将输入流转换为位图
					Bitmap bitmap = BitmapProviderUtil.decodeBitmap(streams.get(i),
							dstWidth, dstHeigth);
					// A stream that does not decode is skipped, so page positions and stream
					// indexes can differ.
					if (bitmap != null) {
						bitmaps.add(bitmap);
						// 构造View对象，并为View设置位图
						View layoutItem = LayoutInflater.from(this).inflate(
								R.layout.layout_subject_item, null, false);

						LinearLayout btnLayout = (LinearLayout) layoutItem
								.findViewById(R.id.theme_show_btn_layout);

						ImageView imageView = (ImageView) layoutItem
								.findViewById(R.id.theme_show_item_image);
						imageView.setImageBitmap(bitmap);

						// The page built from the last stream, or else the last page built, carries
						// the button that enters MainActivity.
						if (i == streams.size() - 1) {
							btnLayout.setVisibility(View.VISIBLE);
							View btnView = layoutItem
									.findViewById(R.id.theme_show_close_btn);
							btnView.setOnClickListener(enterMainListener);
						} else {
							btnLayout.setVisibility(View.GONE);
						}

						themeItemViews.add(layoutItem);
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// Needed when the final stream gave no bitmap or an error cut the loop short, since the
		// index check above then marked no page.
		if (!themeItemViews.isEmpty()) {
			View lastItem = themeItemViews.get(themeItemViews.size() - 1);
			lastItem.findViewById(R.id.theme_show_btn_layout).setVisibility(View.VISIBLE);
			lastItem.findViewById(R.id.theme_show_close_btn).setOnClickListener(enterMainListener);
		}
		return themeItemViews;
	}

	View.OnClickListener enterMainListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startActivity(new Intent(StartupActivity.this, MainActivity.class));
		}

	};

	/**
	 * 主题页面的适配器
	 */
	private class ThemePagerAdapter extends PagerAdapter {
		private final List<View> views;

		ThemePagerAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so the key object and the view are
			// compared by identity.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = views.get(position);
			// Views are built once and re-added on each instantiate, so destroyItem must remove
			// them from the container before the pager adds them again.
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/**
	 * 显示广告页面
	 */
	public final void showAdvertising() {
		try {
			// Views are touched only through runOnUiThread, so this method can be called from a
			// worker thread. The sleep blocks the calling thread for the ad's show time; for
			// example, 3000 keeps the ad up for three seconds before the theme check.
			final Bitmap bit = new AdvProvider().getAdvBitmap();
			if (!(bit == null || bit.isRecycled())) {
				long advTime = new AdvProvider().getAdvInfo().getShowTime();
				if (null != bit && advTime > 0) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Drawable bd = new BitmapDrawable(bit);
							findViewById(R.id.start_up_layout)
									.setBackgroundDrawable(bd);
						}
					});
					Thread.sleep(advTime);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Falls back to MainActivity when no theme pager was shown; when a theme is shown,
				// the user enters through the last page's button.
				if (!initAppIfNeeded()) {
					startActivity(new Intent(StartupActivity.this,
							MainActivity.class));
				}
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * 按钮响应
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed, so the user cannot leave the launch screen with it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 不执行返回键动作
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		findViewById(R.id.start_up_layout).setBackgroundDrawable(null);
		subjectPager.removeAllViews();

		if (bitmaps != null) {
			for (Bitmap bitmap : bitmaps) {
				if (!bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			// Null marks that recycling is done, so a later call skips it.
			bitmaps = null;
		}
		MobclickAgent.onKillProcess(NormandyApplication.context);
		// System.exit ends the whole process once this activity is destroyed, after the analytics
		// agent is told the process is being killed.
		System.exit(0);
	}
}
