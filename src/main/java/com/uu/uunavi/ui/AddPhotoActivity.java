/*
 * Lets the user pick one picture and returns its path as the "picturePath" extra with RESULT_OK,
 * either from a grid of stored pictures or by taking a new photo with the camera. Picture paths
 * are scanned by PicturePathScaner on a UIThreadPool worker, then swapped into photoPaths with a
 * new GridViewAdapter on the UI thread. The album button opens a list whose row 0 stands for all
 * photos and whose other rows load one album the same way. Grid position 0 is the camera cell, so
 * the picture at photoPaths index i sits at position i+1. The camera target path is kept in the
 * instance state so it survives recreation while the camera is open.
 */
package com.uu.uunavi.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.uu.common.util.DenotationUtil;
import com.uu.uunavi.R;
import com.uu.uunavi.biz.mine.PicturePathScaner;
import com.uu.uunavi.ui.adapter.GridViewAdapter;
import com.uu.uunavi.ui.adapter.SimpleModeAdapter;
import com.uu.uunavi.ui.base.BaseActivity;
import com.uu.uunavi.ui.vo.ImageRowContentVO;
import com.uu.uunavi.ui.vo.ListRowVO;
import com.uu.uunavi.ui.vo.TextRowContentVO;
import com.uu.uunavi.util.FileUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AddPhotoActivity extends BaseActivity {

	/** 多图预览 */
	GridView gridView;
	/** 显示更多照片的按钮 */
	Button allPicButton;
	/** 选择要显示的图册 */
	RelativeLayout selectLayout;
	/** 相册列表 */
	private ListView selectListView;
	/** 相册名列表 */
	List<String> albumNames;
	/** 可复用的选择相册列表适配器 */
	private SimpleModeAdapter simpleModeAdapter;
	/** 可复用的gridview适配器 */
	GridViewAdapter gridViewAdapter;
	/** 用来标识选择框是否在显示 */
	boolean selectorVisible;
	/** 图片加载类 */
	ImageLoader imageLoader;
	/** 图片加载配置 */
	DisplayImageOptions displayOptions;

	/** 图片所在路径列表 */
	List<String> photoPaths = new ArrayList<String>();
	/** 选中的相册的index,默认为0 */
	int selectedIndex = 0;

	/**
	 * Path the camera is told to write to: set before launching the capture, read back in
	 * onActivityResult, and saved and restored under "capturedPicturePath".
	 */
	private String capturedPicturePath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera target when the activity is recreated during a capture; without it
		// the result could not be returned.
		if (savedInstanceState != null) {
			capturedPicturePath = savedInstanceState.getString("capturedPicturePath");
		}
		setContentView(R.layout.add_photo_layout);

		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		TextView common_title_name = (TextView) titleLayout
				.findViewById(R.id.common_title_name);
		common_title_name.setText("选择图片");
		View common_title_back = titleLayout
				.findViewById(R.id.common_title_back);
		common_title_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		gridView = (GridView) findViewById(R.id.snsPhotoGridView);
		gridView.setDrawingCacheEnabled(false);
		gridView.setScrollingCacheEnabled(false);
		gridView.setOnItemClickListener(itemClickListener);
		allPicButton = (Button) findViewById(R.id.allPicBtn);
		allPicButton.setOnClickListener(buttonClickListener);
		imageLoader = ImageLoader.getInstance();
		// Pictures are cached on disk and decoded with power-of-two downsampling into RGB_565,
		// which takes 2 bytes per pixel instead of 4 for ARGB_8888, keeping memory low for a grid
		// of many images.
		displayOptions = new DisplayImageOptions.Builder().cacheOnDisc()
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		initAppIfNeeded();
	}

	/**
	 * Runs on every call: it scans all pictures on a worker, then on the UI thread replaces
	 * photoPaths with the result and sets a newly built GridViewAdapter on the grid.
	 */
	final void initAppIfNeeded() {
		UIThreadPool.getInstance().execute(new UIThreadPool.ThreadPoolRunable() {
			@Override
			public void run() {
				// The scan runs off the UI thread; the list is only applied inside runOnUiThread
				// because the grid and its adapter belong to the UI thread.
				final List<String> loadedPaths = PicturePathScaner.getInstance().getAllPicturePaths();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						gridViewAdapter = null;
						photoPaths.clear();
						photoPaths = loadedPaths;
						if (gridViewAdapter == null) {
							gridViewAdapter = new GridViewAdapter(AddPhotoActivity.this,
									gridView, photoPaths, imageLoader,
									displayOptions);
							gridView.setAdapter(gridViewAdapter);
						} else {
							gridViewAdapter.notifyDataSetChanged();
						}
					}
				});
			}
		});
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (position == 0) {
				// 开启照相机
				try {
					// Target folder is <external storage>/DCIM/Camera, created when missing.
					File path = new File(Environment.getExternalStorageDirectory()
							+ DenotationUtil.PATH_SEPARATOR
							+ Environment.DIRECTORY_DCIM
							+ DenotationUtil.PATH_SEPARATOR + "Camera");
					if(path.exists()) {
						if(path.isFile()) {
							path.delete();
						}
					}else {
						path.mkdirs();
					}
					// The file is named from the current time down to milliseconds, so each
					// capture gets its own name; a file already at that path is deleted first.
					SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.SIMPLIFIED_CHINESE);
					capturedPicturePath = path.getAbsolutePath()+"/"+formatter.format(new Date())+".jpg";
					File file = new File(capturedPicturePath);
					if(file.isFile()) {
						file.delete();
					}
					// The camera writes through a media store entry for the file: a file:// uri may
					// not leave the app.
					ContentValues values = new ContentValues();
					values.put(MediaStore.Images.Media.DATA, capturedPicturePath);
					Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					// 1001 is the request code that onActivityResult matches to return
					// capturedPicturePath.
					startActivityForResult(intent, 1001);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			} else {
				// position - 1 skips the camera cell: position 1 returns photoPaths entry 0,
				// passed through FileUtil.toFilePath.
				String imageUrl = FileUtil.toFilePath(photoPaths.get(position - 1));
				Intent intent = new Intent();
				intent.putExtra("picturePath", imageUrl);
				AddPhotoActivity.this.setResult(RESULT_OK, intent);
				finish();
			}
		}
	};

	private View.OnClickListener buttonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.allPicBtn:
				// The selector is set up on the first tap only, so the album list is read from the
				// scanner once. Row 0 "/所有照片" gets its label from the last "/" segment, like the
				// album paths.
				if (selectLayout == null) {
					selectLayout = (RelativeLayout) findViewById(R.id.sns_select_layout);
					selectLayout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							selectLayout.setVisibility(View.GONE);
							selectorVisible = false;
						}
					});
					List<String> paths = PicturePathScaner
							.getInstance().getAlbumPaths();
					albumNames = new ArrayList<String>();
					albumNames.add(new String("/所有照片"));
					if (paths != null && paths.size() > 0) {
						albumNames.addAll(paths);
					}
					selectListView = (ListView) findViewById(R.id.sns_listView);
					selectListView
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, final int position, long id) {
									selectorVisible = false;
									selectLayout.setVisibility(View.GONE);
									// The button label is the last path segment, e.g.
									// "/x/DCIM/Camera" gives "Camera" and row 0 gives "所有照片".
									selectedIndex = position;
									String[] names = albumNames.get(position)
											.split("/");
									if (names != null) {
										allPicButton
												.setText(names[names.length - 1]);
									}

									// Row 0 reloads all pictures through initAppIfNeeded; any
									// other row loads only that album's pictures on a worker and
									// rebuilds the adapter the same way.
									if (selectedIndex == 0) {
										gridViewAdapter = null;
										initAppIfNeeded();
									} else {
										UIThreadPool.getInstance().execute(
												new UIThreadPool.ThreadPoolRunable() {
													@Override
													public void run() {
														final List<String> loadedPaths = PicturePathScaner
																.getInstance().getPicturePaths(
																		albumNames
																				.get(position));
														runOnUiThread(new Runnable() {
															@Override
															public void run() {
																gridViewAdapter = null;
																photoPaths.clear();
																photoPaths = loadedPaths;
																if (gridViewAdapter == null) {
																	gridViewAdapter = new GridViewAdapter(
																			AddPhotoActivity.this,
																			gridView,
																			photoPaths,
																			imageLoader,
																			displayOptions);
																	gridView.setAdapter(gridViewAdapter);
																} else {
																	gridViewAdapter
																			.notifyDataSetChanged();
																}
															}
														});
													}
												});
									}

								}
							});

				}
				// The button toggles the selector; the list is rebuilt each time it opens so the
				// check mark follows selectedIndex.
				if (!selectorVisible) {
					refreshSelectList();
					selectLayout.setVisibility(View.VISIBLE);
					selectorVisible = true;
					selectListView.requestFocus();
				} else {
					selectLayout.setVisibility(View.GONE);
					selectorVisible = false;
				}

				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the camera target across recreation; read back in onCreate.
		outState.putString("capturedPicturePath", capturedPicturePath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful capture returns; on cancel capturedPicturePath stays set but nothing
		// is sent back.
		if(resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1001:
				// The extension test is a substring match over the listed lower and upper case
				// forms; a camera path built above always ends in ".jpg", so it passes.
				if(capturedPicturePath!=null && !"".equals(capturedPicturePath)) {
					if(capturedPicturePath.contains(".jpg") || capturedPicturePath.contains(".png")
						|| capturedPicturePath.contains(".PNG")||capturedPicturePath.contains(".JPG")||
						capturedPicturePath.contains(".bmp")||capturedPicturePath.contains(".BMP")
						|| capturedPicturePath.contains(".jpeg")||capturedPicturePath.contains(".JPEG")) {
						Intent intent = new Intent();
						intent.putExtra("picturePath", capturedPicturePath);
						AddPhotoActivity.this.setResult(RESULT_OK, intent);
						finish();
					}else {
						Toast.makeText(this, "请选择jpg或png或bmp格式的图片！", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			default:
				break;
			}
		}
	}
	/**
	 * 刷新图册列表
	 */
	private void refreshSelectList() {
		/** 新建一个图册列表条目 */
		ListRowVO allPicRow;
		/** 列表数据 */
		List<ListRowVO> listData;
		// One row per album: the cover is the first picture of that album (or of all pictures for
		// row 0), falling back to default_dark_picture when there is none; the label is the last
		// path segment. The scanner is called here on the UI thread once per album.
		listData = new ArrayList<ListRowVO>();
		if (albumNames != null) {
			for (int i = 0; i < albumNames.size(); i++) {
				allPicRow = new ListRowVO();
				allPicRow.layoutId = R.layout.add_photo_select_item;
				final ImageRowContentVO content0 = new ImageRowContentVO();
				content0.viewId = R.id.snsImage;
				content0.resourceType = 2;
				List<String> paths;
				if (i != 0) {
					paths = PicturePathScaner.getInstance().getPicturePaths(
							albumNames.get(i));
				} else {
					paths = PicturePathScaner.getInstance().getAllPicturePaths();
				}
				if (paths != null && paths.size() > 0) {
					content0.imageUrl = paths.get(0);
				} else {
					content0.imageResId = R.drawable.default_dark_picture;
				}
				allPicRow.contents.add(content0);

				final TextRowContentVO content1 = new TextRowContentVO();
				content1.viewId = R.id.snsText;
				content1.resourceType = 0;
				String[] names = albumNames.get(i)
						.split("/");
				if (names != null) {
					content1.text = names[names.length - 1];
				}
				allPicRow.contents.add(content1);

				final ImageRowContentVO content2 = new ImageRowContentVO();
				content2.viewId = R.id.snsSelectIcon;
				content2.resourceType = 2;
				// Only the row at selectedIndex is marked, so exactly one album shows as chosen.
				if (selectedIndex == i) {
					content2.selected = true;
				} else {
					content2.selected = false;
				}
				allPicRow.contents.add(content2);

				listData.add(allPicRow);
			}
			// The rows are built anew each time, so they go to a new adapter.
			simpleModeAdapter = new SimpleModeAdapter(this,
					listData, imageLoader, displayOptions);
			selectListView.setAdapter(simpleModeAdapter);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// While the selector is showing, Back only closes it and consumes the key; otherwise the
		// default handling runs, which may finish the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && selectorVisible) {
			selectorVisible = false;
			selectLayout.setVisibility(View.GONE);
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

}
