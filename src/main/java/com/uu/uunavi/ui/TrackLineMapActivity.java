package com.uu.uunavi.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.uu.common.geometry.bean.GeoPoint;
import com.uu.common.geometry.bean.GeoRect;
import com.uu.uunavi.R;
import com.uu.uunavi.biz.bo.TrackLineOverlayBo;
import com.uu.uunavi.biz.bo.TrackPointBo;
import com.uu.uunavi.biz.bo.UserTrackBo;
import com.uu.uunavi.ui.base.MapActivity;
import com.uu.uunavi.ui.helper.TrackLineMapHelper;
import com.uu.uunavi.ui.vo.MarkDataVo;
import com.uu.uunavi.ui.widget.popup.PopupAdapter;
import com.uu.uunavi.ui.widget.popup.PopupContent;
import com.uu.view.MapController;
import com.uu.view.SimpleIconOverlay;
import com.uu.view.ViewModule;
import com.uu.view.animation.MoveAnimation;
import com.uu.view.animation.ParallelGroup;
import com.uu.view.animation.ZoomAnimation;
import com.uu.view.animation.element.ScaleElement;
import com.uu.view.animation.handler.AcceleratedHandler;
import com.uu.view.animation.handler.UniformSpeedHandler;
import com.uu.view.datamanage.LineGraphic;
import com.uu.view.datamanage.LineGraphicParams;

import java.util.ArrayList;
import java.util.List;

/**
 * @brief 我的足迹-线路地图显示
 */
public class TrackLineMapActivity extends MapActivity {
	private TrackLineMapHelper trackLineMapHelper;
	int selectedPosition;
	PopupContent<UserTrackBo> trackPopupContent;

	private TrackLineOverlayBo trackLineOverlay;   // 轨迹线图层
    private int iconCount = 0;
    private int drawnPointCount = 0;
    private double targetZoom = 200;
    private SimpleIconOverlay iconOverlay = null;

	// The track is fitted to the map once the map has its size.
	@Override
	protected final void onMapLayoutReady() {
		loadSelectedTrack();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mark_point_map);

		trackLineMapHelper = new TrackLineMapHelper(this);

		// Get selected track position from intent
		selectedPosition = getIntent().getIntExtra("position", 0);

