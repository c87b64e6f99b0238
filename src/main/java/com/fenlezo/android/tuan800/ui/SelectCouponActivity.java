/*
 * Lets the user pick a coupon for an order, either from a list fetched from the server or by
 * typing a code, and hands the chosen coupon back to the caller. invoke starts this activity for a
 * result, passing the deal and the total price. onCreate reads both and builds a two-page
 * ViewPager: page 0 is the coupon list and page 1 is code entry. The bottom buttons and a
 * page-change listener keep the selected button in step with the current page. Either page, on an
 * accepted coupon, sets RESULT_OK with a "coupon" extra and finishes the activity. Both fragments
 * build the same base request parameters from the logged-in user, the device and the deal.
 */
package com.fenlezo.android.tuan800.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.framework.base.DeviceInfo;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.base.BaseContainerActivity;
import com.fenlezo.android.tuan800.base.LoadingDialog;
import com.fenlezo.android.tuan800.beans.Coupon;
import com.fenlezo.android.tuan800.beans.Deal;
import com.fenlezo.android.tuan800.beans.UserCouponNote;
import com.fenlezo.android.tuan800.config.AppConfig;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.parser.CouponParser;
import com.fenlezo.android.tuan800.ui.adapters.ArrayListAdapter;
import com.fenlezo.android.tuan800.ui.extendsview.BaseBottomView;
import com.fenlezo.android.tuan800.ui.extendsview.CouponDetailDialog;
import com.fenlezo.android.tuan800.ui.extendsview.RefreshDataView;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.utils.DateUtils;
import com.fenlezo.android.tuan800.utils.StringUtils;
import com.fenlezo.android.tuan800.widget.ScrollOverListView;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 选择优惠券
 */
public class SelectCouponActivity extends BaseContainerActivity {

    /**
     * Holds two pages: index 0 is the coupon list and index 1 is the code-entry form. The button
     * listeners, the page listener and the adapter all rely on these indices.
     */
    private ViewPager mViewPager;
    private BaseBottomView mBottomView;
    /**
     * Order total read from the "total_price" extra, defaulting to 0 when absent. It is forwarded
     * to the list fragment and sent as total_price in the list request.
     */
    private int mTotalPrice;
    private Deal mDeal;

