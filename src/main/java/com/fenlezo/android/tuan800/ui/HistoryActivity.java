/*
 * Lists the deals stored in HistoryTable, opens a deal's detail screen on tap, and offers a
 * clear-all action behind a confirmation dialog. An empty history, whether found at load time or
 * left after clearing, switches the refresh view to its empty state and hides the bottom bar.
 */
package com.fenlezo.android.tuan800.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.base.BaseContainerActivity;
import com.fenlezo.android.tuan800.beans.Deal;
import com.fenlezo.android.tuan800.config.AppConfig;
import com.fenlezo.android.tuan800.tables.HistoryTable;
import com.fenlezo.android.tuan800.ui.adapters.DealListAdapter;
import com.fenlezo.android.tuan800.ui.extendsview.RefreshDataView;
import com.fenlezo.android.tuan800.utils.MAlertDialog;

import java.util.ArrayList;

public class HistoryActivity extends BaseContainerActivity implements AdapterView.OnItemClickListener, View.OnClickListener {


    private ListView mListView;
    /**
     * Replaced by loadData with the table's contents. List positions, minus any header views,
     * index into it when an item is tapped.
     */
    private ArrayList<Deal> mDealList = new ArrayList<Deal>();
    private TextView mBottomBtn;
    private DealListAdapter mAdapter;
    private LinearLayout mRemoveLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_history);
        init();
        loadData();
    }

    public void init() {

        mBottomBtn = (TextView) findViewById(R.id.tv_bottom_right_btn);
        mListView = (ListView) findViewById(R.id.list_history);
        // Must be assigned before loadData, which sets its status right away.
        mRefreshDataView = (RefreshDataView) findViewById(R.id.v_refresh_data);
        mRemoveLayout = (LinearLayout) findViewById(R.id.rlayout_bottom);
        mAdapter = new DealListAdapter(this);
        mAdapter.setListView(mListView);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mBottomBtn.setOnClickListener(this);
    }

    /**
     * Clears any earlier status, then reads every history entry. An empty result shows the empty
     * tip and hides the remove bar; otherwise the list is handed to the adapter.
     */
    private void loadData() {
        mRefreshDataView.setStatus(RefreshDataView.CurStatus.HIDE_ALL_STATUS);
        mDealList = HistoryTable.getInstance().getAllHistory();
        if (mDealList.size() == 0) {
            setEmptyInfo();
            mRemoveLayout.setVisibility(View.GONE);
        } else {
            mRemoveLayout.setVisibility(View.VISIBLE);
            mAdapter.setList(mDealList);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            Intent intent = new Intent(this, DealDetailActivity.class);
            // Header views shift list positions, so their count is subtracted. A bad index throws,
            // the exception is printed, and no detail screen opens.
            intent.putExtra("deal", mDealList.get(position - mListView.getHeaderViewsCount()));
            intent.putExtra("deal_src", AppConfig.DealSrc.SRC_DEFAULT);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_bottom_right_btn:
                // Only the positive button gets a listener; the negative one just closes the
                // dialog.
                MAlertDialog.showDialogWithMidTip(this, null, "确定清空浏览历史吗？", true, getString(R.string.app_dlg_positive), getString(R.string.app_dlg_negative), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The in-memory list is cleared as well as the table, then the empty state
                        // replaces the list.
                        mDealList.clear();
                        HistoryTable.getInstance().removeAll();
                        setEmptyInfo();
                        mAdapter.notifyDataSetChanged();
                        mRemoveLayout.setVisibility(View.GONE);
                    }
                }, null);
                break;
        }
    }

    /**
     * Hides the clear button and shows the empty-list status with the history tip text.
     */
    private void setEmptyInfo() {
        mBottomBtn.setVisibility(View.GONE);
        mRefreshDataView.setStatus(RefreshDataView.CurStatus.LIST_DATA_NULL);
        mRefreshDataView.setTipContent(getString(R.string.history_data_null_big));
    }
}
