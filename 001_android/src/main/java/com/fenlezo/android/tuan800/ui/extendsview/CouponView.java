package com.fenlezo.android.tuan800.ui.extendsview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.util.AnimationUtil;

/**
 * 兑换
 */

public class CouponView extends LinearLayout implements View.OnClickListener {

    private BaseCustomTitleView titleView;
    private EditText codeEdit;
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

        titleView.setTitle("");

        titleView.setOnBackClickListener(new CouponBackListener(this));

        codeEdit.setOnKeyListener(new CouponKeyListener(this));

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
        Animation animation = AnimationUtil.createHideAnimation();
        animation.setDuration(400);
        setAnimation(animation);
        animation.startNow();
    }

    /**
     * 显示这个view
     */
    public void show() {
        setVisibility(VISIBLE);
        Animation animation = AnimationUtil.createShowAnimation();
        animation.setDuration(400);
        setAnimation(animation);
        animation.startNow();
    }

    private void showToast(String text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }
}
