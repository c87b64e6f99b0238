/*
 * A list footer that inflates a layout into itself and shows loading, load-more, last-page,
 * no-data, no-network and a fallback prompt by changing a progress bar and a text line. setShow
 * and setHide toggle child 0 rather than this view, so the footer keeps its place in the list. The
 * setLoading, setLoadFinish, setLoadLastPage and setNoMoreBuyDeal methods show the footer first.
 * The setNoData overloads and setNoNet only change the bar and text.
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
public class ListMoreView extends LinearLayout
{
    private ProgressBar mProgressBar;// 进行条
    private TextView mLoadingMsg;// 提示信息

    public ListMoreView(Context context)
    {
	super(context);
	init();
    }

    public ListMoreView(Context context, AttributeSet attrs)
    {
	super(context, attrs);
	init();
    }

    /**
     * 
     * @description 初始化布局和控件
     */
    public void init()
    {

	// Inflating with this as root attaches the content as children; setShow and setHide act on
	// child 0.
	LayoutInflater.from(getContext()).inflate(R.layout.list_item_more, this);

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
	// Unlike the other states, the last-page text comes from a string resource, the same one the
	// fragments use for their finish message.
	mLoadingMsg.setText(R.string.pull_data_finish);
    }

    public void setNoMoreBuyDeal()
    {
	this.setShow();
	mProgressBar.setVisibility(View.GONE);
	mLoadingMsg.setText("可买团购太少?看看全部团购");
    }

    public void setShow()
    {
	// Only child 0 changes visibility; the view itself stays visible and keeps its layout slot.
	this.getChildAt(0).setVisibility(View.VISIBLE);
    }

    public void setHide()
    {
	this.getChildAt(0).setVisibility(View.GONE);
    }

    public void setNoData()
    {
	// setShow is not called, so a hidden footer keeps its hidden state and only its content
	// changes.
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
