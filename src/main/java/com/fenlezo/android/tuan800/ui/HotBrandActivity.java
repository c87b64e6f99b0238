/*
 * Shows a three-column grid of hot brands for the current city. onCreate builds the grid and its
 * adapter, then sends an asynchronous GET that names this activity as its consumer. The framework
 * then calls onDataResponse with the body, or onDataError on failure. onDataResponse passes the
 * text to onBrandsLoaded, which parses it, fills the adapter and hides the progress bar. Tapping a
 * cell opens the detail screen, with that brand's list entry attached as an extra.
 */
package com.fenlezo.android.tuan800.ui;

import android.os.Bundle;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.data.DataRequest;
import com.fenlezo.android.framework.data.IConsumer;
import com.fenlezo.android.tuan800.base.BaseFragmentActivity;
import com.fenlezo.android.tuan800.parser.HotBrandParser;
import com.fenlezo.android.tuan800.config.Settings;
import com.fenlezo.android.tuan800.ui.extendsview.CommonProgressBar;
import com.fenlezo.android.tuan800.utils.CommonUtils;

import java.util.ArrayList;

public class HotBrandActivity extends BaseFragmentActivity implements
		IConsumer {

	private GridView gridView;

	// 品牌adapter
	com.fenlezo.android.tuan800.ui.adapter.HotBrandAdapter brandAdapter;

	private CommonProgressBar loadingBar;

	@Override
	public void onDataResponse(String data) {
		onBrandsLoaded(data);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.include_hot_base_grid);
		loadingBar = (CommonProgressBar) findViewById(R.id.pro_loading_bar);
		gridView = (GridView) findViewById(R.id.gv_hot_base_id);
		gridView.setNumColumns(3);

		brandAdapter = new com.fenlezo.android.tuan800.ui.adapter.HotBrandAdapter(this);
		brandAdapter.setListView(gridView);
		gridView.setAdapter(brandAdapter);

		loadBrands();
		bindItemClick();

	}

	private void loadBrands() {
		// The city id is appended last, so the query uses whatever Settings.getCityId() returns at
		// the moment of the request.
		String url = "http://api.outlet.example/sub/chain12?cmd=get_brand_with_deals&image=androidlogo&cityid="
				+ Settings.getCityId();
		// The URL is the only request parameter, and the result comes back through this activity's
		// IConsumer methods.
		DataRequest.create("http.get").setConsumer(this).setParams(new Object[] { url })
				.execute();
	}

	// 绑定点击
	private void bindItemClick() {
		gridView.setOnItemClickListener(new HotBrandItemClickListener(this));
	}

	@SuppressWarnings("unchecked")
	public void onBrandsLoaded(String data) {
		// A null parse result skips everything below, so the progress bar stays visible and the
		// grid is left unchanged.
		ArrayList brands = (ArrayList) HotBrandParser.parse(data);
		if (brands != null) {
			loadingBar.setVisibility(View.GONE);
			if (brands.size() > 0) {
				gridView.setVisibility(View.VISIBLE);
				brandAdapter.setList(brands);
				brandAdapter.notifyDataSetChanged();
			} else {
				// On an empty list the bar is hidden but the grid's visibility is not touched, so
				// the toast is the only feedback.
				CommonUtils.showToastMessage(this,
						"你所选的城市暂无热门品牌");
			}
		}
	}

	@Override
	public void onDataError(String url, Throwable error) {
		// Any exception while showing the toast or hiding the bar is caught and printed, so this
		// error callback itself does not throw.
		try {
			Toast.makeText(this, R.string.app_net_error, Toast.LENGTH_SHORT)
					.show();
			if(loadingBar!=null){
				loadingBar.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 点品牌：打开该品牌的团购 */
	static class HotBrandItemClickListener implements AdapterView.OnItemClickListener {
		private final HotBrandActivity activity;

		HotBrandItemClickListener(HotBrandActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(activity, HotBrandDetailActivity.class);
			// The position indexes the adapter's current list, so it must match the data last set
			// in onBrandsLoaded.
			intent.putExtra("hotbrand", activity.brandAdapter.getList().get(position));
			activity.startActivity(intent);
		}
	}
}
