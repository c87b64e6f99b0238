/*
 * Shows the deals of one shop, loaded page by page from the deal list endpoint, with a title
 * button for unfollowing that shop. onCreate reads the shop and city from the launching intent and
 * passes the shop through ShopAttend.getAttend. It then wires a LoadDataRequest whose page
 * callbacks in NearbyOtherDealPageResponse drive the footer, the count text and the adapter.
 * Tapping the footer asks for the next page. Tapping the title button runs CancelAttendTask, going
 * through UserLoginActivity with request code 1 when no session exists. The step order in onCreate
 * matters, since later steps read fields the earlier ones set.
 */
package com.fenlezo.android.tuan800.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.framework.data.HttpExpiresCache;
import com.fenlezo.android.tuan800.base.BaseActivity;
import com.fenlezo.android.tuan800.base.PageRequest;
import com.fenlezo.android.tuan800.beans.Deal;
import com.fenlezo.android.tuan800.beans.Shop;
import com.fenlezo.android.tuan800.config.AppConfig;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.parser.DealParser;
import com.fenlezo.android.tuan800.ui.adapters.MyAttendShopDealAdapter;
import com.fenlezo.android.tuan800.ui.extendsview.BaseCustomTitleView;
import com.fenlezo.android.tuan800.ui.extendsview.CommonProgressBar;
import com.fenlezo.android.tuan800.ui.extendsview.ListMoreView;
import com.fenlezo.android.tuan800.ui.extendsview.ShopAttendDialog;
import com.fenlezo.android.tuan800.ui.model.ClientPayType;
import com.fenlezo.android.tuan800.ui.model.ShopAttend;
import com.fenlezo.android.tuan800.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class NearbyOtherDealListActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener
{
    /**
     * These serve as query parameter names in getUrl; CITY_ID is also the intent extra key, while
     * the shop travels under the literal key "shop".
     */
    public static final String SHOP_ID            = "shopId";
    public static final String CITY_ID            = "cityId";
    public static final String DETAIL_TO_OTHER_DEAL = "detail_2other_deal";

    private LoadDataRequest    mDataRequest;
    private BaseCustomTitleView mTitleView;
    private MyAttendShopDealAdapter mAdapter;
    private ListMoreView       mLoadingView;
    private Shop               mShop;
    private CommonProgressBar  mProBar;
    private String             mCityId;
    private TextView           mShopCount;
    /**
     * Support type sent as the support_type query parameter; initComponent fixes it to
     * AUTO_DAIGOU.
     */
    private ClientPayType.SupportType mType;
    private ListView           mListView;
    /**
     * Set from each page response's isLast flag, and read by the footer click and onStartRequest
     * to stop further paging.
     */
    private boolean            isLastPage = false;
    /**
     * When true, the title button keeps its default look instead of being restyled as the unfollow
     * button.
     */
    private boolean            isFromDealDetail = false;
    private CancelAttendTask   mCancelAttendTask;
    private HttpExpiresCache   mCacheDecision;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_nearby_other_deal_list);
        getDataFromIntent();
        initComponent();
        setTitle();
        registerListeners();
        initData();
    }
    private void getDataFromIntent() {
        // The shop from the intent passes through ShopAttend.getAttend, and its return value is
        // what the rest of the screen uses; getUrl dereferences it.
        mShop = (Shop) getIntent().getSerializableExtra("shop");
        mShop = ShopAttend.getAttend(mShop);
        mCityId = getIntent().getStringExtra(CITY_ID);
        isFromDealDetail = getIntent().getBooleanExtra(DETAIL_TO_OTHER_DEAL, false);
    }

    private void initComponent()
    {

        mTitleView = (BaseCustomTitleView) findViewById(R.id.llayout_title);
        mListView = (ListView) findViewById(R.id.nearby_list_id);
        mAdapter = new MyAttendShopDealAdapter(this);
        mProBar = (CommonProgressBar) findViewById(R.id.pro_loading_bar);
        mLoadingView = new ListMoreView(this);

        mShopCount = (TextView) findViewById(R.id.tv_shop_count);
        mCacheDecision = new HttpExpiresCache();
        // 3 * 60 * 1000 is 180000, the number of milliseconds in three minutes, used as the expiry
        // window of the request's cache decision.
        mCacheDecision.setExpire(3 * 60 * 1000);
        mDataRequest = new  LoadDataRequest();
        mDataRequest.setCacheDecision(mCacheDecision);
        mType = ClientPayType.SupportType.AUTO_DAIGOU;
    }

    private void setTitle()
    {
        String name = "";
        if(mShop != null){
            name = mShop.getName();
            // Cuts the name at its first ASCII or full-width opening parenthesis, so "Noodle
            // House(East Gate)" becomes "Noodle House". The ASCII form is checked first, so a name
            // holding both is cut at the ASCII one. A null shop leaves the title empty.
            if (name.contains("("))
            {
                name = name.substring(0, name.indexOf("("));
            }
            else if (name.contains("（"))
            {
                name = name.substring(0, name.indexOf("（"));
            }

        }
        mTitleView.setTitle(name, false);
        if (!isFromDealDetail) {
            TextView mangeShop = mTitleView.getNavigation1Object();
            mangeShop.setText("取消关注");
            mangeShop.setBackgroundResource(R.drawable.app_register_btn);
            mangeShop.setTextSize(14);
            mangeShop.setTextColor(getResources().getColor(R.color.white));
            mangeShop.setPadding(5, 2, 5, 2);
            // 17 equals Gravity.CENTER, the horizontal and vertical centering bits combined.
            mangeShop.setGravity(17);
        }
        // Placeholder until the first page response replaces it with the deal count.
        mShopCount.setText("数据正在加载中...");

    }

    private void registerListeners()
    {
        mListView.setOnItemClickListener(this);
        mLoadingView.setOnClickListener(this);
        mTitleView.setNavigation1ClickListener(this);
        mDataRequest.setPageResponseListener(new NearbyOtherDealPageResponse());
        mTitleView.setActionUpListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                NearbyOtherDealListActivity.this.finish();
            }
        });
    }

    private String getUrl()
    {
        String url = NetworkConfig.getNetConfig().DEAL_LIST_URL;
        // Parameters are appended straight onto DEAL_LIST_URL with no separator before the first
        // one, giving shopId=<id>&cityId=<city>&support_type=<type>.
        url += SHOP_ID + "=" + mShop.getId();
        url += "&" + CITY_ID + "=" + mCityId;
        url += "&support_type" + "="+mType.toString();
        return url;
    }

    private void initData()
    {
        mProBar.setVisibility(View.VISIBLE);
        // The footer is added before setAdapter because older platform versions reject footers
        // added after an adapter is set.
        mListView.addFooterView(mLoadingView);
        mAdapter.setListView(mListView);
        mListView.setAdapter(mAdapter);
        mDataRequest.setBaseUrl(getUrl());
        // reload starts from the first page, and its result arrives in
        // NearbyOtherDealPageResponse.
        mDataRequest.reload();
    }

    @Override
    public void onClick(View v)
    {
        if (v == mLoadingView)
        {
            // On the last page the footer only shows its last-page state and nothing is requested.
            if (isLastPage
            )
            {
                mLoadingView.setLoadLastPage();
            }
            else
            {
                mLoadingView.setLoading();
                mDataRequest.nextPage();
            }
        }
        else if (v == mTitleView.getNavigation1Object()) {
            // The task is built before the login check; onActivityResult builds a new one once
            // login returns, since a screen recreated meanwhile holds none.
            mCancelAttendTask = new CancelAttendTask(this, mShop);
            if (Session2.isLogin()) {
                mCancelAttendTask.execute();
            } else {
                startActivityForResult(new Intent(this, UserLoginActivity.class), 1);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        // Request code 1 matches the login launch in onClick. The result code is ignored and the
        // session is checked again, so a cancelled login does nothing.
        if (requestCode == 1) {
            if(Session2.isLogin()){
                mCancelAttendTask = new CancelAttendTask(this, mShop);
                mCancelAttendTask.execute();
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The footer is the last row counted by the parent, so this check skips it. With 10 deals
        // the count is 11: positions 0 to 9 open a deal and 10 is the footer.
        if(position < parent.getCount()-1){
            Intent intent = new Intent(this, DealDetailActivity.class);
            intent.putExtra( "dealId", mAdapter.getList().get(position).getId()+"");
            startActivity(intent);
        }
    }
    
    public static void invoke(Context context,Shop shop,String cityId, boolean isFromDetail){
        // A null shop starts nothing, since the screen dereferences the shop when building its
        // URL.
        if(shop==null){
            return;
        }else{
            Intent intent = new Intent(context, NearbyOtherDealListActivity.class);
            intent.putExtra("shop", shop);
            intent.putExtra(CITY_ID, cityId);
            intent.putExtra(DETAIL_TO_OTHER_DEAL, isFromDetail);
            context.startActivity(intent);
        }
    }

    class NearbyOtherDealPageResponse implements PageRequest.IPageResponse<Shop>
    {

        @Override
        public boolean onStartRequest(int page)
        {
            // Refuses any page after the first once the last page has arrived. Otherwise the
            // footer is removed and added again, so exactly one copy stays at the bottom of the
            // list.
            if (page > 1 && isLastPage)
            {
                return false;
            }else {
            if (mListView.getFooterViewsCount() >= 1)
                mListView.removeFooterView(mLoadingView);
            mListView.addFooterView(mLoadingView);
            }
            return true;
        }

        @Override
        public void onPageResponse(List<Shop> allData, List<Shop> currentPageData, int page, boolean isLast)
        {
            // The count text reads the static DealParser.dealCount rather than a value carried by
            // this response.
            isLastPage = isLast;
            mShopCount.setText("本店共有" + DealParser.dealCount + "个团购");
            if (allData == null || allData.size() == 0)
            {
                mLoadingView.setNoData();
            }
            else
            {
                // The footer state depends on the total size. With 7 items on the last page it is
                // hidden; with 25 on the last page it shows the last-page label. Exactly 10, or
                // any page that is not last, shows the finished state. The progress bar is hidden
                // and the list refreshed in every case, empty included.
                if (allData.size() < 10 && isLast)
                {
                    mLoadingView.setHide();
                }
                else if (allData.size() > 10 && isLast)
                {
                    mLoadingView.setLoadLastPage();
                }else {
                    mLoadingView.setLoadFinish();
                }
            }
                mProBar.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                mAdapter.setList((ArrayList) allData);
                mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onError(String message, Throwable e, int page)
        {
                // Network errors hide the progress bar and show a short toast; any exception while
                // doing so is printed rather than thrown.
                try
                {
                  if(mProBar !=null)
                  mProBar.setVisibility(View.GONE);          
                    Toast.makeText(NearbyOtherDealListActivity.this,
                            R.string.app_net_error, Toast.LENGTH_SHORT).show();
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
        }

    }

    /**
     * Pages fetched by PageRequest are turned into deals by DealParser; the base URL and cache
     * decision come from initComponent and initData.
     */
    class LoadDataRequest extends PageRequest<Deal>
    {
        @Override
        protected List<Deal> parseData(String data)
        {
            return DealParser.parserDeal(data);
        }

    }
    class CancelAttendTask extends ShopAttendDialog {
        public CancelAttendTask(Context context, Shop shop) {
            super(context, shop);
        }

        @Override
        public void doStuffWithResult(String result) {
            // The result "session" marks success. The activity result becomes
            // AppConfig.SHOP_ATTEND for a caller that started this screen for a result, the toast
            // repeats the button label plus 成功, and the label flips between 关注 and 取消关注.
            // ShopAttend.setShopID records the shop before its follow flag is inverted. Any other
            // result string is shown as a toast.
            if (result.equals("session")) {
                NearbyOtherDealListActivity.this.setResult(AppConfig.SHOP_ATTEND);
                String titleRight = mTitleView.getNavigation1Object().getText().toString(); 
                CommonUtils.showToastMessage(NearbyOtherDealListActivity.this, titleRight+"成功");
                mTitleView.getNavigation1Object().setText(titleRight.equals("关注") ? "取消关注" : "关注");
                ShopAttend.setShopID(mShop);
                mShop.setAttend(mShop.getAttend()==true?false:true);
            } else {
                CommonUtils.showToastMessage(NearbyOtherDealListActivity.this, result);
            }
        }
    }
}
