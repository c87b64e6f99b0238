/*
 * Coupon-code entry panel that starts hidden and slides in and out with 400 ms vertical animations
 * via show and hide. A code is checked by the check button or by Enter in the text field.
 * checkCode rejects an empty code with a toast, hides the keyboard and starts a CouponCheckTask.
 * The task sends the code, the logged-in user id, the device id and the type set by setType to the
 * server. On a usable coupon it passes the coupon to the registered CouponListener and hides the
 * panel.
 */
package com.fenlezo.android.tuan800.ui.extendsview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.framework.base.DeviceInfo;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.base.LoadingDialog;
import com.fenlezo.android.tuan800.beans.Coupon;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.parser.CouponParser;
import com.fenlezo.android.tuan800.ui.animation.AnimationUtils;

import java.util.HashMap;

/**
 * 兑换
 */

public class CouponView extends LinearLayout implements View.OnClickListener {

    private BaseCustomTitleView titleView;
    private EditText codeEdit;
    /**
     * Sent as the select_type parameter; set by setType and read in the background task.
     */
    int type;
    private Button checkButton;
    CouponListener listener;

    public CouponView(Context context) {
        super(context);
        init();
    }

    public CouponView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setBackgroundResource(R.color.white);
        LayoutInflater.from(getContext()).inflate(R.layout.include_coupon_view, this);
        titleView = (BaseCustomTitleView) findViewById(R.id.v_coupon_title);
        codeEdit = (EditText) findViewById(R.id.edit_coupon_code);
        checkButton = (Button) findViewById(R.id.btn_check_code);
        checkButton.setOnClickListener(this);

        titleView.setTitle("", false);

        titleView.setActionUpListener(new CouponBackListener(this));

        codeEdit.setOnKeyListener(new CouponKeyListener(this));

        // The panel starts gone, and the owner makes it appear with show.
        setVisibility(GONE);
    }

    public void setListener(CouponListener listener) {
        this.listener = listener;
    }

    final void checkCode() {
        String code = codeEdit.getText().toString();
        if (StringUtil.isEmpty(code)) {
            showToast(getContext().getString(R.string.app_coupon_message));
            return;
        }

        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The soft keyboard is closed before the request starts.
        imm.hideSoftInputFromWindow(codeEdit.getWindowToken(), 0);

        new CouponCheckTask(this, getContext(), codeEdit.getText().toString()).execute();

    }

    /**
     * onClick
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_check_code:
                checkCode();
                break;
            default:
                break;
        }
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * 隐藏这个view
     */
    public void hide() {
        setVisibility(GONE);
        // Visibility changes at once; the animation is then attached to the view and started right
        // away.
        Animation animation = AnimationUtils.createTopToBottomAnimation();
        animation.setDuration(400);
        setAnimation(animation);
        animation.startNow();
    }

    /**
     * 显示这个view
     */
    public void show() {
        setVisibility(VISIBLE);
        Animation animation = AnimationUtils.createBottomToTopAnimation();
        animation.setDuration(400);
        setAnimation(animation);
        animation.startNow();
    }

    private void showToast(String text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }

    /** 券码核对通过时的回调 */
    public interface CouponListener {
        void onCouponChecked(Coupon coupon);
    }

    /** 标题栏返回：收起 */
    static class CouponBackListener implements OnClickListener {
        private final CouponView view;

        CouponBackListener(CouponView view) {
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            view.hide();
        }
    }

    /** 输入框里按回车：核对券码 */
    static class CouponKeyListener implements OnKeyListener {
        private final CouponView view;

        CouponKeyListener(CouponView view) {
            this.view = view;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Other keys return false so the field still handles normal typing.
            if (keyCode != KeyEvent.KEYCODE_ENTER) {
                return false;
            }
            // Enter arrives as a down and an up event, and both are consumed, but only the up
            // triggers a check, so one press sends one request.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                view.checkCode();
            }
            return true;
        }
    }

    /**
     * 向服务器核对券码（COUPON_CHECK_URL，同 CouponActivity 的核对）：可用时交给 listener 并收起，
     * 不可用时提示服务器给的原因。
     */
    static class CouponCheckTask extends LoadingDialog<Void, String> {
        private final CouponView view;
        private final String code;

        CouponCheckTask(CouponView view, Context context, String code) {
            super(context, R.string.app_coupon_check, R.string.app_coupon_error);
            this.view = view;
            this.code = code;
        }

        @Override
        protected String doInBackground(Void... params) {
            HashMap<String, String> param = new HashMap<String, String>();
            // A logged-out user is sent with an empty user_id.
            param.put("user_id", Session2.isLogin() ? Session2.getLoginUser().getId() : "");
            param.put("device_id", DeviceInfo.getDeviceId());
            param.put("select_type", view.type + "");
            param.put("qcode", code);
            try {
                return ServiceManager.getNetworkService().getSync(
                        NetworkConfig.getUrl(NetworkConfig.getNetConfig().COUPON_CHECK_URL, param));
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void doStuffWithResult(String data) {
            Coupon coupon = CouponParser.parseCoupon(data);
            // No parsed coupon gives the general coupon message. Status 0 means the coupon is
            // usable. Any other status shows the message the server sent.
            if (coupon == null) {
                view.showToast(mContext.getString(R.string.app_coupon_message));
            } else if (coupon.status == 0) {
                if (view.listener != null) {
                    view.listener.onCouponChecked(coupon);
                }
                view.hide();
            } else {
                view.showToast(coupon.msg);
            }
        }
    }
}
