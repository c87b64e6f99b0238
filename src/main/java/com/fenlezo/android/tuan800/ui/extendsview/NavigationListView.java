/*
 * Two-pane list view with item-click listeners for both lists and access to the LinearLayout
 * wrapping the right list, so a caller can act on the whole right pane. The caller supplies both
 * adapters through setAdapters, which throws NullPointerException if either one is null.
 */
package com.fenlezo.android.tuan800.ui.extendsview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.ui.adapters.ArrayListAdapter;

public class NavigationListView extends LinearLayout {
    private ListView mLeftListView;

    private ListView mRightListView;

    private ArrayListAdapter mLeftAdapter;

    private ArrayListAdapter mRightAdapter;
    
    /**
     * Containers wrapping each list; only the right one is exposed, through getRightParentView.
     */
    private LinearLayout mLeftLayout;
    
    private LinearLayout mRightLayout;

    public NavigationListView(Context context) {
        super(context);
        init();
    }

    public NavigationListView(Context context, AttributeSet atts) {
        super(context, atts);
        init();
    }

    /**
     * Inflating with this as root attaches the layout, so the lookups below find the lists and
     * their containers inside it.
     */
    public void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.include_navigation_listview, this);

        mLeftListView = (ListView) findViewById(R.id.lv_left_list_view);
        mRightListView = (ListView) findViewById(R.id.lv_right_list_view);
        
        mLeftLayout = (LinearLayout) findViewById(R.id.llayout_left);
        mRightLayout = (LinearLayout) findViewById(R.id.llayout_right);
    }

    public void setLeftListItemOnClick(AdapterView.OnItemClickListener listener) {
        this.mLeftListView.setOnItemClickListener(listener);
    }

    public void setRightListItemOnClick(AdapterView.OnItemClickListener listener) {
        this.mRightListView.setOnItemClickListener(listener);
    }

    /**
     * The fields are assigned before the null checks. On a null argument they have already changed
     * when the exception is thrown, and neither list gets a new adapter.
     */
    public void setAdapters(ArrayListAdapter adp1, ArrayListAdapter adp2) {
        this.mLeftAdapter = adp1;

        this.mRightAdapter = adp2;

        if (this.mLeftAdapter == null) {
            throw new NullPointerException("LeftAdapter must be not null");
        }
        if (this.mRightAdapter == null) {
            throw new NullPointerException("RightAdapter must be not null");
        }
        this.mLeftListView.setAdapter(this.mLeftAdapter);
        this.mRightListView.setAdapter(this.mRightAdapter);
    }

    public ListView getLeftListView() {
        return this.mLeftListView;
    }

    public ListView getRightListView() {
        return this.mRightListView;
    }

    public Adapter getLeftAdapter() {
        return this.mLeftAdapter;
    }

    public Adapter getRightAdapter() {
        return this.mRightAdapter;
    }

    /**
     * Returns the container that holds the right list, not the list itself.
     */
    public LinearLayout getRightParentView(){
        return mRightLayout;
    }
    
}
