/*
 * Fills list rows for ExchangeNote records, showing image, name, a time and, for physical items, a
 * shipping-status icon. Row views are reused through a ViewHolder stored as the view's tag.
 */
package com.fenlezo.android.tuan800.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.beans.ExchangeNote;
import com.fenlezo.android.tuan800.utils.ImageUtils;

public class ExchangeNoteAdapter extends ArrayListAdapter<ExchangeNote> {

	public ExchangeNoteAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A non-null convertView is assumed to carry the ViewHolder tag set at inflation.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item_exchange_note,
					null);
			holder.mImage = (ImageView) convertView
					.findViewById(R.id.img_exchange_note);
			holder.mName = (TextView) convertView
					.findViewById(R.id.tv_exchange_note_name);
			holder.mTime = (TextView) convertView
					.findViewById(R.id.tv_exchange_note_time);
			holder.mType = (ImageView) convertView
					.findViewById(R.id.img_exchange_type);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ExchangeNote note = getList().get(position);
		ImageUtils.loadImage(note.getImage(), holder.mImage,R.drawable.app_deal_img_default);
		holder.mName.setText(note.getName());
		// The exchange time is shown when it is present. If it is empty, the draw time is shown
		// instead.
		holder.mTime.setText(StringUtil.isEmpty(note.getExchangeTime()) ? note
				.getDraw_time() : note.getExchangeTime());
		// equals is called on the note's send type, so each note needs a non-null send type. Only
		// the exact value "physical" shows the status icon.
		if (note.getSendType().equals("physical")) {
			holder.mType.setVisibility(View.VISIBLE);
			// A use status of 0 picks the no-shipment image. Any other value, including negative
			// ones, picks the shipped image.
			if (note.getUseStatus()==0) {
				holder.mType.setImageResource(R.drawable.app_no_shipments);
			} else {
				holder.mType.setImageResource(R.drawable.app_shipments);
			}
		} else {
			// The icon is hidden for non-physical notes so a recycled row does not keep an icon
			// from an earlier physical note.
			holder.mType.setVisibility(View.GONE);
		}

		return convertView;
	}

	class ViewHolder {

		private ImageView mImage;
		private TextView mName;
		private TextView mTime;
		private ImageView mType;
	}

}
