/*
 * Shows the user's coupons in three swipeable tabs: not used, used and expired. Each tab is a
 * CouponFragment created with its tab index as the "flag" argument. Each fragment fetches the
 * whole coupon list for the logged-in user on an AsyncTask, then filters it in place by status and
 * expire time for its own tab. It then shows the list, an empty tip or a no-network state, and a
 * retry from that view reruns the same fetch.
 */
package com.fenlezo.android.tuan800.ui;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.base.BaseFragmentActivity;
import com.fenlezo.android.tuan800.beans.MyCouponNote;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.parser.MyCouponNoteParser;
import com.fenlezo.android.tuan800.ui.adapters.MyCouponAdapter;
import com.fenlezo.android.tuan800.ui.extendsview.BaseCustomTitleView;
import com.fenlezo.android.tuan800.ui.extendsview.RefreshDataView;
import com.fenlezo.android.tuan800.utils.DateUtils;
import com.fenlezo.android.tuan800.widget.pageindicator.TabPageIndicator;
import com.fenlezo.android.tuan800.widget.pageindicator.TitleProvider;

import java.util.ArrayList;
import java.util.List;

public class MyCouponActivity extends BaseFragmentActivity {
    
    private BaseCustomTitleView mTitleView;
    private TabPageIndicator mIndicator;
    private ViewPager mViewPager;
    private final String[] mTabTitle = new String[]{"未使用", "已使用", "已过期"};
    /**
     * Sized from mTabTitle so that index i pairs tab title i with the fragment whose flag is i;
     * the adapter takes both its count and its titles from these two arrays.
     */
    private CouponFragment[] mFragments = new CouponFragment[mTabTitle.length];
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layer_my_coupon);
        mTitleView = (BaseCustomTitleView) findViewById(R.id.v_my_coupon_title);
        mIndicator = (TabPageIndicator) findViewById(R.id.idc_my_coupon_indicator);
        mViewPager = (ViewPager) findViewById(R.id.vp_coupon_view_pager);
        // The index passed here selects the filter branch in filterData: 0 not used, 1 used, 2
        // expired.
        mFragments[0] = new CouponFragment(0);
        mFragments[1] = new CouponFragment(1);
        mFragments[2] = new CouponFragment(2);
        setTitle();
        mViewPager.setAdapter(new TabPageIndicatorAdapter(getSupportFragmentManager()));
        // The indicator is attached after the adapter is set, because it reads tab titles through
        // the adapter's TitleProvider.
        mIndicator.setViewPager(mViewPager);
        mIndicator.setTextColor(Color.parseColor("#333333"));
        mIndicator.setTextSize(18);
    }

    private void setTitle() {
        mTitleView.setTitle("我的代金券", false);
        mTitleView.setActionUpListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyCouponActivity.this.finish();
            }
        });
    }

    public class TabPageIndicatorAdapter extends FragmentPagerAdapter implements TitleProvider {

        public TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return mFragments[i];
        }

        @Override
        public int getCount() {
            return mFragments.length;
        }

        @Override
        public String getTitle(int i) {
            return mTabTitle[i];
        }
    }

    public static class CouponFragment extends Fragment implements RefreshDataView.ViewOnClickListener {
        private RefreshDataView mLoadingView;
        private ListView mCouponListView;
        private MyCouponAdapter mAdapter;
        private int mFlag;

        /**
         * The framework uses this empty constructor when it recreates the fragment; the flag then
         * comes back from the saved arguments.
         */
        public CouponFragment() {
        }

        public CouponFragment(int flag) {
            Bundle args = new Bundle();
            args.putInt("flag", flag);
            setArguments(args);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Reading the flag from the arguments rather than from a field keeps it correct after
            // recreation through the empty constructor.
            mFlag = getArguments().getInt("flag");
            mAdapter = new MyCouponAdapter(getActivity());
        }

        @Override
        public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
            View v = layoutInflater.inflate(R.layout.layer_my_coupon_list, null);
            mCouponListView = (ListView) v.findViewById(R.id.lv_my_coupon_list);
            mLoadingView = (RefreshDataView) v.findViewById(R.id.v_my_coupon_refresh_view);
            mLoadingView.setRefreshDataListener(this);
            return v;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Loading starts only after onCreateView, because setView uses the list and refresh
            // views created there.
            loadData();
        }

        @Override
        public void noNetCallBack(View noNetView) {
            loadData();
        }

        @Override
        public void noDataCallBack(View noDataView) {
            loadData();
        }

        private void loadData() {
            new CouponTask().execute();
        }

        /**
         * A null list means the fetch or the parse threw, so the no-network state is shown. A list
         * left empty after filtering shows the empty tip, and any other list goes to the adapter.
         */
        private void setView(List<MyCouponNote> mNotes) {
            filterData(mNotes);
            if (mNotes == null) {
                mCouponListView.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.setStatus(RefreshDataView.CurStatus.NO_NET_STATUS);
            } else if (mNotes.size() == 0) {
                mLoadingView.setVisibility(View.VISIBLE);
                mCouponListView.setVisibility(View.GONE);
                mLoadingView.setStatus(RefreshDataView.CurStatus.ORDER_DATA_NULL);
                mLoadingView.setTipContent("您还没有该代金券");
            } else {
                mLoadingView.setVisibility(View.GONE);
                mCouponListView.setVisibility(View.VISIBLE);
                mAdapter.setList((ArrayList<MyCouponNote>) mNotes);
                mCouponListView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
            }
        }

        /**
         * Notes are removed in place, and after each removal i is stepped back so the note shifted
         * into slot i is checked next. For example, in tab 0 with [used, not used], i=0 removes
         * the used note, i goes to -1 and then to 0, and the remaining note is kept.
         */
        private void filterData(List<MyCouponNote> mNotes) {
            if (mNotes != null) {
                for (int i = 0; i < mNotes.size(); i++) {
                    MyCouponNote note = mNotes.get(i);
                    if (mFlag == 0) {
                        if (note.getStatus() != 0) {
                            mNotes.remove(i);
                            i--;
                        } else if (!StringUtil.isEmpty(note.getExpireTime())) {
                            // A note expiring exactly now counts as expired (<=), the reverse of
                            // tab 2's > test, so a status-0 note with an expire time falls into
                            // exactly one of tabs 0 and 2.
                            if (DateUtils.parseDate(note.getExpireTime(), "yyyy-MM-dd HH:mm:ss").getTime() <= System.currentTimeMillis()) {
                                mNotes.remove(i);
                                i--;
                            }
                        }
                    } else if (mFlag == 1) {
                        if (note.getStatus() != 1) {
                            mNotes.remove(i);
                            i--;
                        }
                    } else if (mFlag == 2) {
                        // The expired tab keeps the notes not used whose expire time has passed. A
                        // used note belongs to tab 1, and one with an empty expire time never expires.
                        if (note.getStatus() == 1 || StringUtil.isEmpty(note.getExpireTime())
                                || DateUtils.parseDate(note.getExpireTime(), "yyyy-MM-dd HH:mm:ss").getTime() > System.currentTimeMillis()) {
                            mNotes.remove(i);
                            i--;
                        }
                    }
                }
            }
        }

        private class CouponTask extends AsyncTask<Void, Void, List<MyCouponNote>> {
            @Override
            protected List<MyCouponNote> doInBackground(Void... voids) {
                String url = NetworkConfig.getNetConfig().EXCHANGE_NOTE_URL;
                // The user id is appended to the configured URL as a query parameter; with no
                // stored user an empty id is sent.
                url += "send_channel=-1&user_id=" + (Session2.getLoginUser() == null ? "" : Session2.getLoginUser().getId());
                List<MyCouponNote> notes = null;
                try {
                    String json = ServiceManager.getNetworkService().getSync(url);
                    notes = MyCouponNoteParser.parser(json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return notes;
            }

            @Override
            protected void onPostExecute(List<MyCouponNote> myCouponNotes) {
                // onPostExecute runs on the UI thread, so setView can touch the views directly.
                setView(myCouponNotes);
            }
        }
    }
}
