/*
 * Shows a bottom-anchored share sheet and sends one deal's title, text, link and image to
 * whichever target the user taps: WeChat friends or moments, QQ, Qzone, Sina or Tencent weibo,
 * Renren, SMS, or another installed app picked from a list. Callers get a Builder from
 * invoteBuilder, which stores the content, then call show, which runs create on first use. create
 * inflates the layout, builds a Message from the stored content, sets up the Tencent client and
 * wires every target view to the Builder. Each tap logs an analytics event, usually dismisses the
 * sheet, and hands off to the matching SDK or helper, which reports back through toasts or the
 * log.
 */
package com.fenlezo.android.tuan800.ui.model;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.fenlezo.android.R;
import com.fenlezo.android.framework.analytics.Analytics;
import com.fenlezo.android.framework.share.Message;
import com.fenlezo.android.framework.share.Weibo;
import com.fenlezo.android.framework.share.WeiboAuthenticationListener;
import com.fenlezo.android.framework.share.WeiboShareListener;
import com.fenlezo.android.framework.util.ImagePool;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.beans.AppInfo;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.oauthv2.RennAuth;
import com.fenlezo.android.tuan800.oauthv2.ShareWeibo;
import com.fenlezo.android.tuan800.ui.ShareAuthenticatedActivity;
import com.fenlezo.android.tuan800.ui.adapters.ShareAdapter;
import com.fenlezo.android.tuan800.ui.extendsview.OrderLoadingDialog;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.utils.PhoneUtils;
import com.fenlezo.android.tuan800.utils.ShareUtils;
import com.fenlezo.android.wxapi.WXAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ShareDialog extends Dialog {
    public ShareDialog(Context context, int theme){
        super(context, theme);
    }

    /**
     * Runs after super.onCreate so the window exists; the attributes pin the dialog to the bottom
     * edge at full display width with the style's window animation, and touching outside cancels
     * it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        Display d = window.getWindowManager().getDefaultDisplay();
        layoutParams.width = d.getWidth();
        layoutParams.windowAnimations = R.style.filter_dialog_animation;
        this.getWindow().setAttributes(layoutParams);
        this.setCanceledOnTouchOutside(true);
    }

	/**
	 * The share content is held in static fields, so every Builder shares the values from the
	 * latest invoteBuilder call. The activity is kept by each Builder.
	 */
	public static class Builder implements android.view.View.OnClickListener, AdapterView.OnItemClickListener {
		private Activity mContext;
		/**
		 * Set at the end of create; show and dismiss reuse it and call create only while it is
		 * still null.
		 */
		private ShareDialog mDialog;
		private ImageView mMMImg;
		private ImageView mMMFImg;
        private ImageView mSinaImg; // 新浪微博/
        private ImageView mQQWeiboImg;// QQ 微博
        private ImageView mQQImg; // QQ
        private ImageView mQoneImg; // QZone
		private ImageView mRenRenImg; //人人网
        private ImageView mMmsImg; // 短信
        private ListView mAppListView; // 其他应用
		/**
		 * Built once per create from the static content; the Renren branch rewrites its comment,
		 * and later shares from this Builder then see that change.
		 */
		private Message message;
        private AppInfo mCurrApp;
        private List<AppInfo> mAppList;
        private ShareAdapter mShareAdapter;
        private Tencent mTencent;
        /**
         * Shown before an asynchronous share starts and dismissed in that share's callback.
         */
        private OrderLoadingDialog loadingDialog;
		private ProgressDialog pd;
        private static String mTitle;
        private static String mShareDate;
        private static String mShareIcon;
        private static String mShareUrl;
        private static String mWeixinIcon;
		/**
		 * Zero means no deal-specific WeChat link; shareSoftWithWx resets it to zero after using
		 * it once.
		 */
		private static int mDealId;

		/**
		 * Only the first dealId value is read; when none is passed, mDealId keeps whatever it
		 * held, so an id stored earlier and not yet used by a WeChat share stays in effect.
		 */
		public static Builder invoteBuilder(
				Activity context, String title, String shareDate, String shareIcon, String shareUrl, String weixinIcon, int...dealId) {
			Builder builder = new Builder();
			builder.mContext = context;
			mTitle = title;
			mShareDate = shareDate;
			mShareIcon = shareIcon;
			mShareUrl = shareUrl;
			mWeixinIcon = weixinIcon;
			if(dealId != null && dealId.length > 0){
				mDealId = dealId[0];
			}
			return builder;
		}

		/**
		 * The views must be looked up before setView and setListener use them, and mDialog is
		 * assigned only at the end, so show and dismiss see a fully wired dialog.
		 */
		public ShareDialog create() {
            ShareDialog dialog = new ShareDialog(mContext,R.style.custom_dialog_style);
            View layout = LayoutInflater.from(mContext).inflate(
                    R.layout.include_share_app_list, null);
			mMMImg = (ImageView) layout.findViewById(R.id.img_share_mm);
			mMMFImg = (ImageView) layout.findViewById(R.id.img_share_mm_f);
            mQQImg = (ImageView) layout.findViewById(R.id.img_share_qq);
            mQoneImg = (ImageView) layout.findViewById(R.id.img_share_qone);
            mSinaImg = (ImageView) layout.findViewById(R.id.img_share_sina_weibo);
			mQQWeiboImg = (ImageView) layout.findViewById(R.id.img_share_qq_weibo);
			mRenRenImg = (ImageView) layout.findViewById(R.id.img_share_renren);
            mMmsImg = (ImageView) layout.findViewById(R.id.img_share_mms);
            mAppListView = (ListView) layout.findViewById(R.id.lv_share_app_list);

                //设置分享的内容
                message=new Message();
                message.title =  mTitle;
                message.url =  mShareUrl;
                // The comment joins the share text and the link with a space, the same text the
                // SMS branch sends.
                message.comment =mShareDate + " " + mShareUrl;
                message.summary = mShareDate;
                message.site = "http://www.groupbuy.example";
                message.fromurl = "http://www.groupbuy.example";
                message.nswb = 1;
                message.fromType = "优惠购";
                message.imageUrl = mShareIcon;

                // Turns a .webp icon link into a .jpg link; for example "x/p.jpg.webp" loses its
                // last five characters to become "x/p.jpg", while "x/p.webp" becomes "x/p" and
                // then "x/p.jpg". The isEmpty check keeps a null or empty icon out of endsWith.
                if(!StringUtil.isEmpty(mShareIcon) && mShareIcon.endsWith("webp")){
                    message.imageUrl = mShareIcon.substring(0,mShareIcon.length()-5);
                    if(!message.imageUrl.endsWith(".jpg")) {
                        message.imageUrl = message.imageUrl + ".jpg";
                    }
                }
			//获取Tencent实例
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",mContext);
            loadingDialog = new OrderLoadingDialog(mContext);


			setView();
			setListener(dialog);
			dialog.setContentView(layout);
			return (mDialog = dialog);
		}

		/**
		 * The finishing check avoids attaching a window to an activity that is closing, and the
		 * isShowing check makes repeated calls harmless.
		 */
		public ShareDialog show() {
			ShareDialog dialog = mDialog == null ? create() : mDialog;
			if (!mContext.isFinishing() && !dialog.isShowing())
				dialog.show();
			return dialog;
		}

		/**
		 * Called at the start of most target handlers so the sheet closes before the share UI
		 * appears; if create never ran, it builds a dialog only to find it hidden.
		 */
		public void dismiss() {
			ShareDialog dialog = mDialog == null ? create() : mDialog;
			if (dialog.isShowing())
				dialog.dismiss();
		}

		private void setView() {
            // The same list object backs both the adapter and onItemClick, so a clicked position
            // maps directly to its AppInfo.
            mShareAdapter = new ShareAdapter(mContext);
            mAppList = ShareUtils.getAppList(mContext);
            mShareAdapter.setList(mAppList);
            mAppListView.setAdapter(mShareAdapter);

		}

		private void setListener(ShareDialog dialog) {
			mMMImg.setOnClickListener(this);
			mMMFImg.setOnClickListener(this);
            mQQImg.setOnClickListener(this);
            mQoneImg.setOnClickListener(this);
            mSinaImg.setOnClickListener(this);
            mQQWeiboImg.setOnClickListener(this);
            mRenRenImg.setOnClickListener(this);
            mMmsImg.setOnClickListener(this);
            mAppListView.setOnItemClickListener(this);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 分享到其他应用：与短信相同的文字和链接
			dismiss();
			mCurrApp = mAppList.get(position);
			ShareUtils.shareText(mContext, mCurrApp, mTitle, mShareDate, mShareUrl);
		}

		@Override
		public void onClick(View v) {
			// Each branch logs an analytics event with its own t value before sharing.
			switch (v.getId()) {
                //分享给微信好友
			case R.id.img_share_mm:
				dismiss();
                // The loading dialog covers the image download in shareSoftWithWx, whose callback
                // dismisses it.
                loadingDialog.setMessage("加载中...");
                loadingDialog.show();
                Analytics.onEvent(mContext,"s","t=2");
                // A friend share gets a fixed title with the share text as its description; the
                // moments branch below uses the share text as its title and an empty description.
                shareSoftWithWx("团购大全", mWeixinIcon, mShareDate, mShareUrl,false);
				break;
                //微信朋友圈
			case R.id.img_share_mm_f:
				dismiss();
                loadingDialog.setMessage("加载中...");
                loadingDialog.show();
                Analytics.onEvent(mContext, "s", "t=8");
                shareSoftWithWx(mShareDate, mWeixinIcon, "", mShareUrl,true);
				break;
            case R.id.img_share_qq:
                Analytics.onEvent(mContext, "s", "t=9");
                dismiss();
                // QQ reads the Message fields under these keys; the image here is a single URL
                // string, unlike the list that Qzone takes.
                Bundle params = new Bundle();
                params.putString("title",message.title );
                params.putString("summary", message.summary);
                params.putString("targetUrl",message.url);
                params.putString("imageUrl", message.imageUrl);
                params.putString("appName", message.fromType);
                doShareToQQ(params);
                break;
            case R.id.img_share_qone:
                dismiss();
                Analytics.onEvent(mContext, "s", "t=7");
                shareToQzone();
                break;
                //新浪微博
			case R.id.img_share_sina_weibo:
				dismiss();
				Analytics.onEvent(mContext,"s","t=3");
                // With a stored authorization, the post uses the token stored under the same
                // number passed to isDelegation; otherwise this branch only starts authentication
                // and toasts its result, and nothing is posted.
                if(ShareWeibo.isDelegation(1)){
                    loadingDialog.show();
                    ShareWeibo.getSinaWeibo(mContext).share(message, ShareWeibo.getToken(1), new WeiboShareListener() {
                            @Override
                            public void onPostSuccess(String r) {
                                loadingDialog.dismiss();
                                CommonUtils.showToastMessage(mContext,r);
                            }
                            @Override
                            public void onPostFailure(String message) {
                                loadingDialog.dismiss();
                                CommonUtils.showToastMessage(mContext,message);
                            }
                        });
                }else{
                    ShareWeibo.getSinaWeibo(mContext).authenticated("", new WeiboAuthenticationListener() {
                        @Override
                        public void onAuthenticationSuccess(String result) {
                            CommonUtils.showToastMessage(mContext,result);
                        }

                        @Override
                        public void onAuthenticationFailure(String errorMsg) {
                            CommonUtils.showToastMessage(mContext,errorMsg);
                        }

                    });
                }

                break;
                //腾讯微博
			case R.id.img_share_qq_weibo:
                dismiss();
                Analytics.onEvent(mContext,"s","t=4");
                if(ShareWeibo.isDelegation(2)){
                    loadingDialog.show();
                    ShareWeibo.getTencentWeibo(mContext).share(message, ShareWeibo.getToken(2), new WeiboShareListener() {

                        @Override
                        public void onPostSuccess(String r) {
                            loadingDialog.dismiss();
                            CommonUtils.showToastMessage(mContext,r);
                        }

                        @Override
                        public void onPostFailure(String message) {
                            loadingDialog.dismiss();
                            CommonUtils.showToastMessage(mContext,message);
                        }
                    });
                }else{
                    // Without authorization, this target opens ShareAuthenticatedActivity with the
                    // message instead of authenticating inline.
                    authenticated(message, message.title, ShareWeibo.getTencentWeibo(mContext));
                }
				break;
			case R.id.img_share_renren:
                dismiss();
				Analytics.onEvent(mContext,"s","t=5");
                if(ShareWeibo.isDelegation(4)){
                    loadingDialog.show();
                    // This overwrites the Builder's shared Message, so Renren posts only the
                    // summary, and any later share from this Builder also sends the summary as its
                    // comment.
                    message.comment=message.summary;
                    ShareWeibo.getRenn(mContext).share(message, ShareWeibo.getToken(4), new WeiboShareListener() {

                        @Override
                        public void onPostSuccess(String r) {
                            loadingDialog.dismiss();
                            CommonUtils.showToastMessage(mContext,r);
                        }

                        @Override
                        public void onPostFailure(String message) {
                            loadingDialog.dismiss();
                            CommonUtils.showToastMessage(mContext,message);
                        }
                    });
                }else{
                    // This only starts Renren authorization; nothing is posted in this tap.
                    RennAuth.getRennAuth(mContext).renrenAuth();
                }
				break;
                //短信分享
            case R.id.img_share_mms:
                Analytics.onEvent(mContext, "s", "t=0");
                // SMS sends the share text and link without dismissing the sheet or showing the
                // loading dialog.
                PhoneUtils.sendSms(mContext, mShareDate + " " + mShareUrl);
			default:
				break;
			}
		}

        /**
         * Message and Weibo travel as Intent extras, so both must be Serializable or Parcelable;
         * the activity reads them under these three keys.
         */
        public void authenticated(Message message, String title, Weibo weibo) {
            Intent intent = new Intent(mContext, ShareAuthenticatedActivity.class);
            intent.putExtra("authenticated_title", title);
            intent.putExtra("intent_message", message);
            intent.putExtra("weibo_extra", weibo);
            mContext.startActivity(intent);
        }

        /**
         * 分享功能到QQ
         */
        private void doShareToQQ(Bundle params) {
            // Outcomes are only logged: a completed QQ share shows no toast, unlike Qzone.
            IUiListener listener = new IUiListener() {
                @Override
                public void onComplete(JSONObject jsonObject) {
                }

                protected void doComplete(JSONObject values) {
                    LogUtil.d("shareToQQ:onCompete");
                }

                @Override
                public void onError(UiError e) {
                    LogUtil.d("onError code:" + e.errorCode + ", msg:"
                            + e.errorMessage + ", detail:" + e.errorDetail);
                }

                @Override
                public void onCancel() {
                    LogUtil.d("onCancel");
                }
            };
            mTencent.shareToQQ(mContext, params, listener);
        }

        private void shareToQzone() {
            // Qzone expects imageUrl as a list, so the single image is wrapped; req_type is passed
            // as 0.
            final ArrayList<String> imgList = new ArrayList<String>();
            imgList.add(message.imageUrl);

            final Bundle params = new Bundle();
            params.putInt("req_type", 0);
            params.putString("title", message.title);// 标题
            params.putString("summary",message.summary);// 摘要
            params.putString("targetUrl", message.url);// 内容地址
            params.putStringArrayList("imageUrl", imgList);
            mTencent.shareToQzone(mContext, params,
                    new IUiListener() {
                        @Override
                        public void onComplete(JSONObject jsonObject) {
                            CommonUtils.showToastMessage(mContext, "分享成功");
                        }

                        @Override
                        public void onError(UiError uiError) {
                           CommonUtils.showToastMessage(mContext, "分享失败");
                        }

                        @Override
                        public void onCancel() {
                            CommonUtils.showToastMessage(mContext, "分享取消");
                        }
                    });
        }

        /**
         * 分享软件到微信
         * @param title 标题
         * @param imgUrl 图片链接
         * @param content 文本内容
         */
        public void shareSoftWithWx(String title,String imgUrl,String content,String url,boolean isFriend){
            // imgUrl must be non-null because endsWith is called on it directly; the .webp to .jpg
            // rewrite matches the one in create.
            if (imgUrl.endsWith("webp")) {
                imgUrl = imgUrl.substring(0, imgUrl.length() - 5);
                if (!imgUrl.endsWith(".jpg")) {
                    imgUrl = imgUrl + ".jpg";
                }
            }
			String mURL = null;
			// A nonzero deal id swaps the link for the WeChat deal page, built from WEIXIN_WAP_URL
			// with id as its parameter. Resetting mDealId means the next WeChat share without a
			// new id uses the ordinary link.
			if(mDealId != 0){// 分享到微信特价专用接口
				HashMap<String, String> params = new HashMap<>();
				params.put("id", "" + mDealId);
				mURL = NetworkConfig.getUrl(NetworkConfig.getNetConfig().WEIXIN_WAP_URL, params);
				mDealId = 0;
			}
			// Link priority is the deal page, then the url argument if it is non-empty, then the
			// configured SHARE_URL; for example, mDealId 0 with an empty url gives SHARE_URL.
			final String finalMURL = mURL != null ? mURL : !StringUtil.isEmpty(url) ? url : NetworkConfig.getNetConfig().SHARE_URL;
			// The image is fetched asynchronously; the callback closes the loading dialog and
			// casts the Drawable to BitmapDrawable, so the pool must deliver a bitmap drawable.
			new ImagePool().requestImage(imgUrl, new ImagePool.ICallback() {
				@Override
				public void onImageResponse(Drawable d) {
					loadingDialog.dismiss();
					Bitmap mBitMap = ((BitmapDrawable) d).getBitmap();
					// isFriend is true from the moments button and false from the friend button.
					boolean isSend = WXAgent.sendMsgToWx(title, mBitMap, content, finalMURL, isFriend);
					weixinTips(isSend);
				}
			});
        }

        /**
         * A false result from sendMsgToWx is reported as WeChat missing or too old; a successful
         * send shows nothing.
         */
        private void weixinTips(boolean isSend){
            if(!isSend){
                CommonUtils.showToastMessage(mContext, "请安装微信或升级微信");
            }
        }
    }

}
