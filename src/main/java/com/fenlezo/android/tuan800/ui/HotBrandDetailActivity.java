/*
 * Loads and lists the group-buy deals of one hot brand. The brand arrives as the "hotbrand" extra,
 * which HotBrandActivity puts on its intent, and it supplies both the title and the deal ids that
 * go into a single GET request. The response comes back through onDataResponse to onDealsLoaded,
 * which parses it, keeps at most the first 20 deals and hands them to the adapter. Tapping a deal
 * opens DealDetailActivity with that deal's id, and a failed request hides the progress bar and
 * shows a network error toast.
 */
package com.fenlezo.android.tuan800.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.data.DataRequest;
import com.fenlezo.android.framework.data.IConsumer;
import com.fenlezo.android.tuan800.base.BaseActivity;
import com.fenlezo.android.tuan800.beans.HotBrand;
import com.fenlezo.android.tuan800.parser.DealParser;
import com.fenlezo.android.tuan800.ui.adapters.DealListAdapter;
import com.fenlezo.android.tuan800.ui.extendsview.BaseCustomTitleView;
import com.fenlezo.android.tuan800.ui.extendsview.CommonProgressBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class HotBrandDetailActivity extends BaseActivity implements
		View.OnClickListener, IConsumer {
	private BaseCustomTitleView titleView;
	private ListView listView;
	private CommonProgressBar progressBar;
	/**
	 * Set in onCreate and used by onDataError to build its toast.
	 */
	Context context;
	// 团购list adapter
	DealListAdapter adapter;
	/**
	 * Null when the intent carries no "hotbrand" extra. The title is then left unset and the
	 * request is sent with empty ids.
	 */
	private HotBrand brand;
	private ArrayList items = new ArrayList();

	@Override
	public void onDataResponse(String data) {
		onDealsLoaded(data);
	}

	public void onCreate(Bundle savedInstanceState) {
		// Android needs the window feature requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_base_listview);
		context = this;
		initViews();
		bindListeners();
		// The brand must be read from the intent first, because showBrandTitle and buildDealsUrl
		// both use it.
		readBrandFromIntent();
		showBrandTitle();
		loadDeals();
		
	}

	private void initViews() {
		titleView = (BaseCustomTitleView) findViewById(R.id.title_base_id);
		listView = (ListView) findViewById(R.id.lv_base_id);
		
		//初始化团购list adapter
		adapter = new DealListAdapter(this);
		adapter.setListView(listView);
		listView.setAdapter(adapter);
		
		progressBar = (CommonProgressBar) findViewById(R.id.pro_loading_bar);
	}

	private void bindListeners() {
		titleView.setActionUpListener(this);
		// The listener reads the adapter's current list, so taps always match the deals on screen.
		listView.setOnItemClickListener(new BrandDealItemClickListener(this));
	}
	
	private void readBrandFromIntent(){
		brand = (HotBrand) getIntent().getSerializableExtra("hotbrand");
	}
	
	private void showBrandTitle(){
		if(brand!=null){
			titleView.setTitle(brand.getName(), false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only a click from a view with this id closes the screen. Every other id is ignored.
		case R.id.tv_title_back:
			finish();
			break;

		default:
			break;
		}
	}

	private void loadDeals(){
		DataRequest.create("http.get")
				.setConsumer(this)
				.setParams(new Object[]{buildDealsUrl()})
				.execute();
	}
	
	private String buildDealsUrl(){
		StringBuilder builder = new StringBuilder();
		// Without a brand, the ids parameter is sent empty.
		builder.append("http://m.api.groupbuy.example/mobile_api/android/").append("get_deals_by_ids")
		.append("?ids=").append(brand==null?"":brand.dealIds);
		return builder.toString();
	}
	
	@SuppressWarnings("unchecked")
	public void onDealsLoaded(String data) {
		List deals = DealParser.parse(data);
		// The progress bar is hidden and the list shown even when parsing fails. The adapter then
		// keeps its previous list.
		progressBar.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		if(deals!=null){
			// Trimming happens before setList, so the adapter never holds more than 20 deals.
			limitToTwenty(deals);
			adapter.setList((ArrayList) deals);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Trims the parsed list in place before it reaches the adapter.
	 */
	private void limitToTwenty(List<?> items){
		//裁剪 最多保留20条团购数据
		if(items.size()>20){
			// Reversing first lets the iterator remove from the original tail. With 25 deals, the
			// loop removes five entries from the front of the reversed list, which are the
			// original last five, and the second reverse restores the order of the first 20. The
			// list must support removal through its iterator.
			Collections.reverse(items);
			for(Iterator<?> itr = items.iterator();itr.hasNext();){
				itr.next();
				itr.remove();
				// The size is checked after each removal, so the loop stops as soon as exactly 20
				// remain.
				if(items.size()<=20){
					break;
				}
			}
			Collections.reverse(items);
		}
	}
	
	
	@Override
	public void onDataError(String url, Throwable error) {
			// Any exception while updating the views is printed and swallowed, so error handling
			// cannot raise a second failure.
			try {
				if(progressBar!=null){
					progressBar.setVisibility(View.GONE);
				}
				Toast.makeText(context, R.string.app_net_error,
						Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	/** 点团购：打开团购详情 */
	static class BrandDealItemClickListener implements AdapterView.OnItemClickListener {
		private final HotBrandDetailActivity activity;

		BrandDealItemClickListener(HotBrandDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(activity, DealDetailActivity.class);
			// The position indexes the adapter's list directly, and the id is turned into a string
			// because the detail screen reads "dealId" as text.
			intent.putExtra("dealId", "" + activity.adapter.getList().get(position).getId());
			activity.startActivity(intent);
		}
	}
}
