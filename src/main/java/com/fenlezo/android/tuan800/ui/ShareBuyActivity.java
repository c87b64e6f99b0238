/*
 * Shows a share screen for a piece of text that arrives through intent extras, and sends the text
 * a user edits to WeChat, SMS, email, Sina Weibo, Tencent Weibo or QQ Zone. invoke packs the
 * extras, onCreate binds the views, getFromValue copies the extras into fields, setShareValue
 * fills the editor for the share type, and onClick sends each channel tap to a share method. Each
 * channel click first stores the checked editor text in the getContent field, and the share
 * methods only act when it is non-empty. The fields mURL, mWeiXinImg, mTitleStr and mBitMap are
 * shared across clicks, and the WeChat path rewrites mURL for the clicks that follow.
 */
package com.fenlezo.android.tuan800.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.analytics.Analytics;
import com.fenlezo.android.framework.share.Message;
import com.fenlezo.android.framework.util.ImagePool;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.base.BaseContainerActivity;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.oauthv2.ShareWeibo;
import com.fenlezo.android.tuan800.ui.extendsview.BaseCustomTitleView;
import com.fenlezo.android.tuan800.ui.extendsview.ShareContentView;
import com.fenlezo.android.tuan800.ui.model.Share;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.utils.NetStatusUtils;

import java.util.HashMap;

@Deprecated
public class ShareBuyActivity extends BaseContainerActivity implements View.OnClickListener {
    private TextView mWeiXin, mDuanXin, mEmail, mSina, mTencentText, mQQSpaceText, mWeiXinFriend;
    private TextView mShareBtn, mSendBtn;
    private BaseCustomTitleView mTitle;
    private LinearLayout mShareLayout, mSendLayout;
    private ImageView mSendImg, mDoneImg;
    private ShareContentView mContentView;
    private RelativeLayout mContentRelative;
    private EditText mContentEdit;
    private String mContent = "";
    private String mURL = "";
    private String mImgURL = "";
    private String mWeiXinImg = "";
    private int mShareType, mDealId;
    // 分享内容允许的最大长度，超过时弹出提示
    private static final int WEIBO_MAX_LENGTH = 105;
    private Bitmap mBitMap;
    private Share mShare;
    private String mTitleStr;
    // 每次点击时读取并校验的分享内容，校验不通过时为空
    private String getContent;

    /**
     * Only the first dealId vararg is stored; if none is passed the extra is absent and
     * getFromValue reads 0, which later means the WeChat link is not rewritten to the deal page.
     * Callers should pass non-null image URLs, since getFromValue calls endsWith on them directly.
     */
    public static void invoke(Context mContext, String content, String url, String imgUrl, String weixinimgurl, int type, int... dealId) {
        Intent intent = new Intent(mContext, ShareBuyActivity.class);
        intent.putExtra("share_intent_content", content);
        intent.putExtra("share_intent_url", url);
        intent.putExtra("share_intent_img_url", imgUrl);
        intent.putExtra("share_intent_weixin_url", weixinimgurl);
        intent.putExtra("share_intent_type", type);
        if (dealId != null && dealId.length > 0)
            intent.putExtra("dealId", dealId[0]);
        mContext.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views must be looked up before getFromValue and setShareValue run, because
        // setShareValue writes into mContentView, mContentRelative and mContentEdit.
        setContentView(R.layout.layer_share);
        mContentView = (ShareContentView) findViewById(R.id.v_share_content);
        mTitle = (BaseCustomTitleView) findViewById(R.id.v_share_title_id);
        mContentRelative = (RelativeLayout) findViewById(R.id.rl_share_content_app);
        mContentEdit = (EditText) findViewById(R.id.et_share_content_app);
        mShareLayout = (LinearLayout) findViewById(R.id.ly_share_share);
        mSendLayout = (LinearLayout) findViewById(R.id.ly_share_send);
        mShareBtn = (TextView) findViewById(R.id.tv_share_done);
        mSendBtn = (TextView) findViewById(R.id.tv_share_send);
        mWeiXin = (TextView) findViewById(R.id.tv_share_weixin);
        mDuanXin = (TextView) findViewById(R.id.tv_share_duanxin);
        mEmail = (TextView) findViewById(R.id.tv_share_email);
        mSina = (TextView) findViewById(R.id.tv_share_sina);
        mTencentText = (TextView) findViewById(R.id.tv_share_tencent);
        mQQSpaceText = (TextView) findViewById(R.id.tv_share_qq_space);
        mWeiXinFriend = (TextView) findViewById(R.id.tv_share_weixin_friend);

        mSendImg = (ImageView) findViewById(R.id.img_share_send);
        mDoneImg = (ImageView) findViewById(R.id.img_share_done);
        // This Share instance is kept for the Weibo and QQ Zone paths; the WeChat, SMS and email
        // paths build a fresh Share on each click.
        mShare = new Share(this);
        getFromValue();
        setShareValue();
        mTitle.setTitle("分享", false);
        setListener();

    }

