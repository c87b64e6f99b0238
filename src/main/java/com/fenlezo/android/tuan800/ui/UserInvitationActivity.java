/*
 * Collects an optional invitation code as the first registration step, highlights that step in the
 * header, and forwards the code to UserPhoneActivity. When that activity reports RESULT_OK, this
 * one passes RESULT_OK to its own caller and closes, so the registration chain unwinds together.
 */
package com.fenlezo.android.tuan800.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.base.BaseContainerActivity;
import com.fenlezo.android.tuan800.config.AppConfig;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.utils.StringUtils;

public class UserInvitationActivity extends BaseContainerActivity {

    private EditText mInviteCode;
    private Button mNextStepBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_user_invitation);
        mInviteCode = (EditText) findViewById(R.id.et_user_invitation_code);
        mNextStepBtn = (Button) findViewById(R.id.btn_invitation_code_next);
        setStepTag();
        mNextStepBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifyCode();
            }
        });
    }

    /**
     * Marks step one as current by switching its icon, label colour and divider to their selected
     * resources.
     */
    private void setStepTag() {
        ((ImageView) findViewById(R.id.img_step_first_tag)).setImageResource(R.drawable.app_login_first_step_sel);
        ((TextView) findViewById(R.id.tv_invitation_code_tag)).setTextColor(getResources().getColor(R.color.orange_red));
        findViewById(R.id.img_first_divider).setBackgroundResource(R.drawable.app_register_divider_sel);
    }

    private void verifyCode() {
        String code = mInviteCode.getText().toString();
        // matches() requires the whole string to be five or more word characters (letters, digits,
        // underscore); the reluctant quantifier does not change that. An empty code is also
        // accepted, so "ab12c" and "" pass, while "ab-12" or "abc" show the format toast.
        if (StringUtils.isEmpty(code) || code.matches("\\w{5,}?")) {
            Intent intent = new Intent(UserInvitationActivity.this, UserPhoneActivity.class);
            // The code is passed as typed, untrimmed and possibly empty.
            intent.putExtra("user_data", code);
            startActivityForResult(intent, AppConfig.INVITATION_TO_PHONE);
        } else {
            showToastMessage("您输入的邀请码格式不正确");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    private void showToastMessage(String msg) {
        CommonUtils.showToastMessage(this, msg);
    }
}