		TextView titleTextView = (TextView) findViewById(R.id.common_title_name);
		titleTextView.setText("地图");
		ImageButton backButton = (ImageButton) findViewById(R.id.common_title_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				TrackLineMapActivity.this.finish();
			}
		});

		ImageButton backToMainButton = (ImageButton) findViewById(R.id.common_title_right_btn);
		backToMainButton.setVisibility(View.VISIBLE);
		backToMainButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backToMain();
			}
		});

		trackPopupContent = new PopupContent<UserTrackBo>(MarkDataVo.SaveCollectionData.getUserTracks());
		trackLineOverlay = new TrackLineOverlayBo("");
		getMapView().addOverlay(trackLineOverlay);

		initPopupBar();
		setPopupAdapter(new PopupAdapter<UserTrackBo>(trackPopupContent) {
            @Override
            public final View createItemView(int position) {
                View convertView = LayoutInflater.from(TrackLineMapActivity.this).inflate(R.layout.popup_track_item_layout, null);
                if (position < trackPopupContent.getCount()) {
                    UserTrackBo track = trackPopupContent.getItem(position);
                    ((TextView) convertView.findViewById(R.id.popup_track_name)).setText(track.getName());
                }
                return convertView;
            }

            @Override
            public final void onItemSelected(int position) {
                super.onItemSelected(position);
                selectedPosition = position;
                loadSelectedTrack();
            }
        }, selectedPosition);
		showPopupBar();
	}

	@Override
	protected void onResume() {
		super.onResume();

		setFollowMode(false);
	}

	/**
	 * 加载选中的足迹
	 */
	final void loadSelectedTrack() {
		trackLineOverlay.setVisible(false);

		clearTrackIcons();

		try {
			String trackNo = trackPopupContent.getItem(selectedPosition).getTrackNo();
			trackLineMapHelper.loadTrack(trackNo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onMapStateChanged() {
		super.onMapStateChanged();

	    // init all icon
	    iconCount = trackLineMapHelper.updateIcons(getMapView().status.zoom, iconCount, iconOverlay);
	}

	/** 描绘图标 **/
    private void drawTrackPoints() {
        try {
            // init current icon
            if(iconOverlay == null) {
                Drawable drawable = getResources().getDrawable(R.drawable.map_icon_0x0030);
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                iconOverlay = new SimpleIconOverlay(bitmap);
                iconOverlay.setLevel(10);
            }

            // init all icon
            iconCount = trackLineMapHelper.updateIcons(getMapView().status.zoom, iconCount, iconOverlay);

            // 绘制新增的轨迹点图标
            if (trackLineMapHelper.getTrackPoints() != null) {
                int trackPointListSize = trackLineMapHelper.getTrackPoints().size();
                if (trackPointListSize > drawnPointCount ) {
                    for(int i = drawnPointCount; i < trackPointListSize; i++) {
                        TrackPointBo trackPointBo = trackLineMapHelper.getTrackPoints().get(i);
                        GeoPoint point = trackPointBo.getPoint();
                        int direction = trackPointBo.getDirection();

                        iconOverlay.addIcon(point, (float) Math.toRadians(direction));
                    }
                    drawnPointCount = trackPointListSize;
                }
            }

            getMapView().getOverlays().add(iconOverlay);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

	private void clearTrackIcons() {
        if(getMapView() != null) {
            if (iconOverlay != null) {
                getMapView().getOverlays().remove(iconOverlay);
                iconOverlay = null;
                getMapView().refresh();
            }

            drawnPointCount = 0;
        }
    }

    private void zoomToTrack(UserTrackBo userTrackBo) {
        setFollowMode(false);

        // Make sure all track points are displayed on screen
        List<GeoPoint> nodes = null;

        if (null != userTrackBo) {
            List<TrackPointBo> segments = userTrackBo.getTrackPoints();
            int minX = 0, minY = 0, maxX = 0, maxY = 0;

            if (segments == null) {
                nodes = null;
            } else {
                int len = segments.size();
                if (len <= 0) {
                    nodes = null;
                } else {
                    minX = segments.get(0).getPoint().longitude;
                    minY = segments.get(0).getPoint().latitude;
                    maxX = segments.get(0).getPoint().longitude;
                    maxY = segments.get(0).getPoint().latitude;
                    int buffer = 50000;

                    for (int i = 1; i < len; i++) {
                        int bx, by;

                        bx = segments.get(i).getPoint().longitude;
                        by = segments.get(i).getPoint().latitude;
                        if (bx < minX) {
                            minX = bx;
                        }
                        if (by < minY) {
                            minY = by;
                        }
                        if (bx > maxX) {
                            maxX = bx;
                        }
                        if (by > maxY) {
                            maxY = by;
                        }
                    }
                    minX = minX - buffer;
                    minY = minY - buffer;
                    maxX = maxX + buffer;
                    maxY = maxY + buffer;

                    int midX = (int) (((long) minX + maxX) / 2);
                    int midY = (int) (((long) minY + maxY) / 2);

                    nodes = new ArrayList<GeoPoint>(3);
                    nodes.add(new GeoPoint(minY, minX));
                    nodes.add(new GeoPoint(maxY, maxX));
                    nodes.add(new GeoPoint(midY, midX));
                }
            }

        }

        if (nodes != null) {
            GeoRect rect = new GeoRect(new GeoPoint(nodes.get(0).latitude, nodes.get(0).longitude),new GeoPoint(nodes.get(1).latitude, nodes.get(1).longitude));
            int level = getMapView().getFitLevel(rect);
            ViewModule.getInstance();
            ViewModule.getInstance();
            int pixelX = ViewModule.levelToScale(level);
            targetZoom = (int) ViewModule.scaleToZoom(pixelX);
            MapController mapController = getMapView().getController();
            getMapView().stopAnimation(ScaleElement.class);

            GeoPoint mapCenter = new GeoPoint(nodes.get(2).latitude, nodes.get(2).longitude);

            MoveAnimation createCenterAnim = new MoveAnimation(getMapView().status.center, mapCenter, new AcceleratedHandler((long) 800), mapController);
            ZoomAnimation createLevelAnim = new ZoomAnimation((float) getMapView().status.zoom, (float) targetZoom, new UniformSpeedHandler((long) 800),
                    mapController);
            ParallelGroup parallelGroup = new ParallelGroup();
            parallelGroup.add(createCenterAnim);
            parallelGroup.add(createLevelAnim);
            getMapView().startAnimation(parallelGroup);
        }
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		getMapView().removeOverlay(trackLineOverlay);
		trackLineMapHelper.getTrackPoints().clear();
		trackLineOverlay.clear();
		clearTrackIcons();
	}

	public final void showTrackLine(int[] coordWithX, int[] coordWithY, UserTrackBo userTrackBo) {
		trackLineOverlay.clear();
		LineGraphic lineGraphic = new LineGraphic();
		lineGraphic.setCoordinates(coordWithX, coordWithY);
		ArrayList<LineGraphicParams> paramsList = new ArrayList<LineGraphicParams>();
		LineGraphicParams params = new LineGraphicParams();
		params.type = 257;
		params.setLineStyle(trackLineOverlay.lineColor, '\0', trackLineOverlay.lineColor, '\u0004');
		params.setScaleRange(10, 1000000);
		paramsList.add(params);
		lineGraphic.setParams(paramsList);
		trackLineOverlay.addGraphic(lineGraphic);

		zoomToTrack(userTrackBo);

		getMapView().refresh();
		drawTrackPoints();
	}
}
