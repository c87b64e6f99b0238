/*
 * Bottom-anchored, screen-wide dialog that shows one coupon note: its scope text, plus code and
 * source lines that appear only when those fields are non-empty. Views are looked up once in
 * onCreate, while onStart refills them from the note on each show. So setCouponNote must be called
 * before show for a change to appear.
 */
package com.fenlezo.android.tuan800.ui.extendsview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.ReplacementTransformationMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.beans.UserCouponNote;
import com.fenlezo.android.tuan800.utils.StringUtils;

public class CouponDetailDialog extends Dialog {
  private TextView mNoticeTv;
  private UserCouponNote mCoponNote;
  private TextView mCodeTv;
  private TextView mDescTv;

  /**
   * Only this constructor applies custom_dialog_style; the others take the caller's theme or the
   * Dialog default.
   */
  public CouponDetailDialog(Context context) {
    super(context, R.style.custom_dialog_style);
  }

  public CouponDetailDialog(Context context, int theme) {
    super(context, theme);
  }

  protected CouponDetailDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
    super(context, cancelable, cancelListener);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.include_coupon_dialog);
    initView();
    setAttributes();
  }

  @Override
  protected void onStart() {
    super.onStart();
    // With no note set, the views keep what they last showed, or the layout's own text on the
    // first show.
    if (mCoponNote != null) {
      setValue();
    }
  }

  private void initView() {
    mNoticeTv = (TextView) findViewById(R.id.tv_notice_content);
    mDescTv = (TextView) findViewById(R.id.tv_coupon_desc);
    mCodeTv = (TextView) findViewById(R.id.tv_coupon_code);
    // The transformation changes only how the text is drawn; the text held by the view stays as
    // set.
    mNoticeTv.setTransformationMethod(new MyTransformationMethod());
  }

  /**
   * The window is pinned to the bottom, made as wide as the default display, animated with
   * filter_dialog_animation, and cancelled by a touch outside it.
   */
  private void setAttributes() {
    WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
    layoutParams.gravity = Gravity.BOTTOM;
    Display d = getWindow().getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高
    layoutParams.width = d.getWidth(); // 宽度为充满屏幕
    layoutParams.windowAnimations = R.style.filter_dialog_animation; // 添加动画
    getWindow().setAttributes(layoutParams);
    setCanceledOnTouchOutside(true);
  }

  public void setCouponNote(UserCouponNote coponNote) {
    mCoponNote = coponNote;
  }

  /**
   * Each optional line is hidden when its field is empty, so no bare label is shown.
   */
  private void setValue() {
    mNoticeTv.setText(mCoponNote.scopeDesc);
    if (!StringUtils.isEmpty(mCoponNote.voucherCode)) {
      mCodeTv.setVisibility(View.VISIBLE);
      mCodeTv.setText("券码：" + mCoponNote.voucherCode);
    } else {
      mCodeTv.setVisibility(View.GONE);
    }
    if (!StringUtils.isEmpty(mCoponNote.sendChannelDesc)) {
      mDescTv.setVisibility(View.VISIBLE);
      mDescTv.setText("来源：" + mCoponNote.sendChannelDesc);
    } else {
      mDescTv.setVisibility(View.GONE);
    }
  }

  /**
   * ReplacementTransformationMethod draws each char of getOriginal as the char at the same index
   * of getReplacement, so a carriage return in the scope text is drawn as a space.
   */
  private class MyTransformationMethod extends ReplacementTransformationMethod {

    @Override
    protected char[] getOriginal() {
      return new char[] { '\r', ' ' };
    }

    @Override
    protected char[] getReplacement() {
      return new char[] { ' ', ' ' };
    }

  }
}
