/*
 * Shows a coupon usage guide: onCreate inflates the layout and fills its text view with the text
 * from getText, which prefers a tip stored in preferences over a bundled string resource.
 */
package com.fenlezo.android.tuan800.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.store.beans.Preferences;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.base.BaseContainerActivity;
import com.fenlezo.android.tuan800.beans.Composite;
import com.fenlezo.android.tuan800.parser.CompositeParser;
import com.fenlezo.android.tuan800.ui.extendsview.LightTextView;

// 优惠券使用攻略
public class CouponsStrategyActivity extends BaseContainerActivity {

    private LightTextView mTextView;

    public static void invoke(Activity activity) {
        activity.startActivity(new Intent(activity,
                CouponsStrategyActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_coupons_strategy);
        mTextView = (LightTextView) findViewById(R.id.v_coupons_strategy);
        String strText = getText();
        mTextView.setText(strText);
    }

    /**
     * Reads the cached composite JSON saved under "composite_tag", parses it and returns its
     * "coupon-help" tip. If parsing yields null or that tip is empty, the app_coupon_note resource
     * is returned instead.
     */
    private String getText() {
        String text = Preferences.getInstance().get("composite_tag");
        Composite composite = CompositeParser.parseData(text);
        if (composite != null
                && !StringUtil.isEmpty(composite.tips.get("coupon-help"))) {
            return composite.tips.get("coupon-help");
        } else {
            return getString(R.string.app_coupon_note);
        }
    }

}