    private void getFromValue() {
        Intent intent = getIntent();
        if (intent != null) {
            mShareType = intent.getIntExtra("share_intent_type", 0);
            mContent = intent.getStringExtra("share_intent_content");
            mURL = intent.getStringExtra("share_intent_url");
            mImgURL = intent.getStringExtra("share_intent_img_url");
            mWeiXinImg = intent.getStringExtra("share_intent_weixin_url");
            mDealId = intent.getIntExtra("dealId", 0);
            LogUtil.d("shareImg1---->" + mImgURL);
            LogUtil.d("shareWeixinImg1---->" + mWeiXinImg);
            // A ".webp" suffix is swapped for ".jpg": "a.webp" becomes "a.jpg", while "a.jpg.webp"
            // only loses its last five characters and stays "a.jpg".
            if (mImgURL.endsWith(".webp")) {
                mImgURL = mImgURL.substring(0, mImgURL.length() - 5);
                if (!mImgURL.endsWith(".jpg")) {
                    mImgURL += (".jpg");
                }
            }
            if (mWeiXinImg.endsWith(".webp")) {
                mWeiXinImg = mWeiXinImg.substring(0, mWeiXinImg.length() - 5);
                if (!mWeiXinImg.endsWith(".jpg")) {
                    mWeiXinImg += (".jpg");
                }
            }
            LogUtil.d("shareImg2---->" + mImgURL);
            LogUtil.d("shareWeixinImg2---->" + mWeiXinImg);
        }
    }

    private void setListener() {
        mWeiXin.setOnClickListener(this);
        mDuanXin.setOnClickListener(this);
        mEmail.setOnClickListener(this);
        mSina.setOnClickListener(this);
        mTitle.setActionUpListener(this);
        mShareBtn.setOnClickListener(this);
        mSendBtn.setOnClickListener(this);
        mWeiXinFriend.setOnClickListener(this);
        mTencentText.setOnClickListener(this);
        mQQSpaceText.setOnClickListener(this);
    }

