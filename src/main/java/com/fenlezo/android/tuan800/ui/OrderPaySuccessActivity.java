/*
 * Shows the screen that follows a paid order: it reads the order and deal from the launching
 * intent, sets the header text from the order's fee, and starts three background jobs. The
 * recommendation job makes two requests in sequence, first for category settings keyed by the
 * deal's category and then for nearby shops built from those settings. The notice job fills the
 * tip text. The log job posts the order to the server, and a Handler re-sends it after each
 * failure. The close icon, the Back key and an OK result from a recommended deal's detail screen
 * all finish with RESULT_OK.
 */
package com.fenlezo.android.tuan800.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.net.HttpRequester;
import com.fenlezo.android.framework.pay2.Order2;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.base.BaseContainerActivity;
import com.fenlezo.android.tuan800.base.LoadingDialog;
import com.fenlezo.android.tuan800.beans.Deal;
import com.fenlezo.android.tuan800.beans.MyOrder;
import com.fenlezo.android.tuan800.beans.Shop;
import com.fenlezo.android.tuan800.beanwrap.BeanWraper;
import com.fenlezo.android.tuan800.config.AppConfig;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.parser.ShopParser;
import com.fenlezo.android.tuan800.ui.extendsview.AbstractSimpleListView;
import com.fenlezo.android.tuan800.ui.extendsview.DealRecommendList;
import com.fenlezo.android.tuan800.ui.model.ClientPayType;
import com.fenlezo.android.tuan800.ui.model.ShareDialog;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.utils.StringUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此页面展示订单支付成功信息，并跳转到相应的处理页面。
 */

