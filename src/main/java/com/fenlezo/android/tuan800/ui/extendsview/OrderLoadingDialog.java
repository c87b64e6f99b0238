/*
 * Dialog in the selectorDialog style whose content is a loading layout with a single message line
 * that setMessage replaces.
 */
package com.fenlezo.android.tuan800.ui.extendsview;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.fenlezo.android.R;

public class OrderLoadingDialog extends Dialog {
    private TextView mLoadingText;

    public OrderLoadingDialog(Context context) {
        super(context, R.style.selectorDialog);
        init();
    }

    /**
     * Runs from the constructor, so mLoadingText is found before setMessage can be called.
     */
    protected void init() {
        setContentView(R.layout.include_loading_dialog);
        mLoadingText = (TextView) findViewById(R.id.tv_loading_msg);
    }

    public void setMessage(String message) {
        mLoadingText.setText(message);
    }
}
