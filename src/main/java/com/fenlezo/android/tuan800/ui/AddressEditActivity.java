/*
 * Lets the user pick a province, then a city, then an area from ReceiveAddressTable, showing one
 * list at a time. Each list sits in its own container layout. Choosing an item hides the current
 * container, loads the children of the chosen id into the next list and shows that list. The back
 * key walks these steps in reverse. Picking an area returns the three chosen names to the caller
 * with result code 110.
 */
package com.fenlezo.android.tuan800.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.base.BaseContainerActivity;
import com.fenlezo.android.tuan800.beans.ReceiveAddress;
import com.fenlezo.android.tuan800.tables.ReceiveAddressTable;
import com.fenlezo.android.tuan800.ui.adapters.AddressListAdapter;

import java.util.List;

public class AddressEditActivity extends BaseContainerActivity implements AdapterView.OnItemClickListener {

    private ListView mProvinceLv;
    private ListView mCityLv;
    private ListView mAreaLv;

    private AddressListAdapter mProvinceListAdapter;
    private List<ReceiveAddress> mProvinceList;

    private AddressListAdapter mCityListAdapter;
    private List<ReceiveAddress> mCityList;

    private AddressListAdapter mAreaListAdapter;
    private List<ReceiveAddress> mAreaList;

    /**
     * Names of the chosen entries, filled in order as the user moves down a level. All three are
     * read together only when an area is picked.
     */
    private String mProvinceString;
    private String mCityString;
    private String mAreaString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);   
        setContentView(R.layout.layer_address_edit);
        
        mProvinceLv=(ListView)findViewById(R.id.lv_province);
        mCityLv=(ListView)findViewById(R.id.lv_city);
        mAreaLv=(ListView)findViewById(R.id.lv_area);
        
        initAdapters();
        registerListener();
    }

    private void registerListener() {
        mProvinceLv.setOnItemClickListener(this);
        mCityLv.setOnItemClickListener(this);
        mAreaLv.setOnItemClickListener(this);
    }

    private void initAdapters () {
        // The table is initialised before any query. Only the province list is filled at start;
        // the city and area lists get their adapters on first selection.
        ReceiveAddressTable.getInstance().init();
        mProvinceLv.setVisibility(View.VISIBLE);
        mProvinceList = ReceiveAddressTable.getInstance().getAllProvinces();
        mProvinceListAdapter = new AddressListAdapter(this);
        mProvinceListAdapter.setList(mProvinceList);
        mProvinceLv.setAdapter(mProvinceListAdapter);
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String postalId="";
        // The branch depends on which ListView was tapped. position indexes the list field given
        // to that view's adapter, so each list field must stay in step with its adapter.
        if(parent == mProvinceLv){
            postalId = mProvinceList.get(position).id;
            findViewById(R.id.llayout_province).setVisibility(View.GONE);
            findViewById(R.id.llayout_city).setVisibility(View.VISIBLE);
            mProvinceString=mProvinceList.get(position).name;
            // Children are looked up by the chosen entry's id. Going back and picking another
            // province replaces the city list and its adapter, and the earlier names are
            // overwritten.
            mCityList = ReceiveAddressTable.getInstance().getReceiveAddressByParentId(postalId);
            mCityListAdapter = new AddressListAdapter(this);
            mCityListAdapter.setList(mCityList);
            mCityLv.setAdapter(mCityListAdapter);
        } else if (parent == mCityLv){
            postalId = mCityList.get(position).id;
            findViewById(R.id.llayout_city).setVisibility(View.GONE);
            findViewById(R.id.llayout_area).setVisibility(View.VISIBLE);
            mCityString=mCityList.get(position).name;
            mAreaList = ReceiveAddressTable.getInstance().getReceiveAddressByParentId(postalId);
            mAreaListAdapter = new AddressListAdapter(this);
            mAreaListAdapter.setList(mAreaList);
            mAreaLv.setAdapter(mAreaListAdapter);
        } else if (parent == mAreaLv){
            mAreaString=mAreaList.get(position).name;
            Intent intent = new Intent();
            intent.putExtra("province", mProvinceString);
            intent.putExtra("city", mCityString);
            intent.putExtra("area", mAreaString);
            // The caller receives result code 110, with extras holding the province, city and area
            // names.
            setResult(110,intent);
            finish();
        }
        
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        
        boolean result=true;
        // Only the first back press (repeat count 0) steps back one level; held-key repeats and
        // other keys get the default handling. Example: with the area container showing, back
        // shows the city container again. With the province container showing, the default
        // handling runs.
        if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){
            if(findViewById(R.id.llayout_area).getVisibility()==View.VISIBLE){
                findViewById(R.id.llayout_area).setVisibility(View.GONE);
                findViewById(R.id.llayout_city).setVisibility(View.VISIBLE);
            }else if(findViewById(R.id.llayout_city).getVisibility()==View.VISIBLE){
                findViewById(R.id.llayout_city).setVisibility(View.GONE);
                findViewById(R.id.llayout_province).setVisibility(View.VISIBLE);
            }else{
                result = super.onKeyDown(keyCode, event);
            }
        }else{
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

}
