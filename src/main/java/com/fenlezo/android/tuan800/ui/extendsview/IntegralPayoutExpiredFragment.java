/*
 * Shows a paged, pull-to-refresh list of MyIntegralExpired items loaded from a URL passed in the
 * fragment arguments. getInstance stores the URL, and onCreateView wires the adapter, the request
 * and its response listener, then starts the first load. The request reports back to
 * PayoutExpiredResponse, which decides whether a page may start, fills the adapter and switches
 * between the list and the RefreshDataView status bar. Pull-down and load-more gestures come back
 * through onRefresh and onMore. The response's mWraper keeps the last page result and gates
 * further paging.
 */
package com.fenlezo.android.tuan800.ui.extendsview;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.beans.MyIntegralExpired;
import com.fenlezo.android.tuan800.beanwrap.BeanWraper;
import com.fenlezo.android.tuan800.components.PageListRequest;
import com.fenlezo.android.tuan800.components.PageListResponse;
import com.fenlezo.android.tuan800.config.Settings;
import com.fenlezo.android.tuan800.parser.MyIntegralParser;
import com.fenlezo.android.tuan800.ui.IntegralGainActivity;
import com.fenlezo.android.tuan800.ui.adapters.IntegralPayoutExpiredAdapter;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.widget.ScrollOverListView;

