/*
 * Lets the user crop a picture into a square portrait and returns the saved crop to the caller.
 * onCreate decodes the image, either from a file path extra scaled toward a screen-wide square or
 * from the intent's data URI, and hands it to the ClipImageView. Tapping the right title text
 * shows a progress dialog. A UIThreadPool task then clips the bitmap and writes its compressed
 * bytes to a fixed file, and posts back to the UI thread to return that path with RESULT_OK.
 * onDestroy recycles the displayed bitmap.
 */
package com.uu.uunavi.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uu.common.util.DenotationUtil;
import com.uu.common.util.ExStorageFileConfig;
import com.uu.uunavi.R;
import com.uu.uunavi.ui.base.BaseActivity;
import com.uu.uunavi.ui.helper.ModifyPortraitHelper;
import com.uu.uunavi.ui.view.ClipImageView;
import com.uu.uunavi.util.BitmapProviderUtil;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ModifyPortraitActivity extends BaseActivity implements View.OnClickListener {
	
	ClipImageView clipImageView;
	ModifyPortraitHelper helper;
	/** 记录显示的缩略图的Bitmap */
	private Bitmap bitmap;
	/**
	 * Written by the worker task and read by the runnable it posts to the UI thread; it stays
	 * empty until a save succeeds.
	 */
	String portraitPath = "";

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_modify_my_portrait);
		
		helper = new ModifyPortraitHelper(this);
		
		// The path extra wins over the data URI; if neither is present, bitmap stays null and the
		// view is given null.
		String picturePath = getIntent().getStringExtra("picturePath");
		Uri uri = getIntent().getData();
		try {
			if (picturePath != null){
				int screenW = getWindowManager().getDefaultDisplay().getWidth();
				// The crop is square, so the target is a screen-wide square, e.g. 1080x1080.
				int screenH = screenW;
				bitmap = BitmapProviderUtil.decodeBitmap(picturePath, screenW, screenH);
			} else {
				if (uri != null){
					// Unlike the path branch, the URI stream is decoded at its full size with no
					// target dimensions.
					bitmap = BitmapFactory.decodeStream(
							getContentResolver().openInputStream(uri), null, null);
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// 显示系统内存不足
					helper.showToast("\u7cfb\u7edf\u5185\u5b58\u4e0d\u8db3");
				}
			});
			ModifyPortraitActivity.this.finish();
		}
		clipImageView = (ClipImageView)findViewById(R.id.user_src_pic);
		clipImageView.setImageBitmap(bitmap);
		
		// 初始化头
		RelativeLayout headLayout = (RelativeLayout) findViewById(R.id.user_portrait_title);
		ImageButton backBtn = (ImageButton) headLayout
				.findViewById(R.id.common_title_back);
		TextView titleTextView = (TextView) headLayout
				.findViewById(R.id.common_title_name);
		// 设置标题
		titleTextView.setText("\u4fee\u526a\u56fe\u7247");
		
		TextView rightBtnText = (TextView)headLayout.findViewById(R.id.common_title_right_textview);
		rightBtnText.setVisibility(View.VISIBLE);
		rightBtnText.setText("\u4f7f\u7528");
		backBtn.setOnClickListener(this);
		rightBtnText.setOnClickListener(this);
	}
	
	@Override
	protected void onDestroy() {		
		// The isRecycled check keeps a second recycle from running on a bitmap already freed.
		if (bitmap != null && !bitmap.isRecycled()){
			bitmap.recycle();
		}
		super.onDestroy();
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_title_right_textview://保存
			try {
				// 显示等待对话框
				ModifyPortraitHelper.showProgressDialog(ModifyPortraitActivity.this, getResources().getString(R.string.pleawse_wait),
						getResources().getString(R.string.im_dealing_please_wait),
						true, null);
				// Clipping and file writing run off the UI thread; the success path and the
				// Exception path each dismiss the dialog shown just above.
				UIThreadPool.getInstance().execute(new UIThreadPool.ThreadPoolRunable() {
					
					@Override
					public void run() {
						try {
							Bitmap b = clipImageView.getClippedBitmap();
							FileOutputStream fos =  null;					

							try {
								// The path is fixed, so each save overwrites the same file under
								// the external-storage config folder.
								portraitPath = ExStorageFileConfig.rootPath
										+ DenotationUtil.separator + "config"
										+ DenotationUtil.separator
										+ "temporaryPortrait.jpg";
								fos = new FileOutputStream(
										portraitPath);
								fos.write(BitmapProviderUtil.compressToBytes(b));
								// setResult and finish touch the activity, so they are posted to
								// the UI thread.
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										// 关闭等待对话框
										ModifyPortraitHelper.dismissProgressDialog();
										Intent intent = new Intent(ModifyPortraitActivity.this,
												UserDetailInfoActivity.class);
										intent.putExtra("picturePath", portraitPath);
										setResult(RESULT_OK, intent);
										ModifyPortraitActivity.this.finish();
									}
								});								
							} catch (Exception e) {
								e.printStackTrace();
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										ModifyPortraitHelper.dismissProgressDialog();
									}
								});
							} finally {
								// Runs whether or not the write succeeded, freeing the clipped
								// copy once its bytes are written or the write has failed.
								if (b != null && !b.isRecycled()) {
									b.recycle();
								}	
								try {
									if (fos != null) fos.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
				});
			} catch (final OutOfMemoryError e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// 显示系统内存不足
						helper.showToast("\u7cfb\u7edf\u5185\u5b58\u4e0d\u8db3");
					}
				});
				finish();
			}
			break;
		// Finishing without setResult leaves the caller with the default cancelled result.
		case R.id.common_title_back:
			finish();
			break;
		default:
			break;
		}
	}
	

}
