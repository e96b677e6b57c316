/*
 * Shows a list of nearby parking results and hands each row to the superclass's shakeItem. getView
 * either inflates a new row and caches its child views in a ViewHolder stored as the row's tag, or
 * reuses a recycled row through that tag. It then fills the name, icons, distance, price, vacancy
 * and address from the PoiInfo at that position. The guide view on every row shares one
 * GuideClickListener and carries its row position as a tag, so the listener can tell which result
 * was tapped. The address acts as a fallback: it is shown only when the row shows neither a price
 * nor a vacancy status.
 */
package com.uu.uunavi.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.uu.search.poi.bean.ParkInfo;
import com.uu.search.poi.bean.PoiInfo;
import com.uu.uunavi.R;
import com.uu.uunavi.ui.preferences.ParkingNearByFragment;
import com.uu.uunavi.util.DistanceUtil;
import com.uu.uunavi.util.PoiUtil;
import com.uu.uunavi.util.UICommonUtil;

import java.util.List;

/**
 * 附近搜索-停车场搜索列表
 */
public class ParkingNearbyAdapter extends ShakeAdapter{
	private Context context;
	private ParkingNearByFragment.GuideClickListener guideListener;

	/**
	 * The constructor stores this list object itself, so it must be non-null and every count and
	 * lookup below reads it at call time.
	 */
	private List<PoiInfo> poiInfos;

	private LayoutInflater inflater;

	public ParkingNearbyAdapter(Context context, ParkingNearByFragment.GuideClickListener guideListener,
			List<PoiInfo> poiInfos) {
        super(context, 0);
        this.guideListener = guideListener;
		this.poiInfos = poiInfos;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The count comes straight from the list; a list changed in place shows up only when the
		// list view asks again.
		return poiInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return poiInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids do not stay with an item if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflation and the findViewById lookups happen only for a new row; recycled rows get
		// their views from the ViewHolder tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater
					.inflate(R.layout.fragment_parking_nearby_list_item,
							null);
			TextView nameText = (TextView) convertView
					.findViewById(R.id.name_textview);
			ImageView groupbuyingIcon = (ImageView) convertView
					.findViewById(R.id.groupbuying_icon);
			ImageView parkIcon = (ImageView) convertView
					.findViewById(R.id.park_icon);
			ImageView freeIcon = (ImageView) convertView
					.findViewById(R.id.free_icon);
			TextView addressText = (TextView) convertView
					.findViewById(R.id.address);
			TextView roomText = (TextView) convertView.findViewById(R.id.room);
			TextView priceText = (TextView) convertView
					.findViewById(R.id.price);
			TextView distText = (TextView) convertView.findViewById(R.id.dist);
			TextView guideImgText = (TextView) convertView
					.findViewById(R.id.guide_img);
			holder.nameText = nameText;
			holder.groupbuyingIcon = groupbuyingIcon;
			holder.parkIcon = parkIcon;
			holder.freeIcon = freeIcon;
			holder.addressText = addressText;
			holder.roomText = roomText;
			holder.priceText = priceText;
			holder.distText = distText;
			holder.guideImgText = guideImgText;
			convertView.setTag(holder);
			// The listener is attached once, when the row is created, because the same view is
			// reused for other positions.
			holder.guideImgText.setOnClickListener(guideListener);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Set on every bind, not only at creation, so a recycled row reports its current position
		// to the guide listener.
		holder.guideImgText.setTag(position);

		PoiInfo item = poiInfos.get(position);
		if (item != null) {
			// The shown number is one-based, so position 0 with name "A" shows "1.A"; an empty
			// name shows nothing, not even the number.
			holder.nameText.setText(TextUtils.isEmpty(item.getName()) ? "" : (position+1)+"."+item.getName());
			holder.addressText.setText(TextUtils.isEmpty(item.getAddress()) ? ""
					: item.getAddress());

			// Both icons get an explicit VISIBLE or GONE so a recycled row never keeps the
			// previous item's icons.
			holder.freeIcon.setVisibility(PoiUtil.isFreePark(item) ? View.VISIBLE
					: View.GONE);
			holder.parkIcon.setVisibility(item.isParkingLot() ? View.VISIBLE
					: View.GONE);

			holder.distText.setText(DistanceUtil.formatDistance(item.getDistance()));

			ParkInfo parkInfo = item.getParkInfo();
			// Each branch sets price, vacancy and address visibility, because a recycled row may
			// still hold another item's state.
			if (parkInfo != null) {
				if (!TextUtils.isEmpty(parkInfo.getPrice())) {
					holder.priceText.setText(parkInfo.getPrice());
					holder.priceText.setVisibility(View.VISIBLE);
				} else {
					holder.priceText.setVisibility(View.GONE);
				}
				if (parkInfo.getParkingState() != null
						&& !TextUtils.isEmpty(parkInfo.getParkingState().getSpaceStatus())) {
					String free = PoiUtil.getSpaceStatusText(parkInfo.getParkingState().getSpaceStatus());
					// A mapped status equal to this fixed text is treated as no information and
					// hides the vacancy view like a missing status.
					if (!"空位不详".equals(free)) {
						holder.roomText.setVisibility(View.VISIBLE);
						holder.roomText.setText(free);
					} else {
						holder.roomText.setVisibility(View.GONE);
					}
				} else {
					holder.roomText.setVisibility(View.GONE);
				}
				// Reads back the visibilities just set: if both price and vacancy are hidden, the
				// address takes their place, and if either shows, the address is hidden.
				if (holder.roomText.getVisibility() == View.GONE
						&& holder.priceText.getVisibility() == View.GONE) {
					holder.addressText.setVisibility(View.VISIBLE);
				} else {
					holder.addressText.setVisibility(View.GONE);
				}
			} else {
				// no price or vacancy: the address, whatever the recycled row showed
				holder.priceText.setVisibility(View.GONE);
				holder.roomText.setVisibility(View.GONE);
				holder.addressText.setVisibility(View.VISIBLE);
			}
		}
		TextView nameText = holder.nameText;
		// Orientation value 1 is Configuration.ORIENTATION_PORTRAIT, so the name is capped at
		// 260dp in portrait and 190dp otherwise, converted to pixels.
		if (context.getResources().getConfiguration().orientation == 1) {
			nameText.setMaxWidth(UICommonUtil.dipToPx(context, 260.0F));
		} else {
			nameText.setMaxWidth(UICommonUtil.dipToPx(context, 190.0F));
		}
		shakeItem(position, convertView);
		return convertView;
	}

	/**
	 * Holds the looked-up child views of one row so binding a recycled row needs no findViewById
	 * calls.
	 */
	static class ViewHolder {
		public TextView nameText;
		public ImageView groupbuyingIcon;
		public ImageView parkIcon;
		public ImageView freeIcon;
		public TextView addressText;
		public TextView roomText;
		public TextView priceText;
		public TextView distText;
		public TextView guideImgText;
	}

}
