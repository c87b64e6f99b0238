/*
 * Lets the user pick a city from the full city table, narrowing the list as they type. Each text
 * change runs refreshList, which refills filteredCities from allCities with the cities that match
 * the trimmed, lower-cased input and rebinds the list. Tapping a row returns that city to the
 * calling screen as the activity result and closes the screen.
 */
package com.fenlezo.android.tuan800.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.base.BaseActivity;
import com.fenlezo.android.tuan800.beans.City;
import com.fenlezo.android.tuan800.config.AppConfig;
import com.fenlezo.android.tuan800.ui.extendsview.BaseCustomTitleView;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchCityActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private ListView cityList;
	TextView emptyView;
	ArrayList allCities; 
	ArrayList filteredCities; 
	private EditText searchInput;
	
	private BaseCustomTitleView titleView;
	private com.fenlezo.android.tuan800.ui.adapters.CityAdapter cityAdapter;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layer_search_city);
		searchInput =(EditText) findViewById(R.id.edit_city_search);
		cityList  =(ListView) findViewById(R.id.lv_city_list);
		titleView = (BaseCustomTitleView) findViewById(R.id.v_search_city_title);
		
		emptyView = ((TextView)findViewById(R.id.tv_search_empty));
		// Read once in onCreate. Filtering never changes this list.
		allCities = (ArrayList) com.fenlezo.android.tuan800.tables.CityTable.getInstance().getAllCities();
		// The filtered copy starts as the full city list.
		filteredCities= new ArrayList(allCities);
		cityAdapter = new com.fenlezo.android.tuan800.ui.adapters.CityAdapter(this);
		
		cityList.setOnItemClickListener(this);
		
		searchInput.addTextChangedListener(new CitySearchWatcher(this));
		// The first call runs with an empty key, which every name contains and every pinyin starts
		// with, so all cities are shown at start.
		refreshList();
		setupTitle();
		
	}
	
	private void setupTitle(){
		titleView.setTitle(getString(R.string.app_search_city), false);
		titleView.setActionUpListener(new SearchCityBackListener(this));
	}
	
	final void refreshList(){
		// Binds the cities whose name holds the typed text or whose pinyin starts with it.
		String key = searchInput.getText().toString().trim().toLowerCase();
		// The same list object is cleared and refilled. It is the list the adapter holds, so
		// positions always match filteredCities.
		filteredCities.clear();
		for (Object city : allCities) {
			if (((City) city).getName().contains(key) || ((City) city).getPinyin().startsWith(key)) {
				filteredCities.add(city);
			}
		}
		// The empty hint is shown only when no city matches the input.
		emptyView.setVisibility(filteredCities.isEmpty() ? View.VISIBLE : View.GONE);
		cityAdapter.setList(filteredCities);
		// The adapter is set again after every filter, so the list is redrawn from the top.
		cityList.setAdapter(cityAdapter);
	}
	

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		Intent data = new Intent();
		// The chosen city goes back as the "city" extra with result code 1000. City objects must
		// be Serializable.
		data.putExtra("city",(Serializable)filteredCities.get(position));
		setResult(AppConfig.SELECT_CITY_RESULT, data);
		finish();
	}

	/** 输入变化后刷新城市列表 */
	static class CitySearchWatcher implements TextWatcher {
		private final SearchCityActivity activity;

		CitySearchWatcher(SearchCityActivity activity) {
			this.activity = activity;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Runs after every edit, including deletions, so clearing the field brings back every
			// city.
			activity.refreshList();
		}
	}

	/** 标题栏返回 */
	static class SearchCityBackListener implements View.OnClickListener {
		private final SearchCityActivity activity;

		SearchCityBackListener(SearchCityActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}
}