    /**
     * Starts this screen under request code AppConfig.ORDER_TO_COUPON. The caller receives
     * RESULT_OK with a "coupon" extra once a coupon is accepted. The extra keys "deal" and
     * "total_price" must match what onCreate reads.
     */
    public static void invoke(Activity fromActivity, Deal deal, int totalPrice) {
        Intent intent = new Intent(fromActivity, SelectCouponActivity.class);
        intent.putExtra("deal", deal);
        intent.putExtra("total_price", totalPrice);
        fromActivity.startActivityForResult(intent, AppConfig.ORDER_TO_COUPON);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_select_coupon);
        // mDeal stays null if the extra is missing. Both fragments later dereference it when
        // building request parameters.
        if (getIntent() != null) {
            mTotalPrice = getIntent().getIntExtra("total_price", 0);
            mDeal = (Deal) getIntent().getSerializableExtra("deal");
        }
        mBottomView = (BaseBottomView) findViewById(R.id.v_coupon_bottom);
        mBottomView.setPagerIndicatorVisible(0);
        mBottomView.getFirstBtn().setText("选择优惠券");
        mBottomView.getSecondBtn().setText("输入优惠码");
        // Page 0 is shown first, so the first (list) button starts out selected.
        setBtnStatus(true);
        mViewPager = (ViewPager) findViewById(R.id.vp_select_coupon);
        // The adapter reads mTotalPrice and mDeal when it creates each fragment, so it is set only
        // after those fields are filled.
        mViewPager.setAdapter(new CouponPagerAdapter(getSupportFragmentManager()));
        setListener();
    }

    private void setListener() {
        mBottomView.setFirstBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches only when the other page is showing, so tapping the button that is
                // already selected does nothing.
                if (mViewPager.getCurrentItem() == 1) {
                    setBtnStatus(true);
                    mViewPager.setCurrentItem(0);
                }
            }
        });
        mBottomView.setSecondBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mViewPager.getCurrentItem() == 0) {
                    setBtnStatus(false);
                    mViewPager.setCurrentItem(1);
                }
            }
        });
        // Keeps the button selection correct when the user swipes instead of tapping. A button tap
        // also changes the page, so setBtnStatus can run twice with the same value, which is
        // harmless.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setBtnStatus(position == 0);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Selects exactly one of the two buttons: true selects the first (list) button and deselects
     * the second; false does the reverse.
     */
    private void setBtnStatus(boolean leftTrue) {
        mBottomView.getFirstBtn().setSelected(leftTrue);
        mBottomView.getSecondBtn().setSelected(!leftTrue);
    }

    /**
     * FragmentPagerAdapter calls getItem only when its fragment manager has no fragment for that
     * position. Values reach the fragments through argument Bundles, so they are still there when
     * a fragment is re-created.
     */
    private class CouponPagerAdapter extends FragmentPagerAdapter {

        public CouponPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            if (position == 0) {
                fragment = SelectCouponFragment.getInstance(mTotalPrice, mDeal);
            } else {
                fragment = InputCouponFragment.getInstance(mDeal);
            }
            return fragment;
        }
    }

    /**
     * Shows the user's coupons. The lifecycle order matters: onAttach stores the activity and
     * reads the arguments, onCreate builds the adapter and detail dialog from that activity, and
     * onCreateView wires up the views and starts the first CouponsTask.
     */
    public static class SelectCouponFragment extends Fragment {
        private RefreshDataView mRefreshView;
        private ScrollOverListView mListView;
        private CouponsAdapter mAdapter;
        private int mTotalPrice;
        private Activity mActivity;
        private Deal mDeal;
        private CouponDetailDialog mDialog;

        /**
         * Packs the price and the deal under "price" and "deal", the same keys onAttach reads
         * back.
         */
        public static Fragment getInstance(int totalPrice, Deal deal) {
            Fragment fragment = new SelectCouponFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("price", totalPrice);
            bundle.putSerializable("deal", deal);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            mActivity = activity;
            if (getArguments() != null) {
                Bundle bundle = getArguments();
                mTotalPrice = bundle.getInt("price", 0);
                mDeal = (Deal) bundle.getSerializable("deal");
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Depends on mActivity, which onAttach sets; onAttach runs before onCreate.
            mAdapter = new CouponsAdapter(mActivity);
            mDialog = new CouponDetailDialog(mActivity);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            View view = inflater.inflate(R.layout.include_without_login_order, null);

            mRefreshView = (RefreshDataView) view.findViewById(R.id.v_refresh_data);
            mListView = (ScrollOverListView) view.findViewById(R.id.lv_my_order);
            mListView.setAdapter(mAdapter);
            mAdapter.setListView(mListView);
            setListener();
            // Starts a load each time the view is created, including when the pager rebuilds this
            // page's view.
            new CouponsTask().execute();

            return view;
        }

        private void setListener() {
            mRefreshView.setPicClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Retries the load only when getCurrentStatus() returns true; otherwise the
                    // tap on the picture is ignored.
                    if (mRefreshView.getCurrentStatus()) {
                        new CouponsTask().execute();
                    }
                }
            });
            mRefreshView.setBtnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CouponsStrategyActivity.invoke(mActivity);
                }
            });
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // List positions include header rows, so the header count is subtracted;
                        // for example, with one header, position 1 maps to coupon 0. A tap on a
                        // header gives an out-of-range index, and that exception, like any other
                        // here, is caught and logged below.
                        Coupon coupon = mAdapter.getList().get(position - mListView.getHeaderViewsCount());
                        // Only status 0 counts as usable. A usable coupon is returned to the
                        // caller and the activity closes; any other status shows a toast pointing
                        // the user to the "!" detail icon.
                        if (coupon.status == 0) {
                            Intent intent = new Intent();
                            intent.putExtra("coupon", coupon);
                            mActivity.setResult(Activity.RESULT_OK, intent);
                            mActivity.finish();
                        } else {
                            CommonUtils.showToastMessage(mActivity, "不可用，点\"!\"查看详情");
                        }
                    } catch (Exception e) {
                        LogUtil.e(e);
                    }
                }
            });
        }

        /**
         * Builds the parameters shared with the code check. The product id is the daigou productId
         * when the deal has one, and otherwise the deal's own id. This needs a logged-in user and
         * a non-null mDeal.
         */
        public HashMap<String, String> getGeneralParams() {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("user_id", Session2.getLoginUser().getId());
            params.put("device_id", DeviceInfo.getDeviceId());
            params.put("mac", DeviceInfo.getMacAddress());
            params.put("mobile", Session2.getLoginUser().getPhoneNumber());
            params.put("product_id", (mDeal.mDaigou == null ? mDeal.mId : mDeal.mDaigou.productId) + "");
            params.put("select_type", "" + mDeal.mSelectedType);
            params.put("has_zhi", "1");
            return params;
        }

        /**
         * Fetches the coupon list. onPreExecute shows the loading state, doInBackground returns
         * the raw response or null, and onPostExecute chooses one of three view states.
         */
        private class CouponsTask extends AsyncTask<Void, Void, String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mRefreshView.setStatus(RefreshDataView.CurStatus.LOAD_DATA_STATUS);
            }

            @Override
            protected String doInBackground(Void... voids) {
                HashMap<String, String> params = getGeneralParams();
                // Adds the order total and list options on top of the shared parameters.
                params.put("total_price", "" + mTotalPrice);
                params.put("client_sign", "1");
                params.put("page_no", "-1");
                String url = NetworkConfig.getUrl(NetworkConfig.getNetConfig().COUPON_LIST_URL, params);
                String response = null;
                // A network exception is printed and leaves response null. onPostExecute treats
                // null the same as an empty reply.
                try {
                    response = ServiceManager.getNetworkService().getSync(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return response;
            }

            @Override
            protected void onPostExecute(String json) {
                // No response shows the network-error state with a retry tip. A response that
                // parses to an empty list shows the empty-data state. Otherwise the status views
                // are hidden and the list is filled.
                if (StringUtils.isEmpty(json)) {
                    mRefreshView.setStatus(RefreshDataView.CurStatus.NO_NET_STATUS);
                    mRefreshView.setTipContent("优惠券获取失败,请稍后重试");
                } else {
                    List<Coupon> couponList = CouponParser.parseCoupons(json);
                    if (CommonUtils.isEmpty(couponList)) {
                        mRefreshView.setStatus(RefreshDataView.CurStatus.INTEGRAL_DATA_NULL);
                        mRefreshView.setTipContent("没有优惠券怎么闯团购界！");
                    } else {
                        mRefreshView.setStatus(RefreshDataView.CurStatus.HIDE_ALL_STATUS);
                        mAdapter.setList(couponList);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        }

        /**
         * Shows a coupon's details in the dialog created in onCreate. It does nothing when the
         * host activity is null or already finishing.
         */
        private void alertDialog(Coupon coupon) {
            if (mActivity == null || mActivity.isFinishing()) {
                return;
            }

            mDialog.setCouponNote(getCouponNote(coupon));
            mDialog.show();
        }

        /**
         * Copies only the description, the code and the send-channel text into a new note for the
         * dialog.
         */
        private UserCouponNote getCouponNote(Coupon coupon) {
            UserCouponNote couponNote = new UserCouponNote();
            couponNote.scopeDesc = coupon.couponDesc;
            couponNote.voucherCode = coupon.couponCode;
            couponNote.sendChannelDesc = coupon.sendChannelDesc;
            return couponNote;
        }

        /**
         * Renders each coupon row using a view holder. The Impact font is loaded once per adapter
         * and applied to every row's price text.
         */
        class CouponsAdapter extends ArrayListAdapter<Coupon> {
            public Typeface mTextFace;

            public CouponsAdapter(Context context) {
                super(context);
                mTextFace = Typeface.createFromAsset(context.getAssets(), "fonts/impact.ttf");
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder;
                // Rows are recycled. A row is inflated and its views cached in a ViewHolder tag
                // only when convertView is null; otherwise the cached holder is reused.
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = mInflater.inflate(R.layout.list_item_user_coupon_new, null);
                    holder.mStatusView = (ImageView) convertView.findViewById(R.id.img_status);
                    holder.mCouponTypeView = (ImageView) convertView.findViewById(R.id.tv_zhi_jian);
                    holder.mCouponPriceView = (TextView) convertView.findViewById(R.id.tv_value);
                    holder.mCouponUnit = (ImageView) convertView.findViewById(R.id.tv_yuan);
                    holder.mLimitDes = (TextView) convertView.findViewById(R.id.tv_coupon_limitDes);
                    holder.mValidDate = (TextView) convertView.findViewById(R.id.tv_expire_time);
                    holder.mAttentionView = (ImageView) convertView.findViewById(R.id.img_detail);
                    holder.mCouponPriceView.setTypeface(mTextFace);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                final Coupon coupon = mList.get(position);
                // Because rows are recycled, setAvailable must reset every view it touches, not
                // only the ones that differ from the defaults.
                setAvailable(holder, coupon);
                // A new listener is attached on every bind, so the detail icon always refers to
                // the coupon at the current position and not to a row's earlier coupon.
                holder.mAttentionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog(coupon);
                    }
                });
                return convertView;
            }

            /**
             * Starts from the default orange price, dark text and default icons, then overrides
             * them by status and type. A usable coupon (status 0) may get the expiring badge and,
             * for type 1, red colors and type icons. Any other status turns everything gray and
             * shows the disabled badge.
             */
            private void setAvailable(ViewHolder holder, Coupon coupon) {
                // Hidden by default so that a recycled row from a type-1 coupon does not keep
                // showing the type icon.
                holder.mCouponTypeView.setVisibility(View.GONE);
                int priceColor = Color.parseColor("#FB6000");
                int timeColor = Color.parseColor("#3F3F3F");
                int couponUnitRes = R.drawable.app_yuan_coupon;
                int attentionRes = R.drawable.app_detail_coupon_ic;
                if (coupon.status == 0) {
                    // Clears any badge left over from a recycled row before the expiring badge is
                    // set, if needed.
                    holder.mStatusView.setImageResource(0);

                    if (coupon.soonExpire) {
                        holder.mStatusView.setImageResource(R.drawable.app_expireing_ic);
                    }

                    if (coupon.type == 1) {
                        holder.mCouponTypeView.setImageResource(R.drawable.app_jianzhi);
                        holder.mCouponTypeView.setVisibility(View.VISIBLE);
                        priceColor = Color.parseColor("#FE365B");
                        couponUnitRes = R.drawable.app_yuan_zhijian;
                        attentionRes = R.drawable.app_detail_zhi_ic;
                    }
                } else {
                    // A disabled type-1 coupon still shows its type icon, but in gray.
                    if (coupon.type == 1) {
                        holder.mCouponTypeView.setImageResource(R.drawable.app_jianzhi_gray);
                        holder.mCouponTypeView.setVisibility(View.VISIBLE);

                    }
                    priceColor = Color.parseColor("#A3AAB2");
                    timeColor = Color.parseColor("#A3AAB2");
                    couponUnitRes = R.drawable.app_yuan_gray;
                    attentionRes = R.drawable.app_detail_gray_ic;
                    holder.mStatusView.setImageResource(R.drawable.app_coupon_disable);
                }

                holder.mCouponPriceView.setTextColor(priceColor);
                holder.mCouponUnit.setImageResource(couponUnitRes);
                holder.mValidDate.setTextColor(timeColor);
                holder.mLimitDes.setTextColor(timeColor);
                holder.mAttentionView.setImageResource(attentionRes);

                // 设置优惠券面额
                holder.mCouponPriceView.setText(CommonUtils.filterStr(CommonUtils.divided100(coupon.couponPrice) + "", ".0"));
                holder.mLimitDes.setText(coupon.limitDesc);
                //设置有效期
                Date startDate = DateUtils.parseDate(coupon.startTime, "yyyy-MM-dd");
                Date endDate = DateUtils.parseDate(coupon.expireTime, "yyyy-MM-dd");
                String validDate = DateUtils.formatDate(startDate, "yyyy年MM月dd日") + "-" + DateUtils.formatDate(endDate, "yyyy年MM月dd日");

                holder.mValidDate.setText(validDate);
            }

            private class ViewHolder {
                public TextView mCouponPriceView;
                public ImageView mAttentionView;
                public ImageView mStatusView;
                public ImageView mCouponTypeView;
                public ImageView mCouponUnit;
                public TextView mLimitDes;
                public TextView mValidDate;
            }
        }
    }

    /**
     * Lets the user type a coupon code. The use button checks that the input is not empty, hides
     * the keyboard and runs CheckCouponTask, whose result either returns the coupon to the caller
     * or shows a message. The tip link opens CouponsStrategyActivity.
     */
    public static class InputCouponFragment extends Fragment {
        private EditText mCouponCode;
        private TextView mUseCoupon;
        private TextView mGetCouponTip;
        private InputMethodManager imm;
        private Activity mActivity;
        private Deal mDeal;

        /**
         * Only the deal is passed; the check request carries no total price.
         */
        public static Fragment getInstance(Deal deal) {
            Fragment fragment = new InputCouponFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("deal", deal);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            mActivity = activity;
            if (getArguments() != null) {
                mDeal = (Deal) getArguments().getSerializable("deal");
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Needs mActivity, which onAttach sets before onCreate runs.
            imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.include_input_coupon, null);
            mCouponCode = (EditText) view.findViewById(R.id.et_coupon_code);
            mUseCoupon = (TextView) view.findViewById(R.id.tv_use_coupon_btn);
            mGetCouponTip = (TextView) view.findViewById(R.id.tv_get_coupon_tip);
            setListener();
            return view;
        }

        private void setListener() {
            mUseCoupon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doCheckCode();
                }
            });
            mGetCouponTip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CouponsStrategyActivity.invoke(mActivity);
                }
            });
        }

        private void doCheckCode() {
            String code = mCouponCode.getText().toString();
            // Empty input shows the prompt toast and sends no request.
            if (StringUtil.isEmpty(mCouponCode.getText().toString())) {
                CommonUtils.showToastMessage(mActivity, getString(R.string.app_coupon_message));
            } else {
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard before the task starts so it does not cover the loading
                // dialog.
                imm.hideSoftInputFromWindow(mCouponCode.getWindowToken(), 0);
                new CheckCouponTask(mActivity, code).execute();
            }

        }

        /**
         * Duplicates the list fragment's parameter builder. The two must be kept in step if the
         * shared request parameters change, and both need a logged-in user and a non-null mDeal.
         */
        public HashMap<String, String> getGeneralParams() {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("user_id", Session2.getLoginUser().getId());
            params.put("device_id", DeviceInfo.getDeviceId());
            params.put("mac", DeviceInfo.getMacAddress());
            params.put("mobile", Session2.getLoginUser().getPhoneNumber());
            params.put("product_id", (mDeal.mDaigou == null ? mDeal.mId : mDeal.mDaigou.productId) + "");
            params.put("select_type", "" + mDeal.mSelectedType);
            params.put("has_zhi", "1");
            return params;
        }

        /**
         * The base class is given a progress message and an error message. doInBackground performs
         * the request, and doStuffWithResult handles the raw reply.
         */
        private class CheckCouponTask extends LoadingDialog<Void, String> {

            private String mCode;
            private Context mContext;

            public CheckCouponTask(Context context, String code) {
                super(context, R.string.app_coupon_check, R.string.app_coupon_error);
                mContext = context;
                mCode = code;
            }

            @Override
            public String doInBackground(Void... voids) {
                HashMap<String, String> params = getGeneralParams();
                // qcode carries the typed code on top of the shared parameters.
                params.put("qcode", mCode);
                String url = NetworkConfig.getUrl(NetworkConfig.getNetConfig().COUPON_CHECK_URL, params);
                String response = null;
                try {
                    // A network failure is printed and returns null. That null is then passed on
                    // to parseCoupon.
                    response = ServiceManager.getNetworkService().getSync(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return response;
            }

            @Override
            public void doStuffWithResult(String json) {
                // If no coupon is parsed, the generic prompt toast appears. Status 0 returns the
                // coupon to the caller, just as a list selection does. Any other status shows the
                // server-supplied msg.
                Coupon coupon = CouponParser.parseCoupon(json);
                if (coupon == null) {
                    CommonUtils.showToastMessage(mContext, InputCouponFragment.this.getString(R.string.app_coupon_message));
                } else if (coupon.status == 0) {
                    Intent intent = new Intent();
                    intent.putExtra("coupon", coupon);
                    mActivity.setResult(Activity.RESULT_OK, intent);
                    mActivity.finish();
                } else {
                    CommonUtils.showToastMessage(mContext, coupon.msg);
                }
            }
        }
    }
}