@Deprecated
public class IntegralPayoutExpiredFragment extends Fragment implements
	ScrollOverListView.OnPullDownListener
{

    private Activity mActivity;

    private ScrollOverListView mListView;

    private IntegralPayoutExpiredAdapter mAdapter;

    private PayoutExpiredRequest mRequest;
    private PayoutExpiredResponse mResponse;

    private RefreshDataView mRefreshBar;

    /**
     * The URL is stored under "url", and loadData reads it back on every load, so the fragment
     * needs arguments carrying that key.
     */
    public static Fragment getInstance( String url )
    {
	Fragment fragment = new IntegralPayoutExpiredFragment();

	Bundle bundle = new Bundle();
	bundle.putString("url", url);

	fragment.setArguments(bundle);

	return fragment;
    }

    @Override
    public void onAttach( Activity activity )
    {
	super.onAttach(activity);
	// The activity is used for string lookups and for starting activities from callbacks, and
	// onCreateView builds the adapter with it; Android runs onAttach before onCreateView.
	mActivity = activity;
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState )
    {

	// The layout is inflated with a null parent, so the root gets no layout params from the
	// container.
	View view = inflater.inflate(R.layout.include_without_login_order, null);

	mListView = (ScrollOverListView) view.findViewById(R.id.lv_my_order);

	mRefreshBar = (RefreshDataView) view.findViewById(R.id.v_refresh_data);

	mAdapter = new IntegralPayoutExpiredAdapter(mActivity);
	mListView.setAdapter(mAdapter);
	mAdapter.setListView(mListView);

	// A fresh request/response pair is made on each view creation, replacing any earlier pair.
	mRequest = new PayoutExpiredRequest();
	mResponse = new PayoutExpiredResponse();
	mRequest.setPageResponseListener(mResponse);
	mRequest.setCookieEnable(true);

	setListener();

	loadData();

	return view;
    }

    private void setListener()
    {
	// This fragment receives onRefresh and onMore from the list, while the status bar's button
	// opens IntegralGainActivity.
	mListView.setOnPullDownListener(this);
	mRefreshBar.setBtnClickListener(new View.OnClickListener()
	{

	    public void onClick( View v )
	    {
		IntegralGainActivity.invoke(mActivity);
	    }
	});
    }

    public void onRefresh()
    {
	// A pull refresh is ignored while a request is in flight, so two reloads never overlap; the
	// gesture is still closed by finishLoading when the running request answers.
	if (!mRequest.isLoading())
	    loadData();
    }

    public void onMore()
    {
	// The page request passes through onStartRequest, which can refuse it once the last page is
	// known.
	mRequest.nextPage();
    }

    private void finishLoading()
    {
	mListView.loadMoreComplete();
	mListView.refreshComplete();
    }

    private void showLoading()
    {
	// If nothing is shown yet, the full-area loading state is used; otherwise the list's own
	// refresh header shows progress over the existing rows.
	if (mAdapter.getCount() == 0)
	{
	    mRefreshBar.setStatus(RefreshDataView.CurStatus.LOAD_DATA_STATUS);
	}
	else
	{
	    mListView.update2RefreshStatus();
	}
    }

    private void loadData()
    {
	showLoading();
	// Every paging setting is reapplied before reload, with "page" and "per_page" as the page and
	// page-size attribute names.
	mRequest.setImmediateLoad(true);
	mRequest.setBaseUrl(getArguments().getString("url"));
	mRequest.setPageResponseListener(mResponse);
	mRequest.setPageAttr("page");
	mRequest.setPageSizeAttr("per_page");
	mRequest.reload();
    }

    private class PayoutExpiredResponse extends
	    PageListResponse<MyIntegralExpired>
    {
	/**
	 * Null until the first response arrives; onStartRequest reads it only for page > 1.
	 */
	private BeanWraper<MyIntegralExpired> mWraper;

	@Override
	public boolean onStartRequest( int page )
	{
	    boolean canLoad = true;
	    // For example, if page 2 arrived with hasNext false, a request for page 3 shows the finish
	    // text and returns false.
	    if (page > 1 && !mWraper.hasNext)
	    {
		mListView.loadDataFinish(mActivity
			.getString(R.string.pull_data_finish));
		canLoad = false;
	    }

	    return canLoad;
	}

	@Override
	public void onPageResponse( BeanWraper<MyIntegralExpired> wraper, int page )
	{
	    mWraper = wraper;

	    finishLoading();

	    mRefreshBar.setStatus(RefreshDataView.CurStatus.HIDE_ALL_STATUS);

	    // Either an empty result or a Settings.userIntegral of 0 gives the empty state, so a user
	    // with zero points sees the empty tip even if items came back.
	    if (CommonUtils.isEmpty(wraper.allBeans)
		    || Settings.userIntegral == 0)
	    {
		mListView.setHideHeader();
		mListView.setVisibility(View.GONE);

		mRefreshBar.setStatus(RefreshDataView.CurStatus.INTEGRAL_DATA_NULL);
		mRefreshBar.setTipContent(mActivity
			.getString(R.string.integral_payout_data_null_big));
		mRefreshBar.setTipBtn(mActivity
			.getString(R.string.integral_payout_data_null_btn));
	    }
	    else
	    {
		mListView.setShowHeader();
		mListView.setVisibility(View.VISIBLE);
		if (wraper.hasNext)
		{
		    mListView.setShowFooter();
		}
		else
		{
		    mListView.loadDataFinish(mActivity
			    .getString(R.string.pull_data_finish));
		}
	    }

	    // The adapter gets the list in both branches, so getCount in showLoading and onError
	    // matches what was returned.
	    mAdapter.setList(wraper.allBeans);
	    mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onError( String message, Throwable throwable, int page )
	{
	    finishLoading();

	    // With nothing on screen, the no-network state fills the area; otherwise the rows stay and
	    // the footer and header show retry and failure text.
	    if (mAdapter.getCount() == 0)
	    {
		mRefreshBar.setStatus(RefreshDataView.CurStatus.NO_NET_STATUS);
	    }
	    else
	    {
		mListView.loadCompleteMsg(mActivity
			.getString(R.string.pull_click_again_label));
		mListView.onRefreshMsg("刷新失败");
	    }
	}

    }

    private class PayoutExpiredRequest extends
	    PageListRequest<MyIntegralExpired>
    {

	@Override
	protected BeanWraper<MyIntegralExpired> parseData( String data )
	{
	    return MyIntegralParser.getExchangeWraper(data);
	}

    }
}
