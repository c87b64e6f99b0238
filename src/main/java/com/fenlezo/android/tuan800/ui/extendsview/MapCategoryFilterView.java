/*
 * A drop-down filter panel that keeps two copies of every setting: the m fields hold what was last
 * submitted, and the mTemp fields hold pending edits from the switches, price boxes and option
 * list. setDefaultValue seeds both copies from a FilterBean, and setFilterOptions changes the tag.
 * setFilterOptionView reloads options from FilterOptionTable only when the tag changed; otherwise
 * it rolls the highlight back to the last submitted option. Submit commits and reports pending
 * values only if one differs, then always hides the panel.
 */
package com.fenlezo.android.tuan800.ui.extendsview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.tuan800.beans.FilterBean;
import com.fenlezo.android.tuan800.beans.FilterOption;
import com.fenlezo.android.tuan800.tables.FilterOptionTable;
import com.fenlezo.android.tuan800.widget.SwitchButton;

import java.util.List;

/**  
 * 分类界面下拉筛选显示容器
 */
public class MapCategoryFilterView extends LinearLayout implements View.OnClickListener ,CompoundButton.OnCheckedChangeListener{
    private Context mContext;
    /**
     * mTagId is the tag whose options are loaded and mTempTagId is the requested one;
     * setFilterOptionView loads options only while the two differ.
     */
    private int mTagId;
    private int mTempTagId;
    private SwitchButton mOnlyBuyView;// 限团购
    private SwitchButton mOnlyPreengageView; // 限可预约
    private SwitchButton mOnlyCouponView;//限团购券
	private boolean mOnlyBuy=false;
	private boolean mOnlyPreengage=false;
	private boolean mOnlyCoupon=false;
	private boolean mTempOnlyBuy = false;
    private boolean mTempOnlyPreengage = false;
    private boolean mTempOnlyCoupon = false;
    
    private long mMinPrice;
    private long mMaxPrice;
    private long mTempMinPrice;//临时最小价格
    private long mTempMaxPrice;//临时最大价格
    private EditText mMinEdit;
    private EditText mMaxEdit;
    
    /**
     * The selected option id as text. "-1" means none, and after a submit with no option it
     * becomes the empty string.
     */
    private String mFilterId = "-1";
	private String mTempFilterId = "-1";
    
    private FilterOptionsView mOptionsView; // 下拉选择对象
    private TextView mFilterSubmit; // 确认对象
    private TextView mFilterOptionLabel;
    /**
     * mChecked and mTempChecked track the highlighted option together. mLastChecked is the option
     * at the last submit and is what setLastMemory restores.
     */
    private TextView mChecked ,mLastChecked,mTempChecked;//当前选择对象
    private int mWidth;
	private OnFilterListener mFilterListener;
    private View mFilterOptionLine;
	
    public MapCategoryFilterView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public MapCategoryFilterView(Context context, AttributeSet atts) {
        super(context, atts);
        mContext = context;
        initView();
    }
    
    private void initView(){
    	LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);
    	View view=mLayoutInflater.inflate(R.layout.include_filter_category_view, this);
    	mOptionsView = (FilterOptionsView) view.findViewById(R.id.filter_options);
    	mOnlyBuyView=(SwitchButton)view.findViewById(R.id.btn_only_buy);
    	mOnlyPreengageView = (SwitchButton)view.findViewById(R.id.btn_only_preengage);
    	mOnlyCouponView = (SwitchButton)view.findViewById(R.id.btn_coupon_support);
    	mFilterSubmit =(TextView)view.findViewById(R.id.btn_filter_submit);
    	mFilterOptionLabel=(TextView)view.findViewById(R.id.filter_option_label);
    	mMinEdit=(EditText)view.findViewById(R.id.edit_min_price);
    	mMaxEdit=(EditText)view.findViewById(R.id.edit_max_price);
    	mFilterOptionLine=findViewById(R.id.filter_option_line);
    	view.findViewById(R.id.ray_title).setVisibility(View.GONE);
    	mWidth=getViewWidth();
    	
