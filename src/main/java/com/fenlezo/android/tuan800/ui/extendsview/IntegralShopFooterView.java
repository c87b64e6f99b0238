/*
 * A footer view that inflates a layout into itself and shows loading, load-more, last-page,
 * no-data and no-network states by changing a progress bar and a text line. setShow and setHide
 * toggle child 0 rather than this view, so the footer keeps its place in the parent. The
 * setLoading, setLoadFinish and setLoadLastPage methods call setShow first. The setNoData and
 * setNoNet methods only change the bar and text, so a hidden footer stays hidden.
 */
package com.fenlezo.android.tuan800.ui.extendsview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlezo.android.R;

/**
 * <p>
 * Description: 列表更多
 * </p>
 */
@Deprecated
public class IntegralShopFooterView extends LinearLayout
{
    private ProgressBar mProgressBar;// 进行条
    private TextView mLoadingMsg;// 提示信息

    public IntegralShopFooterView(Context context)
    {
	super(context);
	init();
    }

    public IntegralShopFooterView(Context context, AttributeSet attrs)
    {
	super(context, attrs);
	init();
    }

    /**
     * 
     * @description 初始化布局和控件
     */
    private void init()
    {
	// Inflating with this as root attaches the content as children; setShow and setHide act on
	// child 0.
	LayoutInflater.from(getContext()).inflate(
		R.layout.include_integral_shop_footer_view, this);
	mProgressBar = (ProgressBar) findViewById(R.id.progress);
	mLoadingMsg = (TextView) findViewById(R.id.more_view_id);

    }

    /**
     * 
     * @description 正在加载
     */
    public void setLoading()
    {
	this.setShow();
	mProgressBar.setVisibility(View.VISIBLE);
	mLoadingMsg.setText("加载中...");
    }

    /**
     * 
     * @description 加载结束
     */
    public void setLoadFinish()
    {
	this.setShow();
	mProgressBar.setVisibility(View.GONE);
	mLoadingMsg.setText("点击加载更多");
    }

    /**
     * 
     * @description 最后一页
     */
    public void setLoadLastPage()
    {
	this.setShow();
	mProgressBar.setVisibility(View.GONE);
	mLoadingMsg.setText("数据全部加载完毕");
    }

    public void setShow()
    {
	this.getChildAt(0).setVisibility(View.VISIBLE);
    }

    public void setHide()
    {
	this.getChildAt(0).setVisibility(View.GONE);
    }

    public void setNoData()
    {
	// setShow is not called here, so the footer's visibility is left as it was.
	mProgressBar.setVisibility(View.GONE);
	mLoadingMsg.setText(R.string.app_no_deal_info);
    }

    public void setNoData(String str)
    {
	mProgressBar.setVisibility(View.GONE);
	mLoadingMsg.setText(str);
    }

    public void setNoNet()
    {
	mProgressBar.setVisibility(View.GONE);
	mLoadingMsg.setText(R.string.app_net_error);
    }

}