    private void setShareValue() {
        // Every type starts with the rich content view shown; only SHARE_TYPE_APP swaps in the
        // plain EditText. Unknown types leave the view empty.
        mContentRelative.setVisibility(View.GONE);
        mContentView.setVisibility(View.VISIBLE);
        switch (mShareType) {
            case Share.SHARE_TYPE_DEAL:
                try {
                    mContentView.addShareData(mContent);
                } catch (Exception e) {
                    mContentView.setAccident(mContent, true);
                }
                break;
            case Share.SHARE_TYPE_BUY_SESSION:
                mContentView.addShareData(mContent, getString(R.string.app_share_buy_session));
                break;
            case Share.SHARE_TYPE_INTEGRAL_DEAL:
                mContentView.addShareData(mContent, getString(R.string.app_share_buy_integral_deal));
                break;
            case Share.SHARE_TYPE_INTEGRAL_EXCHANGE:
                mContentView.addShareData(mContent, getString(R.string.app_share_buy_integral_exchange));
                break;
            case Share.SHARE_TYPE_INTEGRAL_LOTTERY:
                // The lottery text resource is chosen by whether mContent has text: the "_s"
                // string when it does, the "_n" string when it is empty.
                if (!StringUtil.isEmpty(mContent)) {
                    mContentView.addShareData(mContent, getString(R.string.app_share_buy_integral_lottery_s));
                } else {
                    mContentView.addShareData(mContent, getString(R.string.app_share_buy_integral_lottery_n));
                }
                break;
            case Share.SHARE_TYPE_INTEGRAL_INVITE:
                try {
                    mContentView.addRecommend(mContent);
                } catch (Exception e) {
                    mContentView.addShareData(mContent + "，示例应用集合了上千家团购站的团购，帮我省了不少钱呢，推荐你也试试。", getString(R.string.app_share_buy_integral_invite));
                }
                break;
            case Share.SHARE_TYPE_APP:
                mContentRelative.setVisibility(View.VISIBLE);
                mContentView.setVisibility(View.GONE);
                mContentEdit.setText(mContent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // tag stays -1 unless a channel has valid content, so the analytics event at the end fires
        // only for attempted shares, with codes 0 to 8 per channel.
        int tag = -1;
        // Every share click reads and checks the content first; when the check fails the field
        // is empty and each share branch below does nothing.
        if (v.getId() != R.id.tv_title_back && v.getId() != R.id.tv_share_done && v.getId() != R.id.tv_share_send) {
            // Validation runs before the network check, so the Weibo and QQ Zone buttons can show
            // the empty or too-long alert even when offline.
            getContent = getContent();
        }
        switch (v.getId()) {
            case R.id.tv_title_back:
                finish();
                break;
            case R.id.tv_share_done:
                // The done and send buttons switch between the two panels and move the marker
                // image to the active tab.
                mDoneImg.setVisibility(View.VISIBLE);
                mSendImg.setVisibility(View.INVISIBLE);
                mShareLayout.setVisibility(View.VISIBLE);
                mSendLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_share_send:
                mSendImg.setVisibility(View.VISIBLE);
                mDoneImg.setVisibility(View.INVISIBLE);
                mShareLayout.setVisibility(View.GONE);
                mSendLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_share_weixin_friend:
                if (!StringUtil.isEmpty(getContent)) tag = 8;
                shareWeiXin(true);
                break;
            case R.id.tv_share_sina:
                // With no network, hasNet shows a toast and the tag stays -1, so no share and no
                // event follow.
                if (hasNet()) {
                    if (!StringUtil.isEmpty(getContent)) tag = 3;
                    shareSina();
                }
                break;
            case R.id.tv_share_tencent:
                if (hasNet()) {
                    if (!StringUtil.isEmpty(getContent)) tag = 4;
                    sharetTencentWeibo();
                }
                break;
            case R.id.tv_share_qq_space:
                if (hasNet()) {
                    if (!StringUtil.isEmpty(getContent)) tag = 7;
                    shareQQSpace();
                }
                break;
            case R.id.tv_share_weixin:
                if (!StringUtil.isEmpty(getContent)) tag = 2;
                shareWeiXin(false);
                break;
            case R.id.tv_share_duanxin:
                if (!StringUtil.isEmpty(getContent)) {
                    tag = 0;
                    // SMS and email send the checked text plus mURL on a new line; mURL may
                    // already have been replaced by an earlier WeChat share.
                    String url = getContent + "\n" + mURL;
                    new Share(this).shareWithSms(url);
                }
                break;
            case R.id.tv_share_email:
                if (!StringUtil.isEmpty(getContent)) {
                    tag = 1;
                    String url = getContent + "\n" + mURL;
                    new Share(this).shareWithEmail(getString(R.string.app_share2), url);
                }
                break;
            default:
                break;
        }
        if (tag >= 0) {
            // Logs one event with the channel code: 0 SMS, 1 email, 2 WeChat, 3 Sina, 4 Tencent, 7
            // QQ Zone, 8 WeChat friend.
            Analytics.onEvent(this, "s", "t:" + tag);
        }
    }

    /**
     * Returns the result of NetStatusUtils.checkNetStatus and shows the network error toast when
     * it is false.
     */
    private boolean hasNet() {
        boolean ishaveNet = NetStatusUtils.checkNetStatus(this);
        if (!ishaveNet) {
            CommonUtils.showToastMessage(this, getString(R.string.app_net_error_msg));
        }
        return ishaveNet;
    }

    /**
     * isFriend picks the WeChat friends target over a single chat and is passed on unchanged to
     * shareSoftWithWx.
     */
    private void shareWeiXin(boolean isFriend) {
        if (!StringUtil.isEmpty(getContent)) {
            // An empty link or image is replaced by the configured defaults, and the new values
            // stay in the fields for later shares on this screen.
            if (StringUtil.isEmpty(mURL)) {
                mURL = NetworkConfig.getNetConfig().SHARE_URL;
            }
            if (StringUtil.isEmpty(mWeiXinImg)) {
                mWeiXinImg = NetworkConfig.getNetConfig().SHARE_IMG_URL;
            }
            if (mShareType == Share.SHARE_TYPE_APP) {
                mTitleStr = getString(R.string.app_share_my_soft_title);
                // The app share uses the bundled app icon as the bitmap and calls getContent
                // again, so the editor is re-read at send time.
                mBitMap = BitmapFactory.decodeResource(this.getResources(), R.drawable.app_icon);
                new Share(this).shareSoftWithWx(mTitleStr, mBitMap, getContent(), mURL, isFriend);
            } else {
                if (mShareType == Share.SHARE_TYPE_DEAL || mShareType == Share.SHARE_TYPE_BUY_SESSION) {
                    mTitleStr = mShareType == Share.SHARE_TYPE_DEAL ? getString(R.string.app_share2) : getString(R.string.app_share3);
                    // For deals and buy sessions with a nonzero id, mURL becomes the WeChat WAP
                    // URL built with an "id" parameter, for example id=123, and this replaces mURL
                    // for later SMS, email and Weibo shares too.
                    if (mDealId != 0) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("id", "" + mDealId);
                        mURL = NetworkConfig.getUrl(NetworkConfig.getNetConfig().WEIXIN_WAP_URL, map);
                    }
                } else {
                    // Other types use the content view's title with its first and last characters
                    // removed, so a 5-character title keeps its middle 3.
                    mTitleStr = mContentView.getTitleDate().substring(1, mContentView.getTitleDate().length() - 1);
                }
                sendByWx(isFriend);
            }
        }
    }

    private void shareSina() {
        if (!StringUtil.isEmpty(getContent)) {
            String addStr = "客户端下载：http://download.example/app";
            // The default share URL gets no prefix; any other link is put in front of the download
            // text, and the joined string is also used as the message URL.
            if (!mURL.equals(NetworkConfig.getNetConfig().SHARE_URL)) {
                addStr = mURL + addStr;
            }
            Message message = new Message();
            message.comment = "@示例应用 " + getContent + addStr;
            message.imageUrl = mImgURL;
            message.url = addStr;
            // 1: 新浪微博
            if (ShareWeibo.isDelegation(1)) {
                mShare.authSession(ShareWeibo.getSinaWeibo(), message);
            } else {
                mShare.authenticated(message, "新浪微博认证", ShareWeibo.getSinaWeibo());
            }
        }
    }

    private void sharetTencentWeibo() {
        if (!StringUtil.isEmpty(getContent)) {
            Message message = new Message();
            // The link is appended directly after the text with no separator and is also sent as
            // the message url.
            message.comment = getContent + mURL;
            message.imageUrl = mImgURL;
            message.url = mURL;
            // 2: 腾讯微博
            if (ShareWeibo.isDelegation(2)) {
                mShare.authSession(ShareWeibo.getTencentWeibo(), message);
            } else {
                mShare.authenticated(message, "腾讯微博认证", ShareWeibo.getTencentWeibo());
            }
        }
    }

    private void shareQQSpace() {
        if (!StringUtil.isEmpty(getContent)) {
            Message message = new Message();
            message.title = "示例应用";
            // QQ Zone puts the text and link in summary and leaves comment empty; fromurl and url
            // fall back to the configured share URL when mURL is empty.
            message.comment = "";
            message.imageUrl = mImgURL;
            message.summary = getContent + mURL;
            message.site = "示例应用";
            message.nswb = 1;
            if (StringUtil.isEmpty(mURL)) {
                message.fromurl = NetworkConfig.getNetConfig().SHARE_URL;
                message.url = NetworkConfig.getNetConfig().SHARE_URL;
            } else {
                message.fromurl = mURL;
                message.url = mURL;
            }
            // 8: QQ空间
            if (ShareWeibo.isDelegation(8)) {
                mShare.authSession(ShareWeibo.getQQSpace(), message);
            } else {
                mShare.authenticated(message, "QQ空间认证", ShareWeibo.getQQSpace());
            }
        }
    }

    /**
     * The editor is chosen by share type: mContentEdit for app shares, the content view's EditText
     * otherwise. Length is counted in chars, so 0 or more than 105 shows an alert and returns "",
     * and any valid text is returned unchanged.
     */
    private String getContent() {
        String str = "";
        int len = 0;
        if (mShareType == Share.SHARE_TYPE_APP) {
            len = mContentEdit.getText().length();
            str = mContentEdit.getText().toString();
        } else {
            len = mContentView.getEditText().getText().length();
            str = mContentView.getEditText().getText().toString();
        }
        if (len <= 0) {
            CommonUtils.showAlertDialog(this, "", "请输入分享内容");
            str = "";
        } else if (len > WEIBO_MAX_LENGTH) {
            CommonUtils.showAlertDialog(this, "", getString(R.string.text_exceed_tip));
            str = "";
        }
        return str;
    }

    /**
     * The WeChat send happens inside the image callback, so nothing is shared until
     * onImageResponse is called with the image for mWeiXinImg.
     */
    private void sendByWx(final boolean isFriend) {
        ImagePool mImagePool = new ImagePool();
        mImagePool.requestImage(mWeiXinImg, new ImagePool.ICallback() {

            @Override
            public void onImageResponse(Drawable d) {
                // The drawable is cast to BitmapDrawable, and the bitmap is kept in mBitMap.
                mBitMap = ((BitmapDrawable) d).getBitmap();
                // getContent is read again here, so the text sent is what the editor holds when
                // the image arrives, and an empty or too long edit shows its alert at that point.
                new Share(ShareBuyActivity.this).shareSoftWithWx(mTitleStr, mBitMap, getContent(), mURL, isFriend);
            }

        });
    }
}
