/*
 * Ad web page that skips the extra URL parameters of CustomWirelessWebViewActivity when the page
 * is flagged as zhe data, either by the zheFlag extra or by the inherited isFromZheData. It can
 * also load a site script, or a tip page when an exception check fires.
 */
package com.fenlezo.android.tuan800.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenlezo.android.tuan800.beans.TaoBaoSite;
import com.fenlezo.android.tuan800.utils.StringUtils;
import com.fenlezo.android.tuan800.utils.TaoBaoControlUtil;

public class AdvertisementWebViewActivity extends CustomWirelessWebViewActivity {

    private boolean mIsZheData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mIsZheData is read only after super.onCreate, so it is still false during the parent's
        // own setup.
        getFromValue();
        mWebView.loadUrl(addParams(mUrl));
    }

    private void getFromValue() {
        Intent data = getIntent();
        if (data != null) {
            mIsZheData = data.getBooleanExtra("zheFlag", false);
        }
    }

    @Override
    protected String addParams(String url) {
        if (StringUtils.isEmpty(url)) {
            return url;
        }
        // Parameters are added only when both flags are false. For example, with zheFlag true the
        // URL loads exactly as given.
        if(!mIsZheData && !isFromZheData){
            url = super.addParams(url);
        }
       return url ;
    }

    //加载淘宝助手html
    @Override
    protected void loadChange() {
        TaoBaoSite site=TaoBaoControlUtil.getTaoBaoSite();
        if(site!=null && !TextUtils.isEmpty(site.scripts)){
            mWebView.loadUrl(site.scripts);
        }
        
    }

    @Override
    protected void checkException() {
        // isFromZheData is true here, so addParams returns the tip URL unchanged.
        if(isFromZheData){
            StringBuilder tipUrl = new StringBuilder("http://m.deals.example/hd/tbtx");
            tipUrl.append("?taobaoState=").append(
                    TaoBaoControlUtil.IsTaoBaoState);
            mUrl = tipUrl.toString();
            mWebView.loadUrl(addParams(mUrl));
        }
        
    }

}
