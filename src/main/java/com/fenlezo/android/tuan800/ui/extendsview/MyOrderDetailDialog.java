/*
 * Shows an order action dialog with up to four choices (consume, buy, delete, cancel). The mode
 * passed to the constructor decides which choices appear once onCreate runs. Taps dismiss the
 * dialog and then call the matching OperatingResult method; cancel only dismisses. setOperating
 * must be called before the user taps consume, buy or delete, since onClick calls the stored
 * callback directly.
 */
package com.fenlezo.android.tuan800.ui.extendsview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenlezo.android.R;

public class MyOrderDetailDialog extends Dialog implements View.OnClickListener
{

    public static final int BUY_SESSION_Y = 0;
    public static final int BUY_SESSION_N = 1;
    public static final int BUY_REFUND = 3;

    private TextView mConsume;
    private TextView mBuy;
    private TextView mDelete;
    private TextView mCancel;

    private OperatingResult mOperating;

    /**
     * The mode is read only in setShow during onCreate, so it is fixed once the dialog has been
     * created.
     */
    private int mShowInt;

    public MyOrderDetailDialog(Context context, int showInt)
    {
	super(context, R.style.custom_dialog_style);

	mShowInt = showInt;
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
	super.onCreate(savedInstanceState);

	setContentView(R.layout.dlg_my_order_detail);
	// Window animations are set after setContentView, on the dialog's own window.
	getWindow().setWindowAnimations(R.style.filter_dialog_animation);

	mConsume = (TextView) findViewById(R.id.tv_my_order_detail_consume);
	mBuy = (TextView) findViewById(R.id.tv_my_order_detail_buy);
	mDelete = (TextView) findViewById(R.id.tv_my_order_detail_delete);
	mCancel = (TextView) findViewById(R.id.tv_my_order_detail_cancel);

	mConsume.setOnClickListener(this);
	mBuy.setOnClickListener(this);
	mDelete.setOnClickListener(this);
	mCancel.setOnClickListener(this);

	setShow();
    }

    private void setShow()
    {
	// All four are hidden first and the switch shows the ones the mode needs. For example,
	// BUY_SESSION_N shows buy, delete and cancel; any unlisted value leaves all four hidden.
	mConsume.setVisibility(View.GONE);
	mBuy.setVisibility(View.GONE);
	mDelete.setVisibility(View.GONE);
	mCancel.setVisibility(View.GONE);

	switch (mShowInt)
	{
	    case BUY_SESSION_Y:
	    {
		mConsume.setVisibility(View.VISIBLE);
		mBuy.setVisibility(View.VISIBLE);
		mDelete.setVisibility(View.VISIBLE);
		mCancel.setVisibility(View.VISIBLE);
	    }
		break;

	    case BUY_SESSION_N:
	    {
		mBuy.setVisibility(View.VISIBLE);
		mDelete.setVisibility(View.VISIBLE);
		mCancel.setVisibility(View.VISIBLE);
	    }
		break;

	    case BUY_REFUND:
	    {
		mDelete.setVisibility(View.VISIBLE);
		mCancel.setVisibility(View.VISIBLE);
	    }
		break;

	    default:
		break;
	}
    }

    public void setOperating( OperatingResult operatingResult )
    {
	mOperating = operatingResult;
    }

    /**
     * The callbacks are implemented by the caller; cancel has no callback.
     */
    public interface OperatingResult
    {
	public void consumeOnclick();

	public void buyOnclick();

	public void deleteOnclick();
    }

    public void onClick( View v )
    {
	switch (v.getId())
	{

	    case R.id.tv_my_order_detail_consume:
	    {
		// The dialog is dismissed before the callback runs, so any screen or dialog the callback
		// opens appears with this one already closed.
		dismiss();

		mOperating.consumeOnclick();
	    }
		break;

	    case R.id.tv_my_order_detail_buy:
	    {
		dismiss();

		mOperating.buyOnclick();

	    }
		break;

	    case R.id.tv_my_order_detail_delete:
	    {
		dismiss();

		mOperating.deleteOnclick();
	    }
		break;

	    case R.id.tv_my_order_detail_cancel:
	    {
		// Cancel only closes the dialog and does not touch mOperating, so it works even when no
		// callback was set.
		dismiss();
	    }
		break;

	    default:
		break;
	}
    }

}
