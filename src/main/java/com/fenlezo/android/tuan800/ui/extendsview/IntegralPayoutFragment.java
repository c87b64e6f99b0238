/*
 * Shows a paged, pull-to-refresh list of IntegralPayout items from a URL, with a type argument
 * that picks the empty-state texts and the button target. getInstance stores both values in the
 * arguments. onCreateView wires the adapter, request and response, sets the tip texts once, then
 * loads. PayoutResponse gates paging through its stored mWraper, fills the adapter and toggles the
 * RefreshDataView status bar. Pull-down and load-more gestures come back through onRefresh and
 * onMore.
 */
package com.fenlezo.android.tuan800.ui.extendsview;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.beans.IntegralPayout;
import com.fenlezo.android.tuan800.beanwrap.BeanWraper;
import com.fenlezo.android.tuan800.components.PageListRequest;
import com.fenlezo.android.tuan800.components.PageListResponse;
import com.fenlezo.android.tuan800.config.Settings;
import com.fenlezo.android.tuan800.parser.IntegralPayoutParser;
import com.fenlezo.android.tuan800.ui.IntegralGainActivity;
import com.fenlezo.android.tuan800.ui.IntegralShopActivity;
import com.fenlezo.android.tuan800.ui.adapters.IntegralPayoutAdapter;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.widget.ScrollOverListView;

@Deprecated
public class IntegralPayoutFragment extends Fragment implements
	ScrollOverListView.OnPullDownListener
{
    /**
     * These are the values for the "type" argument. Only ALL and INCOME are tested by name, so
     * EXPENDITURE, EXPIRED and any other value take the else branches.
     */
    public static final int ALL = 0;
    public static final int INCOME = 1;
    public static final int EXPENDITURE = 2;
    public static final int EXPIRED = 3;

    private Activity mActivity;

    private ScrollOverListView mListView;

    private IntegralPayoutAdapter mAdapter;

    private PayoutRequest mRequest;
    private PayoutResponse mResponse;

    private RefreshDataView mRefreshBar;

    /**
     * Both "url" and "type" are read back from the arguments on later loads and clicks.
     */
    public static Fragment getInstance( String url, int type )
    {
	Fragment fragment = new IntegralPayoutFragment();

	Bundle bundle = new Bundle();
	bundle.putString("url", url);
	bundle.putInt("type", type);

	fragment.setArguments(bundle);

	return fragment;
    }

    @Override
    public void onAttach( Activity activity )
    {
	super.onAttach(activity);
	mActivity = activity;
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState )
    {

	View view = inflater.inflate(R.layout.include_without_login_order, null);

	mListView = (ScrollOverListView) view.findViewById(R.id.lv_my_order);

	mRefreshBar = (RefreshDataView) view.findViewById(R.id.v_refresh_data);

	mAdapter = new IntegralPayoutAdapter(mActivity);
	mListView.setAdapter(mAdapter);
	mAdapter.setListView(mListView);

	mRequest = new PayoutRequest();
	mResponse = new PayoutResponse();
	mRequest.setPageResponseListener(mResponse);
	mRequest.setCookieEnable(true);

	setListener();

	// setText runs before loadData, so the tip is chosen once from the type and the userIntegral
	// of that moment; a later change to userIntegral does not update it until the view is
	// recreated.
	setText();

	loadData();

	return view;
    }

    private void setListener()
    {
	mListView.setOnPullDownListener(this);
	mRefreshBar.setBtnClickListener(new View.OnClickListener()
	{

	    public void onClick( View v )
	    {
		// The check is made at click time. For example, INCOME always opens the gain screen;
		// EXPIRED opens the shop if userIntegral is 50, and the gain screen if it is 0.
		if ((getArguments().getInt("type") == ALL || getArguments()
			.getInt("type") == INCOME)
			|| Settings.userIntegral == 0)
		{
		    IntegralGainActivity.invoke(mActivity);
		}
		else
		{
		    IntegralShopActivity.invoke(mActivity);
		}
	    }
	});
    }

    public void onRefresh()
    {
	// While a load is running, the refresh gesture is ignored and is closed when that load's
	// response or error arrives.
	if (!mRequest.isLoading())
	    loadData();
    }

    public void onMore()
    {
	// nextPage is refused in onStartRequest once the last page has been seen.
	mRequest.nextPage();
    }

    private void finishLoading()
    {
	mListView.loadMoreComplete();
	mListView.refreshComplete();
    }

    private void showLoading()
    {
	// An empty adapter gets the full-area loading state; otherwise the list header shows refresh
	// progress.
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
	mRequest.setImmediateLoad(true);
	// The page and page-size attribute names are set again on each load, before reload.
	mRequest.setBaseUrl(getArguments().getString("url"));
	mRequest.setPageResponseListener(mResponse);
	mRequest.setPageAttr("page");
	mRequest.setPageSizeAttr("per_page");
	mRequest.reload();
    }

    private void setText()
    {
	// The condition matches the click handler, so the tip text and the button's target stay
	// consistent.
	if (getArguments().getInt("type") == ALL
		|| getArguments().getInt("type") == INCOME
		|| Settings.userIntegral == 0)
	{
	    mRefreshBar.setTipContent(mActivity
		    .getString(R.string.integral_payout_data_null_big));
	    mRefreshBar.setTipBtn(mActivity
		    .getString(R.string.integral_payout_data_null_btn));
	}
	else
	{
	    mRefreshBar.setTipContent(mActivity
		    .getString(R.string.integral_payout_data_no_expired_big));
	    mRefreshBar.setTipBtn(mActivity
		    .getString(R.string.integral_payout_data_no_expired_btn));
	}
    }

    private class PayoutResponse extends PageListResponse<IntegralPayout>
    {
	/**
	 * Null until page 1 responds; it is read only when page > 1.
	 */
	private BeanWraper<IntegralPayout> mWraper;

	@Override
	public boolean onStartRequest( int page )
	{
	    boolean canLoad = true;
	    if (page > 1 && !mWraper.hasNext)
	    {
		mListView.loadDataFinish(mActivity
			.getString(R.string.pull_data_finish));
		canLoad = false;
	    }

	    return canLoad;
	}

	@Override
	public void onPageResponse( BeanWraper<IntegralPayout> wraper, int page )
	{
	    mWraper = wraper;

	    finishLoading();

	    mRefreshBar.setStatus(RefreshDataView.CurStatus.HIDE_ALL_STATUS);
	    // Only an empty item list leads to the empty state; unlike the expired-list fragment,
	    // userIntegral is not tested here.
	    if (CommonUtils.isEmpty(mWraper.allBeans))
	    {
		mListView.setHideHeader();

		mRefreshBar.setStatus(RefreshDataView.CurStatus.INTEGRAL_DATA_NULL);

	    }
	    else
	    {
		mListView.setShowHeader();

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

	    // The list is shown in both branches, so the empty state appears alongside the list rather
	    // than in its place.
	    mListView.setVisibility(View.VISIBLE);
	    mAdapter.setList(mWraper.allBeans);
	    mAdapter.notifyDataSetChanged();

	}

	@Override
	public void onError( String message, Throwable throwable, int page )
	{
	    finishLoading();

	    // Nothing loaded means the full no-network state; otherwise existing rows stay and the
	    // footer offers a retry.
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

    private class PayoutRequest extends PageListRequest<IntegralPayout>
    {

	@Override
	protected BeanWraper<IntegralPayout> parseData( String data )
	{
	    return IntegralPayoutParser.getPayoutData(data);
	}

    }
}
