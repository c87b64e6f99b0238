/*
 * Lists the saved spots from SpotTable and marks the one flagged as checked. Tapping a spot that
 * has coordinates, or the spot with id 1, makes it the checked spot, saves it and closes the
 * screen. A row's setting button opens SpotSettingMapActivity with request code 1 and the "city"
 * extra from this activity's intent. The spot returned from there, or the checked spot if nothing
 * came back, is saved and the screen closes.
 */
package com.fenlezo.android.tuan800.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.base.BaseContainerActivity;
import com.fenlezo.android.tuan800.beans.City;
import com.fenlezo.android.tuan800.beans.Spot;
import com.fenlezo.android.tuan800.tables.SpotTable;
import com.fenlezo.android.tuan800.ui.extendsview.BaseCustomTitleView;
import com.fenlezo.android.tuan800.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class LocationSettingActivity extends BaseContainerActivity {

	/**
	 * Replaced, not refilled, by setAdapterList; the adapter reads this field on every call, so it
	 * sees the new list.
	 */
	private List<Spot> mSpotList = new ArrayList<Spot>();
	private BaseCustomTitleView mTitle;
	private ListView mListView;
	/**
	 * The row view of the checked spot, recorded in getView; tapping that same view again only
	 * saves and closes.
	 */
	private View mCurrentView;
	private City mCity;
	/**
	 * The checked spot, whose coordinates are lent to spots that have none when their setting
	 * button is pressed.
	 */
	private Spot mSpot;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_cur_location_setting);
		mTitle = (BaseCustomTitleView) findViewById(R.id.bctv_cur_location_title);
		mListView = (ListView) findViewById(R.id.list_current_location);
		mListView.setAdapter(new AddressAdapter());
		mListView.setOnItemClickListener(new ListItemClickListener());
		setTitle();
		setAdapterList();
		loadValue();
	}

	private void setTitle() {
		mTitle.setTitle("常用地址", false);
		mTitle.setActionUpListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();

			}
		});

	}

	private void loadValue() {
		if ((getIntent() == null))
			return;
		mCity = (City) getIntent().getSerializableExtra("city");
	}

	/**
	 * Re-queries all spots and the checked spot, then redraws the list.
	 */
	public void setAdapterList() {
		mSpotList.clear();
		mSpotList = SpotTable.getInstance().queryAll();
		mSpot = SpotTable.getInstance().queryChecked();
		((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request code 1 matches the request started by AddSettingOnclick, and result code -1 is
		// Activity.RESULT_OK. The local mSpot hides the field and holds whichever spot is saved.
		if (requestCode == 1) {
			Spot mSpot = null;
			if (resultCode == -1) {
				Bundle extras = data.getExtras();
				mSpot = (Spot) extras.getParcelable("SET_SPOT_OK_KEY");
			} else {
				mSpot = SpotTable.getInstance().queryChecked();
			}
			setAdapterList();
			goBack(mSpot);
		}

	}

	private class AddressAdapter extends BaseAdapter {

		public int getCount() {
			return mSpotList.size();
		}

		public Object getItem(int position) {
			return mSpotList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// Inflates a new row on every call without reusing convertView, so mCurrentView is
			// re-recorded from the fresh view each time the checked spot is drawn.
			View view = LayoutInflater.from(LocationSettingActivity.this).inflate(
					R.layout.layer_cur_location_setting_item, null);
			ImageView imgView = (ImageView) view.findViewById(R.id.point_right_arrow);
			TextView spotName = (TextView) view.findViewById(R.id.spot_name);
			TextView addressName = (TextView) view.findViewById(R.id.address_name);
			TextView addressSetting = (TextView) view.findViewById(R.id.address_setting);
			Spot spot = mSpotList.get(position);
			spotName.setText(spot.spotName);
			addressName.setText(spot.address);
			// The row's spot rides on the button's tag, so the shared click listener knows which
			// spot to edit.
			addressSetting.setTag(spot);
			addressSetting.setOnClickListener(new AddSettingOnclick());
			// the system default spot cannot be edited
			if (spot.id == 1) {
				addressSetting.setVisibility(View.INVISIBLE);
			}

			if (spot.isChecked) {
				mCurrentView = view;
				int deepGray = getResources().getColor(R.color.deep_gray);
				spotName.setTextColor(deepGray);
				addressName.setTextColor(deepGray);
				imgView.setVisibility(View.VISIBLE);
			}

			return view;
		}

	}

	private class ListItemClickListener implements AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			try {
				Spot spot = mSpotList.get(position);
				if (mCurrentView == view) {
					goBack(spot);
				} else if (spot.latitude != 0 && spot.longitude != 0
						|| spot.id == 1) {
					view.findViewById(R.id.point_right_arrow).setVisibility(View.VISIBLE);
					mCurrentView = view;
					// Marks this spot as checked in the table, then reloads so the list and mSpot
					// reflect it.
					SpotTable.getInstance().updateState(spot.id);
					setAdapterList();
					goBack(spot);
				} else {
					CommonUtils.showToastMessage(LocationSettingActivity.this, "你还未设置地址，请点击设置按钮");
				}
			} catch (Exception e) {
				e.printStackTrace();

			}

		}

	}

	/**
	 * Writes the spot back to SpotTable and closes the activity.
	 */
	private void goBack(Spot spot) {
		SpotTable.getInstance().update(spot);
		finish();
	}

	private class AddSettingOnclick implements View.OnClickListener {

		public void onClick(View v) {
			Spot mSpot = (Spot) v.getTag();
			// A spot missing either coordinate gets the checked spot's latitude and longitude
			// before it goes to the map screen. This changes the same object held in the list.
			if (mSpot != null && (mSpot.latitude == 0 || mSpot.longitude == 0)) {
				mSpot.latitude = LocationSettingActivity.this.mSpot.latitude;
				mSpot.longitude = LocationSettingActivity.this.mSpot.longitude;
			}
			Intent intent = new Intent(LocationSettingActivity.this, SpotSettingMapActivity.class);
			Bundle bundle = new Bundle();
			bundle.putParcelable("SPOT_KEY", mSpot);
			bundle.putSerializable("city", mCity);
			intent.putExtras(bundle);
			startActivityForResult(intent, 1);
		}

	}
}