    	registerListener();
    }
    
    /**
     * 设定默认参数
     */
	public void setDefaultValue(FilterBean filterBean) {
		// Only the requested tag is set here, so setFilterOptionView reloads options when it
		// differs from the loaded tag.
		mTempTagId = filterBean.tagId;

		if (filterBean.tagAttrIds != null) {
			mFilterId = mTempFilterId = filterBean.tagAttrIds;
		}
		// Bean prices are divided by 100 with integer division before display, so 1999 shows as 19
		// and is reported back as 1900.
		mMinPrice=mTempMinPrice=filterBean.minPrice/100;
		mMaxPrice=mTempMaxPrice=filterBean.maxPrice/100;
		// Zero is shown as an empty box, and getPrices reads an empty box back as zero.
		mMinEdit.setText(mMinPrice==0?"":mMinPrice+"");
		mMaxEdit.setText(mMaxPrice==0?"":mMaxPrice+"");
		mOnlyBuy= filterBean.isOnlyBuy;
		mOnlyPreengage=filterBean.isAppointment;
		mOnlyCoupon=filterBean.isOnlyCoupon;
		mOnlyBuyView.setChecked(filterBean.isOnlyBuy);
		mOnlyPreengageView.setChecked(filterBean.isAppointment);
		mOnlyCouponView.setChecked(filterBean.isOnlyCoupon);
		
		setFilterOptionView();
	}
    /**
     * 设定分类筛选属性
     */
	public void setFilterOptions(int tag_id) {
		// Options belong to one tag, so a new tag drops the chosen one.
		if (tag_id != mTagId) {
			mFilterId = mTempFilterId = "-1";
		}
		mTempTagId = tag_id;
		setFilterOptionView();
	}
	/**
	 * 设定选项对象
	 */
	private void setFilterOptionView(){
		if (mTagId != mTempTagId) {
			List<FilterOption> list = FilterOptionTable.getInstance().getFilterOptionsList(mTempTagId);
			mTagId = mTempTagId;
			// Options are shown only when the table returns at least two entries; the label text
			// is taken from the second entry.
			if (list!= null&&list.size()>1) {
				TextView mView=null;
				mOptionsView.setVisibility(VISIBLE);
				mFilterOptionLine.setVisibility(VISIBLE);
				mOptionsView.setList(list, mWidth);
				String lbl_name = list.get(1).label_name;
				if (!TextUtils.isEmpty(lbl_name)) {
					mFilterOptionLabel.setText(lbl_name);
					mFilterOptionLabel.setVisibility(VISIBLE);
				} else {
					mFilterOptionLabel.setVisibility(GONE);
				}
				// Both "-1" and the empty string mean no chosen option and select the first view.
				// Otherwise the view whose option id matches is used, with the last match winning,
				// and mView stays null if none matches.
				if (!TextUtils.isEmpty(mTempFilterId)&&!mTempFilterId.equals("-1")) {
					int temp_filter_id=Integer.parseInt(mTempFilterId);
					for (TextView mV: mOptionsView.mViewList) {
						FilterOption opt = (FilterOption) mV.getTag();
						if (opt.id == temp_filter_id) {
							mView=mV;
						}
					}
				} 
				else {
					mView=mOptionsView.mViewList.get(0);
				}
				// All three pointers start on the same view, so the freshly loaded state counts as
				// already submitted.
				mTempChecked=mView;
				mChecked=mTempChecked;
				mLastChecked=mTempChecked;
				mOptionsView.setTextBg(mChecked, true);
			} else {
				mFilterOptionLabel.setVisibility(GONE);
				mOptionsView.setVisibility(GONE);
				mFilterOptionLine.setVisibility(GONE);
			}
			// The listener is set even when the options are hidden. A tap on the already
			// highlighted view is ignored. Otherwise the tapped view is highlighted, the previous
			// one is cleared, and only the pending id changes until submit.
			mOptionsView.setOnEachItemClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if(view!=mTempChecked){
					    FilterOption opt = (FilterOption) view.getTag();
						mTempFilterId = opt.id + "";
						mOptionsView.setTextBg((TextView)view, true);
						if(mChecked!=null){
							mOptionsView.setTextBg(mChecked, false);
						}
						mTempChecked=(TextView)view;
						mChecked=mTempChecked;
					}
				}
			});
		} else { // 恢复上一次筛选状态
			setLastMemory();
		}
	} 
	/**
	 * 恢复到上次选择筛选项状态
	 */
	private void setLastMemory(){	
		// Called when the tag did not change, so reopening the panel discards option taps made
		// since the last submit; switch and price edits are not rolled back here.
		if(mChecked!=mLastChecked){
			if(mChecked!=null){
				mOptionsView.setTextBg(mChecked, false);
			}
			if(mLastChecked!=null){
				mOptionsView.setTextBg(mLastChecked, true);
			}
		}
		mChecked=mLastChecked;
		mTempChecked=mChecked;
		mTempFilterId= mFilterId;
	}
	/**
	 * 注册组件事件
	 */
	private void registerListener() {
	    mOnlyBuyView.setOnCheckedChangeListener(this);
	    mOnlyCouponView.setOnCheckedChangeListener(this);
	    mOnlyPreengageView.setOnCheckedChangeListener(this);
		mFilterSubmit.setOnClickListener(this);
	}
	/**
	 * 获取标准筛选布局宽度
	 */
	private int getViewWidth(){
		int deviceWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		// Integer arithmetic: a 1080-pixel screen gives 6480 / 7 = 925 pixels.
		return (deviceWidth * 6) / 7;
		
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The width is forced to that fixed value whatever the parent offers; only the height
		// comes from the normal measurement.
		setMeasuredDimension(mWidth,getMeasuredHeight());
	}
    
    //选择按钮状态改变
	@Override
	public void onCheckedChanged(CompoundButton view, boolean ischeck) {
		switch(view.getId()){
		case R.id.btn_only_buy:
			// Switches change only the pending flags; onFilterBack compares them with the
			// submitted ones.
			mTempOnlyBuy=ischeck;
			break;
		case R.id.btn_only_preengage:
			mTempOnlyPreengage=ischeck;
			break;
		case R.id.btn_coupon_support:
			mTempOnlyCoupon =ischeck;
			break;
		}

	}
	//Click事件处理
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.btn_filter_submit:
			onFilterBack();
			break;
		}
		
	}
   //获取价格
	private void getPrices(){
		String min_val = mMinEdit.getText().toString();
		String max_val = mMaxEdit.getText().toString();
		long maxPrice=0;
		long minPrice=0;
		// An empty box counts as 0; text that is not a whole number makes Long.parseLong throw.
		if (!TextUtils.isEmpty(min_val)) {  
			minPrice= Long.parseLong(min_val);
		}
		if (!TextUtils.isEmpty(max_val)) {
			maxPrice= Long.parseLong(max_val);
		}
		// Reversed bounds are swapped in both boxes and in the pending values. An empty max with
		// min 30 reads as 30 > 0 and becomes min 0, max 30.
		if(minPrice>maxPrice){
			mMinEdit.setText(maxPrice + "");
			mMaxEdit.setText(minPrice + "");
			mTempMinPrice=maxPrice;
			mTempMaxPrice=minPrice;
		}else{
			mTempMinPrice=minPrice;
			mTempMaxPrice=maxPrice;
		}
		LogUtil.d("-----------"+mTempMinPrice+"----------"+mTempMaxPrice);
	}
	/**
	 * 更新筛选条件
	 */
	private void onFilterBack() {
		getPrices();
		// Nothing is committed when no listener is set or nothing differs, so pending values stay
		// pending.
		if(mFilterListener!=null){
			if((mTempOnlyBuy!=mOnlyBuy)||(mTempOnlyPreengage!=mOnlyPreengage)||(mTempOnlyCoupon!=mOnlyCoupon)||
					(!mFilterId.equals(mTempFilterId))||(mTempMinPrice!=mMinPrice)||(mTempMaxPrice!=mMaxPrice)){
				
				mOnlyBuy=mTempOnlyBuy;
				mOnlyPreengage = mTempOnlyPreengage;
				mOnlyCoupon=mTempOnlyCoupon;
				// Committing the highlighted view makes it the one setLastMemory restores next
				// time.
				mLastChecked=mChecked;
				mMaxPrice=mTempMaxPrice;
				mMinPrice=mTempMinPrice;
				// Submitting with no option stores the empty string in both copies instead of
				// "-1".
				if(!mTempFilterId.equals("-1")){
					mFilterId=mTempFilterId;
				}else{
					mFilterId=mTempFilterId="";
				}
				// 价格以分为单位回传
			    mFilterListener.onFilter(mOnlyBuy, mOnlyPreengage,mOnlyCoupon, mFilterId, mMinPrice*100, mMaxPrice*100);
			}
		}
		// The panel hides after submit whether or not anything changed.
		this.setVisibility(View.GONE);
	}
	public interface OnFilterListener{
		/**
		 * 筛选返回
		  * @param is_only_buy 是否团购
		  * @param is_only_preengage 是否可预约
		  * @param is_only_coupon 是否团购券
		  * @param filter_id  筛选属性id
		  * @param min_price 最小价格
		  * @param max_price 最大价格
		 */
		public void onFilter(boolean is_only_buy,boolean is_only_preengage,boolean is_only_coupon, String filter_id,long min_price,long max_price);
	}
	public void setOnFilterListener(OnFilterListener listener){
		mFilterListener=listener;
	}
	

	
}
