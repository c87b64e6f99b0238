/*
 * Drawer panel that narrows a category listing with filter options loaded per tag, three switches
 * and a min/max price pair, plus a submit button. Every edit first goes into a staged mTemp*
 * field. On submit, onFilterBack copies staged values into the committed fields and calls the
 * OnFilterListener only when at least one of them differs, then closes the drawer.
 * setFilterOptions must be called to fill the option row. Calling it again with the same tag
 * restores the last committed highlight and drops an unsubmitted option choice.
 */
package com.fenlezo.android.tuan800.ui.extendsview;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.tuan800.beans.FilterOption;
import com.fenlezo.android.tuan800.tables.FilterOptionTable;
import com.fenlezo.android.tuan800.widget.SwitchButton;

import java.util.List;

public class CategoryFilterView extends LinearLayout implements View.OnClickListener,
    CompoundButton.OnCheckedChangeListener {
  /**
   * Tag whose options are shown. It starts at 0, so setFilterOptions(0) on a fresh view counts as
   * unchanged and loads no list.
   */
  private int mTagId;
  private FilterDrawerView mDrawerView;
  private long mMinPrice;
  private long mMaxPrice;
  /**
   * mTempChecked and mChecked track the highlighted option view while editing; mLastChecked is the
   * one highlighted at the last submit, which setLastMemory restores.
   */
  private TextView mTempChecked;
  private TextView mChecked;
  private TextView mLastChecked;
  private FilterOptionsView mOptionsView;
  private OnFilterListener mFilterListener;
  private SwitchButton mOnlyBuyView;
  private SwitchButton mOnlyPreengageView;
  private TextView mFilterSubmit;
  private TextView mFilterOptionLabel;
  /**
   * "-1" means no option has been chosen since the panel was built or its tag last changed.
   * onFilterBack turns it into "" before reporting it.
   */
  private String mFilterId = "-1";
  /**
   * Option id picked but not yet submitted, held as the decimal string of FilterOption.id.
   */
  private String mTempFilterId = "-1";
  private boolean mOnlyBuy;
  private boolean mOnlyPreengage;
  private boolean mTempOnlyBuy = false;
  private boolean mTempOnlyPreengage = false;
  private View mFilterOptionLine;
  /**
   * Width passed to FilterOptionsView.setList for laying out the option views.
   */
  private int mWidth;
  public EditText mMinEdit;
  private EditText mMaxEdit;
  /**
   * Prices parsed by getPrices, in the units typed; onFilterBack scales the committed ones by 100.
   */
  private long mTempMinPrice;
  private long mTempMaxPrice;
  private Context mContext;
  private SwitchButton mOnlyCouponView;
  private boolean mOnlyCoupon;
  private boolean mTempOnlyCoupon = false;
  private int mTempTagId;

  public CategoryFilterView(Context context, FilterDrawerView drawerView, int width) {
    super(context);
    mWidth = width;
    mContext = context;
    mDrawerView = drawerView;
    initView();
    registerListener();
  }

  private void initView() {
    LayoutInflater.from(mContext).inflate(R.layout.include_filter_category_view, this);
    mOptionsView = (FilterOptionsView) findViewById(R.id.filter_options);
    mOnlyBuyView = (SwitchButton) findViewById(R.id.btn_only_buy);
    mOnlyPreengageView = (SwitchButton) findViewById(R.id.btn_only_preengage);
    mOnlyCouponView = (SwitchButton) findViewById(R.id.btn_coupon_support);
    mFilterSubmit = (TextView) findViewById(R.id.btn_filter_submit);
    mFilterOptionLabel = (TextView) findViewById(R.id.filter_option_label);
    mFilterOptionLine = findViewById(R.id.filter_option_line);
    mMinEdit = (EditText) findViewById(R.id.edit_min_price);
    mMaxEdit = (EditText) findViewById(R.id.edit_max_price);
  }

  public void setFilterOptions(int tagId) {
    mTempTagId = tagId;
    setFilterOptionView();
  }

  /**
   * On a new tag this reloads the options and clears both filter ids to "-1". Options appear only
   * when the list has two or more entries, and the label is taken from the second entry, not the
   * first.
   */
  private void setFilterOptionView() {
    if (mTagId != mTempTagId) {
      List<FilterOption> list = FilterOptionTable.getInstance().getFilterOptionsList(mTempTagId);
      mTagId = mTempTagId;
      mFilterId = "-1";
      mTempFilterId = "-1";
      if (list != null && list.size() > 1) {
        mOptionsView.setVisibility(View.VISIBLE);
        mFilterOptionLine.setVisibility(View.VISIBLE);
        mOptionsView.setList(list, mWidth);
        String label = list.get(1).label_name;
        if (!TextUtils.isEmpty(label)) {
          mFilterOptionLabel.setText(label);
          mFilterOptionLabel.setVisibility(View.VISIBLE);
        } else {
          mFilterOptionLabel.setVisibility(View.GONE);
        }
        // The first option view starts as the staged, current and committed highlight, so a submit
        // without any tap leaves mChecked unchanged.
        TextView tv = mOptionsView.mViewList.get(0);
        mTempChecked = tv;
        mChecked = tv;
        mLastChecked = tv;
        mOptionsView.setTextBg(mChecked, true);
      } else {
        mFilterOptionLabel.setVisibility(View.GONE);
        mOptionsView.setVisibility(View.GONE);
        mFilterOptionLine.setVisibility(View.GONE);
      }
      // The listener is set even when the options are hidden. A tap on the view already staged
      // does nothing; any other tap stages its option id and moves the highlight to it.
      mOptionsView.setOnEachItemClickListener(new OnClickListener() {

        @Override
        public void onClick(View view) {
          if (view != mTempChecked) {
            FilterOption option = (FilterOption) view.getTag();
            mTempFilterId = option.id + "";
            mOptionsView.setTextBg((TextView) view, true);
            if (mChecked != null) {
              mOptionsView.setTextBg(mChecked, false);
            }
            mChecked = mTempChecked = (TextView) view;

          }
        }
      });
    } else {
      // Same tag: the panel reopens on the committed choice instead of the unsubmitted one.
      setLastMemory();
    }
  }

  /**
   * Moves the highlight back to mLastChecked and resets the staged id to the committed one; the
   * null checks cover a view whose options were never loaded.
   */
  private void setLastMemory() {
    if (mChecked != null) {
      mOptionsView.setTextBg(mChecked, false);
    }
    if (mLastChecked != null) {
      mOptionsView.setTextBg(mLastChecked, true);
    }
    mChecked = mTempChecked = mLastChecked;
    mTempFilterId = mFilterId;
  }

  private void registerListener() {
    mOnlyBuyView.setOnCheckedChangeListener(this);
    mOnlyCouponView.setOnCheckedChangeListener(this);
    mOnlyPreengageView.setOnCheckedChangeListener(this);
    mFilterSubmit.setOnClickListener(this);
  }

  /**
   * Switch changes only update the staged flags; nothing is reported until submit.
   */
  @Override
  public void onCheckedChanged(CompoundButton view, boolean checkState) {
    switch (view.getId()) {
    case R.id.btn_only_buy:
      mTempOnlyBuy = checkState;
      break;
    case R.id.btn_only_preengage:
      mTempOnlyPreengage = checkState;
      break;
    case R.id.btn_coupon_support:
      mTempOnlyCoupon = checkState;
      break;
    }
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
    case R.id.btn_filter_submit:
      onFilterBack();
      break;
    }

  }

  /**
   * Empty fields count as 0. When min exceeds max, both the fields and the staged values are
   * swapped: for example, min "50" with max empty gives 50 > 0, so the fields become "0" and "50".
   */
  private void getPrices() {
    long minPrice = 0;
    long maxPrice = 0;
    String minStr = mMinEdit.getText().toString();
    String maxStr = mMaxEdit.getText().toString();
    if (!TextUtils.isEmpty(minStr)) {
      minPrice = Long.parseLong(minStr);
    }
    if (!TextUtils.isEmpty(maxStr)) {
      maxPrice = Long.parseLong(maxStr);
    }
    if (minPrice > maxPrice) {
      mMinEdit.setText("" + maxPrice);
      mMaxEdit.setText("" + minPrice);
      mTempMinPrice = maxPrice;
      mTempMaxPrice = minPrice;
    } else {
      mTempMinPrice = minPrice;
      mTempMaxPrice = maxPrice;
    }
    LogUtil.d("-----------" + mTempMinPrice + "----------" + mTempMaxPrice);
  }

  /**
   * Commits and reports only if a listener is set and some staged value differs, so a second
   * submit with no edits sends nothing. The drawer closes in every case.
   */
  private void onFilterBack() {
    getPrices();
    if (mFilterListener != null) {
      if (mTempOnlyBuy != mOnlyBuy || mTempOnlyPreengage != mOnlyPreengage || mTempOnlyCoupon != mOnlyCoupon
          || !mFilterId.equals(mTempFilterId) || mTempMinPrice != mMinPrice || mTempMaxPrice != mMaxPrice) {
        mOnlyBuy = mTempOnlyBuy;
        mOnlyPreengage = mTempOnlyPreengage;
        mOnlyCoupon = mTempOnlyCoupon;
        mLastChecked = mChecked;
        mMaxPrice = mTempMaxPrice;
        mMinPrice = mTempMinPrice;
        // A "-1" (no choice since the tag changed) is reported as "". Setting the staged id to ""
        // as well keeps the next comparison equal.
        if (!mTempFilterId.equals("-1")) {
          mFilterId = mTempFilterId;
        } else {
          mTempFilterId = "";
          mFilterId = "";
        }
        // Prices are sent multiplied by 100; for example, a typed 20 goes out as 2000.
        mFilterListener.onFilter(mOnlyBuy, mOnlyPreengage, mOnlyCoupon, mFilterId,
            mMinPrice * 100L, mMaxPrice * 100L);
      }
    }
    if (mDrawerView != null) {
      mDrawerView.mRightDrawer.closeDrawer();
    }
  }

  public void setOnFilterListener(OnFilterListener ls) {
    mFilterListener = ls;
  }

  /**
   * Receives the committed filter; filterId is "" when no option was chosen.
   */
  public interface OnFilterListener {
    public void onFilter(boolean onlyBuy, boolean onlyPreengage, boolean onlyCoupon, String filterId, long minPrice,
        long maxPrice);

  }
}
