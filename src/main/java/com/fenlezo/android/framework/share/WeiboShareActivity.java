/*
 * Base activity for sharing: on create it looks up the saved token for mWeibo's type and either
 * asks the subclass to authenticate or builds the share view. mWeibo must be set before
 * super.onCreate, because check reads mWeibo.type. Request code 0 carries the authentication
 * result: RESULT_OK rechecks the token, anything else closes the activity.
 */
package com.fenlezo.android.framework.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenlezo.android.framework.store.beans.Preferences;

public abstract class WeiboShareActivity extends Activity implements WeiboShareListener {

    protected String mToken;

    protected Weibo mWeibo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        check();
    }

    protected void check() {
        // Example: type 1 reads "weibo_token_prefix1", the key SinaAuthActivity writes.
        mToken = Preferences.getInstance().get("weibo_token_prefix" + mWeibo.type);
        if (TextUtils.isEmpty(mToken)) {
            authenticate();
        } else {
            initView();
        }
    }

    protected final void share(Message message) {
        // Uses the token as read by the last check.
        mWeibo.share(message, mToken, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                check();
            } else {
                finish();
            }
        }
    }

    public abstract void authenticate();

    public abstract void initView();

}
