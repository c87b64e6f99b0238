/*
 * Draws a two-state toggle: one of two background bitmaps is chosen by the slider's x position,
 * and the slider bitmap is drawn on top. Touch handling updates the shared fields mCurrentX and
 * mIsOnSlip and calls invalidate, and onDraw reads those fields to place the slider. Lifting the
 * finger sets the state from the half of the background it ends on. setChecked sets the state from
 * code and uses flag to reapply the x position on the next draw. A single OnChangedListener hears
 * state changes.
 */
package com.fenlezo.android.tuan800.ui.extendsview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fenlezo.android.R;

/**
 * 
 * 该类是一个滑动效果的按钮
 */
public class SlipButton extends View implements View.OnTouchListener {
    private boolean mCurrentStats; // 当前的状态
    private boolean flag; //下次绘制时将滑块置于打开位置
    /**
     * True from a down inside the background until up or cancel; while true, onDraw follows the
     * finger instead of the stored state.
     */
    private boolean mIsOnSlip;
    private Bitmap mBgOn; //打开状态按钮背景
    private Bitmap mBgOff; //关闭状态按钮背景
    private Bitmap mBgSlip; //滑动按钮背景
    private Rect mOn, mOff;
    private OnChangedListener mChangeListener;
    /**
     * Holds the finger's x during a drag, or half the background width or 0 after setChecked;
     * onDraw compares it with half the background width to choose the background.
     */
    private float mCurrentX;

    public SlipButton(Context context) {
        super(context);
        init();
    }

    public SlipButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    //对背景图片进行切图及摆放
    private void init() {
        mBgOn = BitmapFactory.decodeResource(getResources(), R.drawable.app_tips_on);
        mBgOff = BitmapFactory.decodeResource(getResources(), R.drawable.app_tips_off);
        mBgSlip = BitmapFactory.decodeResource(getResources(), R.drawable.app_tips_alpha);
        mOn = new Rect(0, 0, mBgSlip.getWidth(), mBgSlip.getHeight()); // 滑动按钮位于左侧时的RECT
        // The right-side rect starts at background width minus slider width, e.g. 100 minus 40
        // gives 60; it is measured on the off bitmap.
        mOff = new Rect(mBgOff.getWidth() - mBgSlip.getWidth(), 0, mBgOff
                .getWidth(), mBgSlip.getHeight());// 滑动按钮位于右侧时的RECT
        this.setOnTouchListener(this);// 监听器
    }

    public boolean getCurrentState() {
        return mCurrentStats;
    }

    /**
     * 设置其状态
     * @param checked
     *            boolean
     */
    public void setChecked(boolean checked) {
        if (checked) {
            flag = true;
            mCurrentStats = true;
            // Half the width sits exactly on the midpoint, which onDraw treats as on because its
            // test is a strict less-than.
            mCurrentX = mBgOn.getWidth() / 2; //更新当前x位置
        } else {
            flag = false;
            mCurrentStats = false; //滑动按钮在左边
            mCurrentX = 0;
        }
        invalidate();
        // Unlike a touch release, this notifies even when the state did not change.
        if (mChangeListener != null) {
            mChangeListener.OnChanged(SlipButton.this, mCurrentStats);
        }
    }

    /**
     * 绘制按钮
     */
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Matrix matrix = new Matrix();
        Paint paint = new Paint();
        if (flag) {
            // flag is cleared after one use, so later touch updates to mCurrentX are not
            // overwritten.
            mCurrentX = mBgOn.getWidth() / 2; //更新当前x左边位置
            flag = false;
        }

        /** 画入关闭按钮图 **/
        if (mCurrentX < (mBgOn.getWidth() / 2)) {
            /** 向左移动即 移动的X 小于图的宽除2 */
            canvas.drawBitmap(mBgOff, matrix, paint);
        } else {
            /** * 画入打开按钮图 */
            canvas.drawBitmap(mBgOn, matrix, paint);
        }
        float x;
        if (mIsOnSlip) {
            if (mCurrentX >= mBgOn.getWidth()) {
                // Centres the slider on the finger; past the right edge, e.g. background 100,
                // slider 40, finger 120, this gives 80, which the clamp below cuts to 60.
                x = mBgOn.getWidth() - mBgSlip.getWidth() / 2;
            } else {
                x = mCurrentX - mBgSlip.getWidth() / 2;
            }
        } else {
            // When not dragging, the stored state alone picks the right or left resting place.
            if (mCurrentStats) {
                x = mOff.left;
            } else {
                x = mOn.left;
            }
        }
        // Keeps the slider between 0 and background width minus slider width.
        if (x < 0) {
            //滑动按钮位置最小值，按钮不能越出背景图左侧
            x = 0;
        } else if (x > mBgOn.getWidth() - mBgSlip.getWidth()) {
            //滑动按钮位置最大值，按钮不能越出背景图右侧
            x = mBgOn.getWidth() - mBgSlip.getWidth();
        }
        canvas.drawBitmap(mBgSlip, x, 0, paint);
    }

    /**
     * 处理触摸事件
     */
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                mCurrentX = event.getX(); /*对当前x左边的更新*/
                break;
            case MotionEvent.ACTION_DOWN:
                /** 判断点击是否是在背景中 */
                if (event.getX() > mBgOn.getWidth()
                        || event.getY() > mBgOn.getHeight()) {
                    // Returning here skips invalidate and leaves mIsOnSlip false, so later moves
                    // change mCurrentX without moving the slider.
                    return false;
                } else {
                    mIsOnSlip = true;
                    mCurrentX = event.getX();/*对当前x左边的更新*/
                }
                break;
            case MotionEvent.ACTION_UP:
                mIsOnSlip = false;
                /** 记录上次的状态 */
                boolean mLastChoose = mCurrentStats;
                // With a 100-wide background, releasing at 50 turns it on and at 49.9 turns it
                // off.
                if (event.getX() >= (mBgOn.getWidth() / 2)) {/*大于图片中线*/
                    mCurrentStats = true;
                } else {
                    mCurrentStats = false;
                }
                if (mLastChoose != mCurrentStats) {/*状态改变时通知监听器*/
                    if (mChangeListener != null) {
                        mChangeListener.OnChanged(v, mCurrentStats);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mIsOnSlip = false;
                break;
            default:
        }
        invalidate();
        // The result is whatever the base onTouchEvent returns for this event.
        return super.onTouchEvent(event);
    }

    /**
     * 设置状态改变监听器
     */
    public void setOnChangedListener(OnChangedListener l) {
        mChangeListener = l;
    }

    /**
     * Called with the view and the new state.
     */
    public interface OnChangedListener {
        /** 状态改变时回调 */
        public void OnChanged(View v, boolean CheckState);
    }


}
