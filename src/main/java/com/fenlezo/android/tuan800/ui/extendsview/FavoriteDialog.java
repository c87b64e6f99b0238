/*
 * Adds a deal to or removes it from the logged-in user's favorites inside a LoadingDialog.
 * doInBackground sends the request and returns the response text. doStuffWithResult reads its
 * status, updates mFavorite and the id set from Settings.getFavoriteDealIds, shows a toast, and
 * passes the resulting state to the subclass through setFavorite. With no user logged in, neither
 * step does anything.
 */
package com.fenlezo.android.tuan800.ui.extendsview;

import android.content.Context;
import android.widget.Toast;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.framework.net.HttpRequester;
import com.fenlezo.android.framework.store.beans.CookieTable;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.tuan800.base.LoadingDialog;
import com.fenlezo.android.tuan800.beans.Deal;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.config.Settings;
import com.fenlezo.android.tuan800.task.FavoriteAttendTask;
import com.fenlezo.android.tuan800.utils.HttpRequestUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基本的异步弹出dialog,获取数据然后进行相关的处理
 */
public abstract class FavoriteDialog extends LoadingDialog<String, String> {
	protected String json;
	protected Context mContext;
	protected Deal mDeal;
	/**
	 * Current favorite state; it decides whether the next request removes or adds the deal.
	 */
	public boolean mFavorite;

	public FavoriteDialog(Context context, Deal deal, boolean favorite) {
		super(context, R.string.app_data_loading, R.string.app_net_timeout, true);
		mContext = context;
		this.mDeal = deal;
		this.mFavorite = favorite;
	}

	@Override
	public String doInBackground(String... mUri) {
		String json = null;
		if (Session2.isLogin()) {
			try {
				HttpRequester httpRequester = new HttpRequester();
				// 设置Cookie
				httpRequester.setCookie(CookieTable.getInstance().getCookieByDomain("fenlezo.com"));
				HashMap<String, Object> params = new HashMap<String, Object>();

				// A deal already favorited is removed through HttpRequestUtils.deleteHttp on
				// REMOVE_FAVORITE plus the deal id. Otherwise its id is posted as the dealId
				// string parameter to ADD_FAVORITE_URL.
				if (mFavorite) {
					json = HttpRequestUtils.deleteHttp(NetworkConfig.getNetConfig().REMOVE_FAVORITE + mDeal.mId, httpRequester);
				} else {
					params.put("dealId", mDeal.mId + "");
					httpRequester.setParams(params);
					json = ServiceManager.getNetworkService().postSync(NetworkConfig.getNetConfig().ADD_FAVORITE_URL, httpRequester);
				}

			} catch (Exception e) {
				// Any failure is printed and leaves json null, which the result step treats as a
				// network error.
				e.printStackTrace();
			}
		}
		return json;
	}

	@Override
	public void doStuffWithResult(String result) {
		if (Session2.isLogin()) {
			// A null result keeps the old state and still calls setFavorite with it.
			if (result == null) {
				showToast(mContext.getString(R.string.app_net_error_msg));
				setFavorite(mFavorite);
			} else {
				try {
					JSONObject object = new JSONObject(result);
					int status = object.optInt("status");
					String msg = object.optString("message");
					if (!mFavorite) {
						// Adding: 201 and 409 both end with the deal marked favorite and its id in
						// the set, and 409 also calls FavoriteAttendTask.getFavoriteDealIds. Any
						// other status shows the server message and keeps the state.
						if (status == 201) {
							LogUtil.d("favorite status = " + status + ", msg = " + msg);
							showToast("收藏成功");
							mFavorite = true;
							Settings.getFavoriteDealIds().add(String.valueOf(mDeal.mId));
						} else if (status == 409){
							LogUtil.d("favorite status = " + status + ", msg = " + msg);
							FavoriteAttendTask.getFavoriteDealIds();
							showToast("商品已收藏");
							mFavorite = true;
							Settings.getFavoriteDealIds().add(String.valueOf(mDeal.mId));
						} else {
							LogUtil.d("favorite status = " + status + ", msg = " + msg);
							showToast(msg);
						}
					} else {
						// Removing mirrors this: 200 and 409 clear the state and drop the id, and
						// other statuses only show the message.
						if (status == 200) {
							LogUtil.d("no favorite status = " + status + ", msg = " + msg);
							showToast("取消收藏成功");
							mFavorite = false;
							Settings.getFavoriteDealIds().remove(String.valueOf(mDeal.mId));
						} else if (status == 409){
							LogUtil.d("no favorite status = " + status + ", msg = " + msg);
							FavoriteAttendTask.getFavoriteDealIds();
							showToast("商品已取消");
							mFavorite = false;
							Settings.getFavoriteDealIds().remove(String.valueOf(mDeal.mId));
						} else {
							LogUtil.d("no favorite status = " + status + ", msg = " + msg);
							showToast(msg);
						}
					}
					setFavorite(mFavorite);
					
				} catch (JSONException e) {
					LogUtil.e(e);
					// A parse failure reports the current state without changing mFavorite.
					setFavorite(mFavorite);
				}
			}
		}
	}

	private void showToast(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}

	public abstract void setFavorite(Boolean favorite);
}
