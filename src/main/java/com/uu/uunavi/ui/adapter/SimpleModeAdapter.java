package com.uu.uunavi.ui.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.uu.uunavi.R;
import com.uu.uunavi.ui.vo.ImageRowContentVO;
import com.uu.uunavi.ui.vo.ListRowVO;
import com.uu.uunavi.ui.vo.RowContentVO;
import com.uu.uunavi.ui.vo.TextRowContentVO;

import java.util.List;

/**
 * 通用列表适配器：每行按 ListRowVO 的布局生成，其中各控件按 viewId 填入文字或图片；文字中的关键词可标出
 */
public class SimpleModeAdapter extends BaseAdapter {

	private static final int TYPE_TEXT = 0;
	private static final int TYPE_IMAGE = 2;

	private LayoutInflater inflater;
	private List<ListRowVO> rows;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;

	// For rows of text and resource images only.
	public SimpleModeAdapter(Context context, List<ListRowVO> rows) {
		this(context, rows, null, null);
	}

	/**
	 * The list is kept as passed; images with a url are loaded by the image loader.
	 */
	public SimpleModeAdapter(Context context, List<ListRowVO> rows, ImageLoader imageLoader,
			DisplayImageOptions displayOptions) {
		this.inflater = LayoutInflater.from(context);
		this.rows = rows;
		this.imageLoader = imageLoader;
		this.displayOptions = displayOptions;
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListRowVO row = rows.get(position);
		// A recycled row is reused only when it was made from the same layout.
		if (convertView == null || !Integer.valueOf(row.layoutId).equals(convertView.getTag())) {
			convertView = inflater.inflate(row.layoutId, parent, false);
			convertView.setTag(row.layoutId);
		}
		for (RowContentVO content : row.contents) {
			View view = convertView.findViewById(content.viewId);
			view.setVisibility(content.visibility);
			if (content.resourceType == TYPE_TEXT) {
				TextRowContentVO text = (TextRowContentVO) content;
				((TextView) view).setText(text.markKeyword ? marked(text, view.getResources().getColor(R.color.theme_color)) : text.text);
				view.setVisibility(((TextRowContentVO) content).visibility);
			} else if (content.resourceType == TYPE_IMAGE) {
				ImageRowContentVO image = (ImageRowContentVO) content;
				if (image.imageUrl != null) {
					imageLoader.displayImage(image.imageUrl, (ImageView) view, displayOptions);
				} else if (image.imageResId != 0) {
					((ImageView) view).setImageResource(image.imageResId);
				}
				view.setSelected(image.selected);
			}
		}
		return convertView;
	}

	// The text with its keyword in the colour: where it first occurs, or everywhere.
	private static CharSequence marked(TextRowContentVO content, int color) {
		if (content.text == null || TextUtils.isEmpty(content.keyword)) {
			return content.text;
		}
		SpannableString marked = new SpannableString(content.text);
		int at = content.text.indexOf(content.keyword);
		while (at >= 0) {
			marked.setSpan(new ForegroundColorSpan(color), at, at + content.keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			at = content.markAll ? content.text.indexOf(content.keyword, at + content.keyword.length()) : -1;
		}
		return marked;
	}
}
