/*
 * Shows rankings in a two-column grid. onCreate wires up the adapter and title, then loadData runs
 * the "top" CompositeOperate. Its doResult hides the progress bar and shows either the returned
 * hotTopsList or four built-in entries, and only then attaches the item listener. Tapping an entry
 * logs a "rank" event with its id and opens HotTopsDetailActivity with that HotTops as the
 * "hotTops" extra.
 */
package com.fenlezo.android.tuan800.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.analytics.Analytics;
import com.fenlezo.android.tuan800.base.BaseFragmentActivity;
import com.fenlezo.android.tuan800.beans.Composite;
import com.fenlezo.android.tuan800.beans.HotTops;
import com.fenlezo.android.tuan800.ui.adapters.HotTopsAdapter;
import com.fenlezo.android.tuan800.ui.extendsview.BaseCustomTitleView;
import com.fenlezo.android.tuan800.ui.extendsview.CommonProgressBar;
import com.fenlezo.android.tuan800.ui.model.CompositeOperate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述:排行榜
 */
public class HotTopActivity extends BaseFragmentActivity{
	private CommonProgressBar mProBar;
	private	GridView	mGridView;
	private HotTopsAdapter mHotTopsAdapter;
	private BaseCustomTitleView mTitle;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.include_hot_base_grid);
		
		mTitle = (BaseCustomTitleView) findViewById(R.id.v_hot_grid_title);
		mProBar = (CommonProgressBar) findViewById(R.id.pro_loading_bar);
		mGridView = (GridView) findViewById(R.id.gv_hot_base_id);
		mGridView.setNumColumns(2);
		mHotTopsAdapter = new HotTopsAdapter(this);
		// The adapter is given the grid before it is set as the grid's adapter.
		mHotTopsAdapter.setListView(mGridView);
		mGridView.setAdapter(mHotTopsAdapter);
		setTitle();
		loadData();
	}
	/**
	 * 描述：设置title.
	 */
	private void setTitle() {
		mTitle.setTitle("排行榜", false);
		mTitle.setActionUpListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**实现异步加载排行榜主界面数据**/
	private void loadData(){
		new CompositeOperate("top"){
			@Override
			public void doResult(Composite result) {
				mProBar.setVisibility(View.GONE);
				mGridView.setVisibility(View.VISIBLE);
				// A null result or a null list falls back to the built-in entries, so a failed
				// load still shows the four default rankings.
				if(result!=null&&result.hotTopsList!=null){
					mHotTopsAdapter.setList((ArrayList) result.hotTopsList);
					mHotTopsAdapter.notifyDataSetChanged();
				} else {
					if(mProBar != null){
						mProBar.setVisibility(View.GONE);
					}
					setDaufaltView();
				}
				// The click listener is attached only after data arrives, so taps made while
				// loading do nothing.
				setListener();
			}
		}.execute(new Void[0]);
	}
	
	/**
	 * 描述：设置默认数据.
	 */
	private void setDaufaltView() {
		mHotTopsAdapter.setList((ArrayList) getDaufaltTopsList());
		mHotTopsAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Builds the four fallback entries, each with a fixed id, a name and a local drawable.
	 */
	private List<HotTops> getDaufaltTopsList(){
		List<HotTops> hotTopsList = new ArrayList<HotTops>();
		HotTops hotTops = new HotTops();
		hotTops.setTopsId(100000);
		hotTops.setTopsName("综合排行榜");
		hotTops.setTopsResId(R.drawable.app_top_all_daufalt);
		hotTopsList.add(hotTops);
		hotTops = new HotTops();
		hotTops.setTopsId(1);
		hotTops.setTopsName("美食排行榜");
		hotTops.setTopsResId(R.drawable.app_top_food_daufalt);
		hotTopsList.add(hotTops);
		hotTops = new HotTops();
		hotTops.setTopsId(17);
		hotTops.setTopsName("电影票排行榜");
		hotTops.setTopsResId(R.drawable.app_top_movie_daufalt);
		hotTopsList.add(hotTops);
		hotTops = new HotTops();
		hotTops.setTopsId(47);
		hotTops.setTopsName("酒店排行榜");
		hotTops.setTopsResId(R.drawable.app_top_hotel_daufalt);
		hotTopsList.add(hotTops);
		return hotTopsList;
	}
	
	private void setListener(){
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The event value is "c:" followed by the tapped entry's id.
				Analytics.onEvent(HotTopActivity.this, "rank",
						"c:" + mHotTopsAdapter.getList().get(position)
								.getTopsId());
				Intent intent = new Intent(HotTopActivity.this,
						HotTopsDetailActivity.class);
				// The entry is cast to Serializable so it can be carried as an Intent extra.
				intent.putExtra("hotTops", (Serializable) mHotTopsAdapter.getList().get(position));
				startActivity(intent);
			}
		});
	}
}
