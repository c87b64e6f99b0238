/*
 * Shows one group-buy order passed in through the intent extras and keeps it current with a server
 * reload. onCreate binds the views, reads the extras with getFromValue, draws the passed order
 * once with setContent, then starts RequestTask, whose background request built by getUrl yields a
 * list whose first order replaces mOrder before setContent redraws. Taps go through onClick: the
 * product and price rows open other screens, the refund row opens a native or web refund screen
 * whose return triggers another reload, and the box icon opens MyOrderDetailDialog, whose
 * mark-used and delete actions call get and finish this screen on success. backActivity compares
 * the status sum saved at launch with the current order's sum to decide whether to report
 * ORDER_STATUS_ALTER to the caller.
 */
package com.fenlezo.android.tuan800.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.framework.base.DeviceInfo;
import com.fenlezo.android.framework.net.NetworkService;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.base.BaseContainerActivity;
import com.fenlezo.android.tuan800.base.LoadingDialog;
import com.fenlezo.android.tuan800.beans.MyOrder;
import com.fenlezo.android.tuan800.config.AppConfig;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.parser.MyOrderParser;
import com.fenlezo.android.tuan800.ui.extendsview.BaseCustomTitleView;
import com.fenlezo.android.tuan800.ui.extendsview.LightTextView;
import com.fenlezo.android.tuan800.ui.extendsview.MyOrderDetailDialog;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.utils.MD5;
import com.fenlezo.android.tuan800.utils.PhoneUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class MyOrderDetailActivity extends BaseContainerActivity implements View.OnClickListener{

    private BaseCustomTitleView mTitleView;
    private TextView mTvOrderProject;
    private TextView mTvOrderStatus;
    private TextView mTvOrderNum;
    private TextView mTvOrderPrice;
    private TextView mTvOrderTime;
    private TextView mOrderStatusNotice;
    private TextView mOrderSucTips;
    private TextView mTvExpireDate;
    private Button mBtnSendSms;
    private TextView mTvConsumerCode;
    private TextView mTvOrderTel;
    private LightTextView mTvOrderNotice;
    private TextView mTvRefundDescription;
    private TextView mTvProvider;
    private TextView mProductSuite;
    /**
     * Created by setContent only for statuses that show the box icon, with a mode number chosen
     * per status; for other statuses it keeps whatever an earlier setContent call assigned, or
     * null, and a null dialog makes the box tap do nothing.
     */
    private MyOrderDetailDialog mDialog;
    private LinearLayout mConsumerLayout;
    private LinearLayout mSuiteLayout;
    private LinearLayout mRefundLayout;
    private ImageView mBox;
    /**
     * Starts as the order from the "my_order" extra and is replaced by the first order of each
     * successful reload.
     */
    private MyOrder mOrder;
    /**
     * From the "login_flag" extra, true when absent: true sends the signed-in user's id and token
     * with the reload, false sends device id, MAC and a signature instead and also hides the box
     * icon.
     */
    private boolean mLoginFlag;
    /**
     * Sum of orderStatus and orderProcess taken at launch, e.g. 1 and 5 give 6; backActivity
     * compares it with the same sum of the possibly reloaded order.
     */
    private int mOrderStatus;
    /**
     * From the "forward_order_confirm" extra, 0 when absent; equal to
     * AppConfig.FORWARD_ORDER_CONFIRM_VALUE it makes the first reload show a loading dialog, and
     * any non-zero value makes back finish without setting a result.
     */
    private int mForwardValue;

    private void debug(String message) {
        LogUtil.d("[---myOrderDetail---]"+message);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_my_order_detail);
        this.mTitleView = ((BaseCustomTitleView)findViewById(R.id.v_my_order_detail_title));
        this.mTvOrderProject = ((TextView)findViewById(R.id.tv_product_name));
        this.mTvOrderStatus = ((TextView)findViewById(R.id.tv_order_status));
        this.mTvOrderNum = ((TextView)findViewById(R.id.tv_order_num));
        this.mTvOrderPrice = ((TextView)findViewById(R.id.tv_order_price));
        this.mTvConsumerCode = ((TextView)findViewById(R.id.tv_consume_code));
        this.mTvRefundDescription = ((TextView)findViewById(R.id.tv_refund_description));
        this.mTvExpireDate = ((TextView)findViewById(R.id.tv_expire_time));
        this.mTvProvider = ((TextView)findViewById(R.id.tv_provider));
        this.mTvOrderTime = ((TextView)findViewById(R.id.tv_order_time));
        this.mOrderStatusNotice = ((TextView)findViewById(R.id.tv_order_status_notice));
        this.mTvOrderTel = ((TextView)findViewById(R.id.tv_order_tel));
        this.mTvOrderNotice = ((LightTextView)findViewById(R.id.tv_order_notice));
        this.mProductSuite = ((TextView)findViewById(R.id.tv_product_suite));
        this.mOrderSucTips = ((TextView)findViewById(R.id.tv_order_suc_tips));
        this.mConsumerLayout = ((LinearLayout)findViewById(R.id.llayout_comsume_code));
        LinearLayout productLayout = (LinearLayout)findViewById(R.id.llayout_product);
        LinearLayout priceLayout = (LinearLayout)findViewById(R.id.llayout_order_price);
        this.mRefundLayout = ((LinearLayout)findViewById(R.id.llayout_order_refund));
        LinearLayout telLayout = (LinearLayout)findViewById(R.id.llayout_tel);
        this.mSuiteLayout = ((LinearLayout)findViewById(R.id.llayout_suite));
        this.mBox = ((ImageView)findViewById(R.id.img_filter_box));
        this.mBtnSendSms = ((Button)findViewById(R.id.btn_send_sms));
        // Every clickable view shares this activity as listener, so onClick dispatches on the view
        // id.
        this.mBtnSendSms.setOnClickListener(this);
        telLayout.setOnClickListener(this);
        productLayout.setOnClickListener(this);
        priceLayout.setOnClickListener(this);
        this.mRefundLayout.setOnClickListener(this);
        this.mBox.setOnClickListener(this);

        // The order matters: setTitle hides the refresh button and setContent shows it again once
        // an order exists, and both depend on the values getFromValue reads.
        getFromValue();
        setTitle();
        setContent();
        // show the loading dialog only when coming from the order confirmation
        new RequestTask(this,this.mForwardValue == AppConfig.FORWARD_ORDER_CONFIRM_VALUE).execute();
    }

    public void onResume(){
        super.onResume();
    }

    /**
     * 设置标题栏
     */
    public void setTitle()
    {
        this.mTitleView.setTitle("订单详情", false);
        this.mTitleView.setNavigation1Background(R.drawable.app_webview_refresh);
        this.mTitleView.setNavigation1ClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The refresh button always reloads with a loading dialog, unlike the first load.
                new MyOrderDetailActivity.RequestTask(MyOrderDetailActivity.this,true).execute();
            }
        });
        this.mTitleView.setActionUpListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                MyOrderDetailActivity.this.backActivity();
            }
        });
        // Stays hidden until setContent has an order to draw; refunded orders hide it again there.
        this.mTitleView.getNavigation1Object().setVisibility(View.GONE);
    }

    /**
     * 获取传递过来的值
     */
    private void getFromValue(){
        Intent intent = getIntent();
        if(intent != null){
            Bundle data = intent.getExtras();
            if(data != null){
                this.mOrder = (MyOrder)data.getSerializable("my_order");
                this.mForwardValue = data.getInt("forward_order_confirm",0);
                this.mLoginFlag = data.getBoolean("login_flag",true);
                // Reads mOrder right after the extra, so the sum is taken from the order as passed
                // in, before any reload.
                this.mOrderStatus = (this.mOrder.orderStatus + this.mOrder.orderProcess);
            }
        }

    }

    /**
     * 设置值
     */
    private void setContent(){
        if(this.mOrder != null){
            this.mTvOrderProject.setText(this.mOrder.orderProductName);
            this.mTvOrderNum.setText(this.mOrder.orderNo);
            this.mTvOrderTime.setText(this.mOrder.orderPayDate);
            // orderPayment is held in hundredths; dividing by 100 always terminates, so the divide
            // without a rounding mode cannot throw, and e.g. 1990 shows as ￥19.9 and 2000 as ￥20.
            this.mTvOrderPrice.setText("￥" +new BigDecimal(this.mOrder.orderPayment).divide(new BigDecimal(100)).toString());
            this.mTvProvider.setText(this.mOrder.orderSupplier);
            this.mTvOrderNotice.setText(this.mOrder.orderCue);
            // With no phone on the order the field keeps the text it already has from the layout
            // or an earlier draw.
            if(!StringUtil.isEmpty(this.mOrder.orderTel)){
                this.mTvOrderTel.setText(this.mOrder.orderTel);
            }
            if(!StringUtil.isEmpty(this.mOrder.orderSuitName)){
                this.mSuiteLayout.setVisibility(android.view.View.VISIBLE);
                this.mProductSuite.setText(this.mOrder.orderSuitName);
            }else{
                this.mSuiteLayout.setVisibility(android.view.View.GONE);
            }
            // isRefund 0 hides the refund row and shows the no-refund text, 1 shows the row with
            // the server description or a default text; other values leave row and text unchanged.
            if(this.mOrder.isRefund == 0){
                this.mRefundLayout.setVisibility(android.view.View.GONE);
                this.mTvRefundDescription.setText("不支持退款");
                this.mTvRefundDescription.setCompoundDrawablesWithIntrinsicBounds(R.drawable.app_deal_detail_not_refund, 0, 0, 0);
            }else if(this.mOrder.isRefund == 1){
                this.mRefundLayout.setVisibility(android.view.View.VISIBLE);
                this.mTvRefundDescription.setCompoundDrawablesWithIntrinsicBounds(R.drawable.app_deal_detail_refund, 0, 0, 0);
                if(!StringUtil.isEmpty(this.mOrder.refundDescription)){
                    this.mTvRefundDescription.setText(this.mOrder.refundDescription);
                }else{
                    this.mTvRefundDescription.setText("支持退款");
                }
            }
            // Defaults applied before the status branches; the branches below override the color,
            // the notice visibility and the refresh button where needed.
            this.mTvOrderStatus.setTextColor(Color.parseColor("#009230"));
            this.mOrderStatusNotice.setVisibility(android.view.View.VISIBLE);
            this.mTitleView.getNavigation1Object().setVisibility(android.view.View.VISIBLE);
            //退款相关信息
            if(this.mOrder.orderStatus == 5){
                this.mTvOrderStatus.setText("退款成功");
                this.mRefundLayout.setVisibility(android.view.View.GONE);
                this.mConsumerLayout.setVisibility(android.view.View.GONE);
                this.mOrderStatusNotice.setText(this.mOrder.orderStatusDesc);
                this.mBox.setVisibility(android.view.View.VISIBLE);
                // Refunded orders get dialog mode 3 and lose the refresh button.
                this.mDialog = new MyOrderDetailDialog(this,3);
                this.mTitleView.getNavigation1Object().setVisibility(android.view.View.GONE);
            }else if(this.mOrder.orderStatus == 6){
                this.mTvOrderStatus.setText("退款流程中");
                this.mConsumerLayout.setVisibility(android.view.View.GONE);
                this.mRefundLayout.setVisibility(android.view.View.GONE);
                this.mBox.setVisibility(android.view.View.GONE);
                this.mOrderStatusNotice.setText(this.mOrder.orderStatusDesc);
            }else if(this.mOrder.orderStatus == 9){
                this.mTvOrderStatus.setText("退款申请被拒");
                this.mOrderStatusNotice.setText(this.mOrder.orderStatusDesc);
                this.mConsumerLayout.setVisibility(android.view.View.GONE);
                // A refused refund leaves the refund row as isRefund set it and offers dialog mode
                // 0.
                this.mDialog = new MyOrderDetailDialog(this,0);
                this.mBox.setVisibility(android.view.View.VISIBLE);
            }else if(this.mOrder.orderStatus == 10){
                this.mTvOrderStatus.setText("退款申请提交中");
                this.mRefundLayout.setVisibility(android.view.View.GONE);
                this.mConsumerLayout.setVisibility(android.view.View.GONE);
                this.mBox.setVisibility(android.view.View.GONE);
                this.mOrderStatusNotice.setText(this.mOrder.orderStatusDesc);
            }else if(this.mOrder.orderProcess == 2 ){
                this.mTvOrderStatus.setText("订单处理中");
                this.mConsumerLayout.setVisibility(android.view.View.GONE);
                this.mBox.setVisibility(android.view.View.GONE);
                this.mOrderStatusNotice.setVisibility(android.view.View.VISIBLE);
                this.mOrderStatusNotice.setText(this.mOrder.orderProcessDesc);
            }else if(this.mOrder.orderProcess == 5){
                this.mTvOrderStatus.setText("购买成功");
                this.mTvOrderStatus.setTextColor(Color.parseColor("#eb4711"));
                this.mConsumerLayout.setVisibility(android.view.View.VISIBLE);
                this.mOrderStatusNotice.setVisibility(android.view.View.GONE);
                this.mOrderSucTips.setText(this.mOrder.orderProcessDesc);
                this.mBox.setVisibility(android.view.View.VISIBLE);
                // For orderDaiGouType 2 the site's own order number replaces orderNo, and the code
                // field points to the SMS, so the send button is hidden.
                if(this.mOrder.orderDaiGouType == 2){
                    this.mTvOrderNum.setText(this.mOrder.orderSiteOrderNo);
                    this.mTvConsumerCode.setText("详见短信");
                    this.mBtnSendSms.setVisibility(android.view.View.GONE);
                }else{
                    // Drops the "卡号:" label from the code text; a missing code shows as empty.
                    String consumerCode = StringUtil.isEmpty(this.mOrder.orderConsumerCode)?"":this.mOrder.orderConsumerCode.replaceAll("卡号:", "");
                    this.mTvConsumerCode.setText(consumerCode);
                    this.mBtnSendSms.setVisibility(android.view.View.VISIBLE);
                }
                // clientMarkUsed 0 picks dialog mode 0, any other value mode 1.
                if(this.mOrder.clientMarkUsed == 0){
                    this.mDialog = new MyOrderDetailDialog(this,0);
                }else{
                    this.mDialog = new MyOrderDetailDialog(this,1);
                }
                //显示有效期
                this.mTvExpireDate.setText(this.mOrder.orderExpireDate);
            }
            // Without a login the box icon is hidden whatever the status, so the dialog actions
            // cannot be reached.
            if(!this.mLoginFlag){
                this.mBox.setVisibility(android.view.View.GONE);
            }
        }
    }

    public void onClick(View v){
        switch (v.getId()){
            //进入产品详情页
            case R.id.llayout_product:
                if(this.mOrder != null){
                    Intent dealDetailIntent = new Intent(this,DealDetailActivity.class);
                    dealDetailIntent.putExtra("dealId", this.mOrder.dealId);
                    startActivity(dealDetailIntent);

                }
                break;
            //发送短信
            case R.id.btn_send_sms:
                if(this.mOrder != null){
                    // Sends the raw consumer code, including any label that the display strips.
                    PhoneUtils.sendSms(this, this.mOrder.orderConsumerCode);
                }
                break;
            //进入团购价格详情
            case R.id.llayout_order_price:
                if(this.mOrder != null){
                    Intent priceInfoIntents = new Intent(this,MyOrderPriceInfoActivity.class);
                    Bundle data = new Bundle();
                    data.putSerializable("my_order", this.mOrder);
                    priceInfoIntents.putExtras(data);
                    startActivity(priceInfoIntents);

                }
                break;
            //拨打电话
            case R.id.llayout_tel:
                // Fallback number dialed when the order has no phone of its own.
                String tel = "4000000000";
                if(this.mOrder != null && !StringUtil.isEmpty(this.mOrder.orderTel)){
                    tel = this.mOrder.orderTel;
                }
                PhoneUtils.phoneCall(this, tel);
                break;
            //退款流程
            case R.id.llayout_order_refund:
                if(this.mOrder != null){
                    // An empty refundUrl opens the native refund form, otherwise the refund web
                    // page; both start for a result, and onActivityResult reloads the order when
                    // they return.
                    if(StringUtil.isEmpty(this.mOrder.refundUrl)){
                        goRefundActivity();
                    }else{
                        goRefundWebActivity();
                    }
                }
                break;
            //弹出对话框
            case R.id.img_filter_box:
                dialogOnclick();
                break;
            default:
                break;
        }
    }

    private void dialogOnclick(){
        // Each tap sets the callbacks on the same dialog again before showing it.
        if(this.mDialog != null){
            this.mDialog.setCanceledOnTouchOutside(true);
            this.mDialog.setOperating(new MyOrderDetailDialog.OperatingResult() {
                @Override
                public void consumeOnclick() {
                    // Any failure while building or sending the mark-used request is only printed;
                    // the user sees no message.
                    try {
                        String url = NetworkConfig.getNetConfig().ORDER_CONSUME;
                        url = getGeneralUrl(url);
                        MyOrderDetailActivity.this.get(url,"标记");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void buyOnclick() {
                    Intent dealIntent = new Intent(MyOrderDetailActivity.this,DealDetailActivity.class);
                    // Opens the deal again from the dialog's buy action, using the current order's
                    // dealId.
                    dealIntent.putExtra("dealId", MyOrderDetailActivity.this.mOrder.dealId);
                    MyOrderDetailActivity.this.startActivity(dealIntent);

                }

                @Override
                public void deleteOnclick() {
                    // Delete asks for confirmation first; only the positive button sends the
                    // request, the negative one just closes.
                    AlertDialog.Builder builder = new AlertDialog.Builder(MyOrderDetailActivity.this);
                    builder.setTitle("删除订单？");
                    builder.setPositiveButton(R.string.app_sure, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            String url = NetworkConfig.getNetConfig().ORDER_DELETE;
                            url = getGeneralUrl(url);
                            MyOrderDetailActivity.this.get(url,"删除");
                        }
                    });
                    builder.setNegativeButton(R.string.app_cancel, null);
                    builder.show();

                }
            });
            this.mDialog.show();
        }

    }

    /**
     * 获取通用地址
     */
    public String getGeneralUrl(String url){
        // Signed-out users get empty strings for id and token; the order number comes from the
        // current mOrder, which must be set.
        HashMap<String,String> parameters = new HashMap<String,String>();
        parameters.put("user_id", Session2.getLoginUser() == null?"":Session2.getLoginUser().getId());
        parameters.put("order_no", this.mOrder.orderNo);
        parameters.put("access_token", Session2.getLoginUser() == null?"":Session2.getLoginUser().getAccessToken());
        return NetworkConfig.getUrl(url, parameters);
    }

    /**
     * Shared by the mark-used and delete actions; operateType is the label put in front of the
     * success and failure toasts.
     */
    private void get(final String url,final String operateType){
        debug(url);
        ServiceManager.getNetworkService().get(url, new NetworkService.ICallback()
        {
            public void onResponse(int statusCode, String responseData)
            {
                if (statusCode == 200)
                {
                    String successful = "";
                    String errorMsg = "";
                    try {
                        JSONObject jsb = new JSONObject(responseData);
                        successful = jsb.optString("successful");
                        errorMsg = jsb.optString("error_msg");
                    } catch (JSONException e) {
                        LogUtil.e(e);
                        CommonUtils.showToastMessage(MyOrderDetailActivity.this,operateType+"失败");
                    }
                    // Success when the "successful" field ends with "1"; the screen then finishes
                    // with ORDER_STATUS_ALTER so the caller can reload its list.
                    if(successful.endsWith("1")){
                        CommonUtils.showToastMessage(MyOrderDetailActivity.this,operateType+"成功");
                        MyOrderDetailActivity.this.setResult(AppConfig.ORDER_STATUS_ALTER);
                        MyOrderDetailActivity.this.finish();
                    }else{
                        // A failed operation shows the server's error_msg, which is empty if the
                        // field is missing.
                        CommonUtils.showToastMessage(MyOrderDetailActivity.this,errorMsg);
                    }
                } else{
                    // Any status other than 200 is reported as a network error without reading the
                    // body.
                    CommonUtils.showToastMessage(MyOrderDetailActivity.this, "网络连接错误，请检测网络设置");
                }
            }
        });
    }

    /**
     *web退款页面
     */
    private void goRefundWebActivity(){
        Intent refundWebIntent = new Intent(this,AdvertisementWebViewActivity.class);
        refundWebIntent.putExtra("url", this.mOrder.refundUrl);
        refundWebIntent.putExtra("title", "退款申请");
        // Shares the request code with goRefundActivity, so onActivityResult treats both refund
        // screens alike.
        startActivityForResult(refundWebIntent, AppConfig.ORDER_INTENT_OUT);
    }

    /**
     * 进入退款提交页面
     */
    private void goRefundActivity(){
        Intent intent = new Intent(this,MyOrderRefundActivity.class);
        Bundle data = new Bundle();
        data.putSerializable("my_order", this.mOrder);
        intent.putExtras(data);
        startActivityForResult(intent, AppConfig.ORDER_INTENT_OUT);

    }
    /**
     * 订单详情的url
     */
    private String getUrl(){
        // Builds the reload URL for the current orderNo with status and client_sign fixed to "1".
        HashMap<String,String> parameters = new HashMap<String,String>();
        parameters.put("status", "1");
        parameters.put("client_sign", "1");
        parameters.put("orderNo", this.mOrder.orderNo);
        if(this.mLoginFlag){
            parameters.put("userId", Session2.getLoginUser() == null?"":Session2.getLoginUser().getId());
            // The token lookup here has no null check, unlike the user id on the line above.
            parameters.put("access_token", Session2.getLoginUser().getAccessToken());
        }else{
            parameters.put("device_id", DeviceInfo.getDeviceId());
            parameters.put("mac", DeviceInfo.getMacAddress());
            // The signature is the MD5 of a fixed prefix followed by the Base64 of the device id
            // and the Base64 of the MAC.
            parameters.put("device_id_sign", MD5.getMD5("SIGN_KEY_PLACEHOLDER_"+base64(DeviceInfo.getDeviceId())+base64(DeviceInfo.getMacAddress())));
        }
        return NetworkConfig.getUrl(NetworkConfig.getNetConfig().MY_ORDER_URL, parameters);
    }

    private String base64(String cont){
        // A null input is encoded as the empty string.
        if(cont == null){
            cont = "";
        }
        // Base64.DEFAULT wraps output at 76 characters and ends it with a newline, so both
        // line-break characters are removed to keep the signed text on one line; getBytes uses the
        // platform's default charset.
        String catStr = Base64.encodeToString(cont.getBytes(),Base64.DEFAULT).replaceAll("\n", "").replaceAll("\r","");
        return catStr;
    }

    public void backActivity(){
        // Any non-zero forward value finishes without a result; otherwise ORDER_STATUS_ALTER is
        // set only when the status sum changed, e.g. launched at 1+2=3 and reloaded to 1+5=6.
        if(this.mForwardValue != 0){
            this.finish();
        }else{
            if(this.mOrder != null && this.mOrderStatus != (this.mOrder.orderStatus + this.mOrder.orderProcess)){
                this.setResult(AppConfig.ORDER_STATUS_ALTER);
            }
            this.finish();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        if(keyCode == KeyEvent.KEYCODE_BACK){
            backActivity();
            return true;
        }
        // Back goes through backActivity instead of the default finish; other keys get the
        // default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from the refund screens reloads the order with a dialog, whatever the
        // resultCode.
        switch (requestCode){
            case AppConfig.ORDER_INTENT_OUT:
                new MyOrderDetailActivity.RequestTask(MyOrderDetailActivity.this,true).execute();
                break;
        }
    }
    /**
     * Loads the order off the UI thread through LoadingDialog; needDialog decides whether a
     * loading dialog shows during the request.
     */
    private class RequestTask extends LoadingDialog<Void, String>{

        public RequestTask(Context context,boolean needDialog){
            super(context,R.string.app_data_loading,R.string.app_data_load_fail,needDialog);
        }

        public String doInBackground(Void... arg0) {
            String response = null;
            try {
                // Network errors are logged and null is returned, leaving the parser and
                // doStuffWithResult to handle the missing response.
                response = ServiceManager.getNetworkService().getSync(MyOrderDetailActivity.this.getUrl());
            } catch (Exception e) {
                LogUtil.e(e);
            }
            return response;
        }

        public void doStuffWithResult(String result) {
            List<MyOrder> orders = MyOrderParser.parseMyOrder(result);
            // Only the first parsed order is used; an empty or null list keeps the current order
            // and just redraws it, and with no order at all nothing is drawn.
            if(orders != null && orders.size() > 0){
                MyOrderDetailActivity.this.mOrder = orders.get(0);
                MyOrderDetailActivity.this.setContent();
            }else{
                if(MyOrderDetailActivity.this.mOrder != null){
                    MyOrderDetailActivity.this.setContent();
                }
            }
        }

        @Override
        protected void failMsg() {
            // On failure the box icon is hidden before the parent's failure handling, so the
            // dialog cannot act on an order that was not reloaded.
            MyOrderDetailActivity.this.mBox.setVisibility(android.view.View.GONE);
            super.failMsg();
        }
    }


}
