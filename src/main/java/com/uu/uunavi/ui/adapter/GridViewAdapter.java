package com.uu.uunavi.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.uu.uunavi.R;

import java.util.List;

/**
 * 选择照片的网格：第一格为拍照，其后依次为各照片（图片加载器的地址）
 */
public class GridViewAdapter extends BaseAdapter {

	private Context context;
	private GridView gridView;
	private List<String> uris;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;

	/**
	 * The list is kept as passed: position p > 0 shows uris.get(p - 1).
	 */
	public GridViewAdapter(Context context, GridView gridView, List<String> uris,
			ImageLoader imageLoader, DisplayImageOptions displayOptions) {
		this.context = context;
		this.gridView = gridView;
		this.uris = uris;
		this.imageLoader = imageLoader;
		this.displayOptions = displayOptions;
	}

	@Override
	public int getCount() {
		return uris.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return position == 0 ? null : uris.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		// Square cells, as wide as the grid's columns.
		int size = gridView.getColumnWidth();
		imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
		if (position == 0) {
			imageLoader.cancelDisplayTask(imageView);
			imageView.setImageResource(R.drawable.add_photo_camera);
		} else {
			imageLoader.displayImage(uris.get(position - 1), imageView, displayOptions);
		}
		return imageView;
	}
}