public class OrderPaySuccessActivity extends BaseContainerActivity implements View.OnClickListener {
    private Order2 mOrder;
    private DealRecommendList mDealRecommendList;
    private TextView mSuccessTips, mOrderNotice, mOrderDetailBtn;
    private ImageView mDealShareBtn;
    private TextView mSuccessTag, mLoadDealTip;
    private Deal mDeal;
    private Handler mHandler;
    /**
     * Counts failed order-log posts. It is shared by the log task, parserResult and the handler,
     * which stops re-sending once it reaches 3.
     */
    private int mFailCount;
    private static final int SEND_LOG = 1;
    private static final int DATA_NEAR = 1;
    private static final int DATA_CATEGORY = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getFromValue must run before setContent and before the tasks start, because all of them
        // read mOrder or mDeal.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_order_pay_success);
        getFromValue();
        init();
        setListener();
        setContent();
        new DealRequestTask().execute();
        // 获取支付成功后的提示语
        new RequestNoticeTask(this).execute();
        // The handler is created on the main thread, so handleMessage also runs there, where
        // AsyncTask.execute has to be called. The first SEND_LOG message starts the first log
        // post.
        mHandler=new SendNotify2Server();
        mHandler.sendEmptyMessage(SEND_LOG);
    }

    public void init() {
        mSuccessTag = (TextView) findViewById(R.id.tv_pay_suc_tag);
        mSuccessTips = (TextView) findViewById(R.id.tv_order_suc_tips);
        mOrderNotice = (TextView) findViewById(R.id.tv_order_notice);
        mOrderDetailBtn = (TextView) findViewById(R.id.btn_order_detail);
        mDealShareBtn = (ImageView) findViewById(R.id.btn_deal_share);
        mLoadDealTip=(TextView)findViewById(R.id.tv_load_deal_tip);
        mDealRecommendList = (DealRecommendList) findViewById(R.id.v_deal_recommend_list_view);
    }

    private void setListener() {
        mDealShareBtn.setOnClickListener(this);
        mOrderDetailBtn.setOnClickListener(this);
        mDealRecommendList.setOnItemClickListener(new AbstractSimpleListView.OnItemClickListener() {

            @Override
            public void onItemClick(int position, Object item) {
                // The cast to Shop sits inside the try, so an item of another type is printed and
                // ignored instead of crashing.
                try {
                    Shop shop = (Shop) item;
                    Intent intent = new Intent(OrderPaySuccessActivity.this, DealDetailActivity.class);
                    intent.putExtra("deal", shop.getGroupDeal());
                    intent.putExtra("deal_src", AppConfig.DealSrc.SRC_DEFAULT);
                    // The PAY_SUC_TO_DETAIL request code lets onActivityResult close this screen
                    // too when the detail screen returns RESULT_OK.
                    startActivityForResult(intent, AppConfig.PAY_SUC_TO_DETAIL);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        findViewById(R.id.img_pay_suc_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });
    }

    public void setContent() {
        // With no order, the layout's default texts stay in place.
        if (mOrder != null) {
            // A zero total fee is treated as a lottery entry rather than a purchase, so the header
            // and tip tell the user to check the order for the draw code.
            if (mOrder.totalFee == 0) {
                mSuccessTag.setText("参与成功!");
                mSuccessTips.setText("请到订单中查看抽奖码和抽奖结果.");
            } else {
                mSuccessTag.setText("购买成功！");
            }
        }
    }

    public void getFromValue() {
        Intent intent = getIntent();
        if (intent != null) {
            mOrder = (Order2) intent.getSerializableExtra("order");
            mDeal = (Deal) intent.getSerializableExtra("deal");
        }
    }

    /**
     * Opens the screen for a result under the caller's request code. closeActivity reports
     * RESULT_OK back to that caller.
     */
    public static void invoke(Activity context, Order2 order, Deal deal, int code) {
        Intent intent = new Intent(context, OrderPaySuccessActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("order", order);
        bundle.putSerializable("deal", deal);
        intent.putExtras(bundle);
        context.startActivityForResult(intent, code);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
        case R.id.btn_deal_share:
        	ShareDialog.Builder builder = ShareDialog.Builder.invoteBuilder(this, "分享一个团购", mDeal.mDescribe, mDeal.mNormalImgUrl, mDeal.mShareUrl, mDeal.mSmallImgUrl, mDeal.mId);
        	builder.show();
            break;
        case R.id.btn_order_detail:
            intent = new Intent(this, OrderDetailActivity.class);
            // The order detail screen receives an order built only from the order number. This
            // screen then finishes without calling setResult, so the caller sees the default
            // canceled result.
            intent.putExtra("my_order", new MyOrder(mOrder.orderNo));
            intent.putExtra("deal", mDeal);
            intent.putExtra("pay_suc_to_order", true);
            startActivity(intent);
            finish();
            break;
        default:
            break;
        }
    }

    /**
     * Builds the nearby-shop query around the bought deal's shop location. tagId, distance and
     * pageset come from the RecommendCat parsed from the category response.
     */
    private String getShopUrl(RecommendCat cat) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("tagId", cat.recommendIds);
        params.put("latitude", mDeal.mShop.getLatitude() + "");
        params.put("longitude", mDeal.mShop.getLongitude() + "");
        params.put("distance", cat.distance + "");
        params.put("positionType", "google");
        String temp = "webp";
        params.put("imgModel", temp);
        params.put("supportType", ClientPayType.SupportType.AUTO_DAIGOU.toString());
        params.put("pageset", cat.count);
        return NetworkConfig.getUrl(NetworkConfig.getNetConfig().NEARBY_SHOP_LIST_URL, params);
    }

    class RecommendCat {
        public String recommendIds;// 推荐商家使用的分类ID（tagIds），多个以逗号分隔
        public String count;// 推荐商家数量
        public double distance;// 推荐商家的距离范围
    }

    /**
     * Joins every category id in order. For recommend_category
     * [{category_id:"12",counts:"5"},{category_id:"30",counts:"8"}] and shop_range 3, this gives
     * recommendIds "12,30" and distance 3.0. A missing shop_range makes optDouble return NaN.
     */
    private RecommendCat parserCatResult(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONArray categoryArray = jsonObject.optJSONArray("recommend_category");
            RecommendCat cat = new RecommendCat();
            cat.distance = jsonObject.optDouble("shop_range");
            String ids = "";
            String counts = "";
            for (int i = 0; categoryArray != null && i < categoryArray.length(); i++) {
                JSONObject tempObj = categoryArray.optJSONObject(i);
                if (i != 0) {
                    ids = ids + ",";
                    counts = counts + ",";
                }
                ids = ids + tempObj.optString("category_id");
                counts = counts + tempObj.optString("counts");
            }
            // With no categories there is nothing to recommend, and no shop request is made.
            if (ids.length() == 0) {
                return null;
            }
            cat.recommendIds = ids;
            // Only the first of the joined counts is kept as the page size; for counts
            // "5,8" the value sent is "5".
            cat.count = counts.split(",")[0];
            return cat;
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        return null;
    }

    private String getCatUrl() {
        // The category id is concatenated directly onto the configured base without encoding.
        return NetworkConfig.getNetConfig().RECOMMEND_RUL+"order_category="+mDeal.mCategoryId;
    }

    private class DealRequestTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mLoadDealTip.setText("正在加载数据...");
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                String result = ServiceManager.getNetworkService().getSync(getCatUrl());
                RecommendCat cat = parserCatResult(result);
                if (cat != null) {
                    result = ServiceManager.getNetworkService().getSync(getShopUrl(cat));
                    return result;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The loading tip is hidden first and reappears with a new caption only when at least
            // one shop remains after filtering.
            mLoadDealTip.setVisibility(View.GONE);
            BeanWraper<Shop> wraper = ShopParser.getShopsWraper(result);
            // Removes the deal just bought, so it is not recommended back to the user.
            filterList(wraper.currentBeans);
            if (wraper != null && !CommonUtils.isEmpty(wraper.currentBeans)) {
                mLoadDealTip.setVisibility(View.VISIBLE);
                mLoadDealTip.setText("买了该团购的用户还看了");
                mDealRecommendList.setShops(wraper.currentBeans);
            }
        }

    }

    private class RequestNoticeTask extends LoadingDialog<Void, String> {

        public RequestNoticeTask(Context context) {
            // The two string resources and the flag are passed to LoadingDialog, which runs
            // doInBackground and then hands the result to doStuffWithResult.
            super(context, R.string.app_pay_success_tip, R.string.app_pay_success_fail_tip, true);
        }

        @Override
        public String doInBackground(Void... params) {
            try {
                HashMap<String, String> map = new HashMap<String, String>();
                // With no order, the request is still sent, with an empty order_no.
                map.put("value", "0");
                map.put("order_no", mOrder == null ? "" : mOrder.orderNo);
                String url = NetworkConfig.getUrl(NetworkConfig.getNetConfig().BASE_URL_PAY
                                                          + "orders/get_client_pay_result_desc?",
                                                  map);
                String s = ServiceManager.getNetworkService().getSync(url);
                return s;
            } catch (Exception e) {
                LogUtil.e(e);
            }
            // A failed request returns an empty string, which doStuffWithResult turns into the
            // default confirm tip.
            return "";
        }

        @Override
        public void doStuffWithResult(String result) {
            if (!StringUtil.isEmpty(result)) {
                try {
                    JSONObject object = new JSONObject(result);
                    String tip = object.optString("result");
                    String notice = object.optString("rebateMsg");
                    if (!StringUtils.isEmpty(tip)) {
                        // Every '#' is stripped from the server tip, so "#下单成功#" is shown as
                        // "下单成功".
                        mSuccessTips.setText(tip.replaceAll("#", ""));
                    } else {
                    	mSuccessTips.setText(R.string.app_order_confirm_tips);
                    }
                    // The rebate notice view is made visible only when the server sends a
                    // non-empty rebateMsg.
                    if (!StringUtils.isEmpty(notice)) {
                        mOrderNotice.setVisibility(View.VISIBLE);
                        mOrderNotice.setText(notice);
                    }
                } catch (JSONException e) {
                	mSuccessTips.setText(R.string.app_order_confirm_tips);
                    LogUtil.e(e);
                }
            } else {
            	mSuccessTips.setText(R.string.app_order_confirm_tips);
            }
        }
    }

    private class SendLog2ServerTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            // Sends the order's user id, access token and order number as POST parameters.
            HashMap<String, Object> map = new HashMap<String, Object>();

            map.put("user_id", mOrder.userId);
            map.put("access_token", mOrder.accessToken);
            map.put("order_no", mOrder.orderNo);
            HttpRequester requester = new HttpRequester();
            requester.setParams(map);
            return ServiceManager.getNetworkService().postSync(NetworkConfig.getNetConfig().SEND_ORDER_LOG, requester);
        }

        @Override
        protected void onPostExecute(String result) {
            LogUtil.d("[Order] --> " + result);
            // An empty response counts as a failure and queues another SEND_LOG at once, with no
            // delay.
            if (StringUtils.isEmpty(result)) {
                mFailCount++;
                mHandler.sendEmptyMessage(SEND_LOG);
            } else {
                parserResult(result);
            }
        }
    }

    /**
     * Only a "successful" value of "1" ends the cycle. Any other value counts a failure and queues
     * another post. Malformed JSON is printed and neither retries nor counts a failure.
     */
    private void parserResult(String value) {
        try {
            JSONObject object = new JSONObject(value);
            String successful = object.optString("successful");
            if ("1".equalsIgnoreCase(successful)) {
                mHandler.removeMessages(SEND_LOG);
            } else {
                mFailCount++;
                mHandler.sendEmptyMessage(SEND_LOG);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private class SendNotify2Server extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                case SEND_LOG:
                    // 最多重试 3 次
                    if (mFailCount < 3) {
                        new SendLog2ServerTask().execute();
                    } else {
                        // Clears any SEND_LOG messages still queued, so nothing more is sent.
                        mHandler.removeMessages(SEND_LOG);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Removes only the first shop whose deal id matches the bought deal. The break ends the loop
     * right after the removal, before the shifted indexes can matter.
     */
    private void filterList(List<Shop> shops) {
        for (int i = 0; shops != null && i < shops.size(); i++) {
            if (shops.get(i).getDealId() == mDeal.mId) {
                shops.remove(i);
                break;
            }
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, and non-OK results, leave this screen open.
        if(requestCode==AppConfig.PAY_SUC_TO_DETAIL&&resultCode==Activity.RESULT_OK){
            closeActivity();
        }
        
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_BACK){
            closeActivity();
            return true;
        }
        // Only Back is handled here, and it closes with RESULT_OK; other keys get default handling.
        return super.onKeyDown(keyCode, event);
    }
    
    private void closeActivity(){
        // Setting RESULT_OK before finish is what lets the activity that called invoke receive OK.
        setResult(Activity.RESULT_OK);
        finish();
    }
}
