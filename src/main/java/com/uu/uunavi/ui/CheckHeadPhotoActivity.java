/*
 * Shows the user's head photo enlarged. The image file named by the "gravatarPath" intent extra is
 * decoded, bounded by the display's pixel size. When that extra is null or empty, a bundled
 * default image is shown instead. The title bar's back button closes the screen, and its right
 * button returns to the main screen through backToMain.
 */
package com.uu.uunavi.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uu.common.util.ValueUtil;
import com.uu.uunavi.R;
import com.uu.uunavi.ui.base.BaseActivity;
import com.uu.uunavi.util.BitmapProviderUtil;

public class CheckHeadPhotoActivity extends BaseActivity {

    private String gravatarPath = "";
    private ImageView headPhotoView;
    private Bitmap headPhotoBitmap;
    private DisplayMetrics displayMetrics = new DisplayMetrics();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The metrics are read first because they become the decode bounds. On a 1080x1920
        // display, decodeBitmap receives 1080 and 1920.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        setContentView(R.layout.user_head_photo_check);

        RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);

        TextView titleTextView = (TextView) titleLayout.findViewById(R.id.common_title_name);
        titleTextView.setText(getResources().getString(R.string.checkHeadPhoto));

        findViewById(R.id.common_title_back).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                CheckHeadPhotoActivity.this.finish();
            }
        });

        ImageButton backToMainBtn = (ImageButton) findViewById(R.id.common_title_right_btn);
        backToMainBtn.setVisibility(View.VISIBLE);
        backToMainBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                backToMain();
            }
        });

        headPhotoView = (ImageView) findViewById(R.id.head_photo_check_iv);

        // This replaces the empty initial value, and it is null when the intent has no such extra.
        gravatarPath = getIntent().getStringExtra("gravatarPath");

        if (ValueUtil.isNotEmpty(gravatarPath)) {
            headPhotoBitmap = BitmapProviderUtil
                    .decodeBitmap(gravatarPath, displayMetrics.widthPixels, displayMetrics.heightPixels);
            headPhotoView.setImageDrawable(new BitmapDrawable(headPhotoBitmap));
        } else {
            headPhotoView.setImageResource(R.drawable.user_default_gravator_big);
        }

    }

}
