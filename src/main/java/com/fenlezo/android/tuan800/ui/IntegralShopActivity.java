/*
 * Hosts the points shop as two swipeable pages, an exchange list and a lottery, in a ViewPager
 * whose selected page stays in step with the two bottom buttons. onCreate reads the starting page,
 * creates the views and the page list, fills and attaches the pages, then wires the buttons and
 * page listener. This order matters because loadFragment adds to the list that initView creates.
 * The user's point balance is fetched again on every onResume, so it refreshes after returning
 * from another screen.
 */
package com.fenlezo.android.tuan800.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.net.HttpRequester;
import com.fenlezo.android.framework.net.NetworkService;
import com.fenlezo.android.framework.store.beans.CookieTable;
import com.fenlezo.android.tuan800.base.BaseContainerActivity;
import com.fenlezo.android.tuan800.beans.MyIntegral;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.parser.MyIntegralParser;
import com.fenlezo.android.tuan800.ui.extendsview.BaseBottomView;
import com.fenlezo.android.tuan800.ui.extendsview.IntegralExchangeFragment;
import com.fenlezo.android.tuan800.ui.fragments.IntegralLotteryFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IntegralShopActivity extends BaseContainerActivity {

    private List<Fragment> mPageList;
    private ViewPager mViewPager;
    private BaseBottomView mBottomView;
    private TextView mIntegralTv;
    /**
     * Starting page from the viewpostion extra, 0 when absent; invoke sends no extra, so it opens
     * on the exchange page.
     */
    private int mViewPos = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layer_integral_shop);
        getValueFromIntent();
        initView();
        loadFragment();
        setListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getMyIntegral();
    }

    private void getValueFromIntent(){
        if(getIntent()!=null){
            mViewPos = getIntent().getIntExtra("viewpostion",0);
        }
    }
    private void initView() {
        mPageList = new ArrayList<>();
        mIntegralTv = (TextView)findViewById(R.id.tv_integral);
        mViewPager = (ViewPager) findViewById(R.id.v_my_order_pager);
        mBottomView = (BaseBottomView) findViewById(R.id.v__bottom_view);
        mBottomView.getFirstBtn().setText("0元兑换");
        mBottomView.getSecondBtn().setText("积分抽奖");
        mBottomView.setPagerIndicatorVisible(View.VISIBLE);
    }

    private void loadFragment() {
        mPageList.add(new IntegralExchangeFragment());
        mPageList.add(new IntegralLotteryFragment());

        mViewPager.setAdapter(new TabPageIndicatorAdapter(getSupportFragmentManager()));
        mViewPager.setCurrentItem(mViewPos);
        // The page listener is not registered until setListeners runs, so the buttons are synced
        // directly for the starting page here.
        setBtnStatus(mViewPos == 0);
    }

    private void setListeners() {

        mBottomView.setFirstBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(0);
            }
        });

        mBottomView.setSecondBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(1);
            }
        });

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Any position other than 0 selects the second button, matching the two pages in
                // mPageList.
                setBtnStatus(position == 0);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Requests the balance with type=0 and passes the network service an HttpRequester carrying
     * the cookie stored for the app's domain.
     */
    private void getMyIntegral() {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "0");
        final String url = NetworkConfig.getUrl(NetworkConfig.getNetConfig().GET_INTEGRAL_URER_PAYOUT, params);
        final HttpRequester httpRequest = new HttpRequester();
        httpRequest.setCookie(CookieTable.getInstance().getCookieByDomain("fenlezo.com"));
        ServiceManager.getNetworkService().get(url, new NetworkService.ICallback() {
            @Override
            public void onResponse(int statusCode, String urlStr) {
                // Parsing runs before the status check, but only a 200 response with a non-null
                // result updates the balance; otherwise the previous text stays.
                MyIntegral mMyIntegral = MyIntegralParser.getExchangeData(urlStr);
                if (statusCode == 200) {
                    if (mMyIntegral != null) {
                        int score = mMyIntegral.getScore();
                        // Concatenating with an empty string passes a String, because
                        // TextView.setText(int) would read the number as a resource id.
                        mIntegralTv.setText(score+"");
                    }
                }
            }
        }, httpRequest);
    }

    private void setBtnStatus(boolean leftTrue) {
        mBottomView.getFirstBtn().setSelected(leftTrue);
        mBottomView.getSecondBtn().setSelected(!leftTrue);
    }

    public static void invoke(Activity context){
        Intent intent=new Intent(context,IntegralShopActivity.class);
        context.startActivity(intent);
    }

    /**
     * Serves the fragment instances held in mPageList instead of creating new ones, so item 0 is
     * the exchange page and item 1 the lottery page.
     */
    public class TabPageIndicatorAdapter extends FragmentPagerAdapter {
        public TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return mPageList.get(i);
        }

        @Override
        public int getCount() {
            // Reports 0 pages while the list is null.
            return mPageList == null ? 0 : mPageList.size();
        }
    }
}
