/*
 * Shows the detail of one points order, either an exchange or a lottery prize, chosen by the
 * intent extras read in fromValue. onCreate binds the views, and fromValue must run before
 * loadData because getUrl reads the order id and lottery flag to build the request. loadData hides
 * every optional section and fetches the note. On success it fills the common fields and then
 * either the physical-goods section (item, status, receiver) or the voucher section. For a lottery
 * prize with no receiver info it shows an address link that opens ReceiveAddressActivity, and
 * onActivityResult reloads the order when that screen reports a submitted address.
 */
package com.fenlezo.android.tuan800.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.framework.net.NetworkService;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.base.BaseContainerActivity;
import com.fenlezo.android.tuan800.beans.ExchangeNote;
import com.fenlezo.android.tuan800.config.AppConfig;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.parser.ExchangeNoteParser;
import com.fenlezo.android.tuan800.ui.extendsview.RefreshDataView;
import com.fenlezo.android.tuan800.utils.ImageUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegralOrderDetailActivity extends BaseContainerActivity {

    /**
     * Set only when a physical lottery prize has no receiver info; the set-address link's click
     * handler does nothing until it is true.
     */
    private boolean isDigital = false;
    private TextView mDate;
    private TextView mIntegralNum;
    private TextView mTime;
    private TextView mFrom;
    private TextView mType;
    private TextView mName;
    private TextView mAdd;
    private TextView mTel;
    private TextView mTicketNum;
    private TextView mExpirationTime;
    private TextView mTips;

    private TextView mCardNum;

    private TextView mKindName;
    private TextView mKindIntegral;
    private TextView mSettingAdrress;
    private ImageView mKindIcon;

    private LinearLayout mTipLayout;
    private RelativeLayout mAddLayout;
    private RelativeLayout mKindLayout;
    private LinearLayout mTicketLayout;

    private ExchangeNote mExchangeNote;
    /**
     * Order id from the integral_order_id extra, 0 when the extra is absent; it is appended to the
     * detail URL path and forwarded to the address screen.
     */
    private int mIntegralId;
    /**
     * Selects the lottery endpoint, the draw time instead of the exchange time, and the lottery
     * source label; false when the extra is missing.
     */
    private boolean isLottery;

    private void debug(String msg) {
        LogUtil.d("[---integral_note_detail---]" + msg);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_integral_note_detail);

        mRefreshDataView = (RefreshDataView) findViewById(R.id.pro_note_detail_loading);

        mDate = (TextView) findViewById(R.id.tv_note_detail_deal_date);
        mIntegralNum = (TextView) findViewById(R.id.tv_note_detail_integral);
        mTime = (TextView) findViewById(R.id.tv_note_detail_time);
        mFrom = (TextView) findViewById(R.id.tv_note_detail_from);
        mType = (TextView) findViewById(R.id.tv_note_detail_state);
        mName = (TextView) findViewById(R.id.tv_note_detail_user_name);
        mAdd = (TextView) findViewById(R.id.tv_note_detail_address);
        mTel = (TextView) findViewById(R.id.tv_note_detail_del);
        mTicketNum = (TextView) findViewById(R.id.tv_note_detail_ticket_num);
        mExpirationTime = (TextView) findViewById(R.id.tv_note_detail_expiration_time);
        mTips = (TextView) findViewById(R.id.tv_note_detail_tips);
        mCardNum = (TextView) findViewById(R.id.tv_note_detail_card_number);

        mKindName = (TextView) findViewById(R.id.tv_note_detail_name);
        mKindIntegral = (TextView) findViewById(R.id.tv_note_detail_kind_integral);
        mSettingAdrress = (TextView) findViewById(R.id.tv_note_detail_setting_address);

        mKindIcon = (ImageView) findViewById(R.id.img_note_detail_icon);

        mTipLayout = (LinearLayout) findViewById(R.id.ly_note_detail_tip);
        mAddLayout = (RelativeLayout) findViewById(R.id.rl_note_detail_address);
        mKindLayout = (RelativeLayout) findViewById(R.id.rl_note_detail_kind);

        mTicketLayout = (LinearLayout) findViewById(R.id.lv_note_detail_chit);
        // fromValue has to come first, because getUrl, called inside loadData, reads mIntegralId
        // and isLottery.
        fromValue();
        loadData();
        setListener();
    }

    private void fromValue() {
        if (null != getIntent()) {
            Intent getIntent = getIntent();
            mIntegralId = getIntent.getIntExtra("integral_order_id", 0);
            isLottery = getIntent.getBooleanExtra("integral_order_lottery", false);
        }
    }

    private void loadData() {

        // Every optional section is hidden before the request, so a reload, such as after an
        // address is submitted, starts with only the sections the new response turns on.
        mRefreshDataView.setStatus(RefreshDataView.CurStatus.LOAD_DATA_STATUS);
        mAddLayout.setVisibility(View.GONE);
        mKindLayout.setVisibility(View.GONE);
        mType.setVisibility(View.GONE);
        mCardNum.setVisibility(View.GONE);
        mSettingAdrress.setVisibility(View.GONE);
        mTicketLayout.setVisibility(View.GONE);
        ServiceManager.getNetworkService().get(getUrl(), new NetworkService.ICallback() {
            @Override
            public void onResponse(int statusCode, String urlStr) {
                // A non-200 status, a null body or a null parser result each switch the loading
                // view to its no-network state, from which the retry tap can reload.
                if (statusCode == 200) {
                    if (urlStr != null) {
                        try {
                            mExchangeNote = ExchangeNoteParser.getExchange(urlStr);
                            if (mExchangeNote == null) {
                                mRefreshDataView.setStatus(RefreshDataView.CurStatus.NO_NET_STATUS);
                            } else {
                                mRefreshDataView.setStatus(RefreshDataView.CurStatus.HIDE_ALL_STATUS);
                                mRefreshDataView.setVisibility(View.GONE);

                                mDate.setText(mExchangeNote.getName());
                                mIntegralNum.setText("消耗积分：" + mExchangeNote.getConsumer_points());
                                String time;
                                // Keeps only the text before the first 'T', so a value shaped like
                                // yyyy-MM-ddTHH:mm:ss shows as yyyy-MM-dd; a value with no 'T' is
                                // shown whole.
                                if (isLottery) {
                                    time = mExchangeNote.getDraw_time().split("T")[0];
                                } else {
                                    time = mExchangeNote.getExchangeTime().split("T")[0];
                                }

                                mTime.setText("下单时间：" + time);

                                String from;
                                if (isLottery) {
                                    from = "积分抽奖";
                                } else {
                                    from = "积分兑换";
                                }
                                mFrom.setText("来源：" + from);

                                // A send type of physical shows the item card and order status;
                                // any other type is handled as a voucher, showing the code, the
                                // expiry and, when present, a card number.
                                if (mExchangeNote.getSendType().equals("physical")) {
                                    String user = mExchangeNote.getReceiver_info();
                                    mKindLayout.setVisibility(View.VISIBLE);
                                    // mDate holds the same name that mKindName shows in the item
                                    // card, so it is hidden while the card is visible.
                                    mDate.setVisibility(View.GONE);
                                    ImageUtils.loadImage(mExchangeNote.getImage(), mKindIcon, R.drawable.app_deal_img_default);
                                    mKindName.setText(mExchangeNote.getName());
                                    mKindIntegral.setText(mExchangeNote.getConsumer_points() + "积分");
                                    String refund = "订单状态：";
                                    // start is the length of the label prefix (5 characters), so
                                    // the green span covers only the status word appended after
                                    // it, e.g. positions 5 to 8 for a three-character status. A
                                    // use status of 0 gives the not-picked-up text, and any other
                                    // value gives the shipping text.
                                    int start = refund.length();
                                    refund += mExchangeNote.getUseStatus() == 0 ? "未领取" : "配送发货";
                                    SpannableStringBuilder WordtoSpan = new SpannableStringBuilder(refund);
                                    WordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.deep_green)),
                                            start, refund.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    mType.setText(WordtoSpan);
                                    mType.setVisibility(View.VISIBLE);
                                    // Evaluates as (has receiver info) || (not a lottery order).
                                    // Exchange orders show the address block even with empty
                                    // fields, while a lottery prize without receiver info falls to
                                    // the else branch and shows the set-address link instead.
                                    if (!StringUtil.isEmpty(user) && !user.equals("null")||!isLottery) {
                                            mAddLayout.setVisibility(View.VISIBLE);
                                            String name = "";
                                            String address = "";
                                            String tel = "";
                                            debug(user);
                                        // Only parse the receiver info when there is some
                                        if (!StringUtil.isEmpty(user) && !user.equals("null")) {
                                            // A malformed receiver_info string throws
                                            // JSONException here and jumps to the catch below, so
                                            // the instructions block is not updated for this
                                            // response.
                                            JSONObject jsonObject = new JSONObject(user);
                                            name = jsonObject.optString("receiver_name");
                                            address = jsonObject.optString("receiver_address");
                                            tel = jsonObject.optString("mobile");
                                        }

                                            mName.setText(name);
                                            mAdd.setText(address);
                                            mTel.setText(tel);
                                    } else {
                                        mSettingAdrress.setVisibility(View.VISIBLE);
                                        // Enables the set-address click handler registered in
                                        // setListener.
                                        isDigital = true;
                                    }
                                } else {
                                    // equalsIgnoreCase treats the literal text null, in any letter
                                    // case, as missing, so the card number line stays hidden.
                                    if (!StringUtil.isEmpty(mExchangeNote.getCardNumber()) && !mExchangeNote.getCardNumber().equalsIgnoreCase("null")) {
                                        mCardNum.setText("卡号：" + mExchangeNote.getCardNumber());
                                        mCardNum.setVisibility(View.VISIBLE);
                                    }
                                    mTicketLayout.setVisibility(View.VISIBLE);
                                    mTicketNum.setText("消费券码：" + mExchangeNote.getVoucher_code());
                                    mExpirationTime.setText("有效期：" + mExchangeNote.getVoucher_expiration_time());
                                }

                                // Both branches set the tip block, so after a successful parse its
                                // visibility follows the latest response.
                                if (!StringUtil.isEmpty(mExchangeNote.getInstructions())) {
                                    mTipLayout.setVisibility(View.VISIBLE);
                                    mTips.setText(mExchangeNote.getInstructions());
                                } else {
                                    mTipLayout.setVisibility(View.GONE);
                                }
                            }
                        } catch (JSONException e) {
                            // Only prints the stack trace; the loading view keeps the last status
                            // it was given.
                            e.printStackTrace();
                        }
                    } else {
                        mRefreshDataView.setStatus(RefreshDataView.CurStatus.NO_NET_STATUS);
                    }
                } else {
                    mRefreshDataView.setStatus(RefreshDataView.CurStatus.NO_NET_STATUS);
                }
            }
        });
    }

    /**
     * Appends the order id and a trailing /? to the lottery or exchange base path, then hands
     * format=json and the logged-in user's id to NetworkConfig.getUrl as parameters.
     */
    private String getUrl() {
        String url;
        HashMap<String, String> params = new HashMap<>();
        params.put("format", "json");
        // Assumes a logged-in user, since the result of getLoginUser is used directly.
        params.put("user_id", Session2.getLoginUser().getId());
        if (isLottery) {
            url = NetworkConfig.getUrl(NetworkConfig.getNetConfig().GET_INTEGRAL_LOTTERY_DETAIL + mIntegralId + "/?", params);
        } else {
            url = NetworkConfig.getUrl(NetworkConfig.getNetConfig().GET_INTEGRAL_EXCHANGE_DETAIL + mIntegralId + "/?", params);
        }

        debug(url);
        return url;
    }

    private void setListener() {
        mRefreshDataView.setPicClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry tap reloads only when getCurrentStatus returns true.
                if (mRefreshDataView.getCurrentStatus()) {
                    loadData();
                }
            }
        });

        mSettingAdrress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link responds only after loadData has set isDigital. The address screen
                // receives the order id, and its result returns to onActivityResult under
                // INTEGRAL_TO_ADD.
                if (isDigital) {
                    Intent startIntent = new Intent(IntegralOrderDetailActivity.this, ReceiveAddressActivity.class);
                    startIntent.putExtra("integral_order_id", mIntegralId);
                    startActivityForResult(startIntent, AppConfig.INTEGRAL_TO_ADD);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a submitted address from that screen triggers a fresh load, so the new receiver
        // info is shown; other results are ignored.
        if (requestCode == AppConfig.INTEGRAL_TO_ADD && resultCode == AppConfig.INTEGRAL_ADD_SUMMIT) {
            loadData();
        }
    }
}
