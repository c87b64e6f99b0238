/*
 * Draws a scratch card: prize text over a background image, covered by an overlay bitmap that the
 * finger erases. It notifies a listener once a swipe crosses the prize text. When the view gets a
 * size, resetParam scales the front image into mTempBitMap, writes the tip on it, and prepares an
 * erasing paint. onTouchEvent extends a path and draws it into that bitmap, and onDraw stacks the
 * background, the prize text and the overlay. Touch events also feed a GestureDetector, whose
 * scroll callback runs setBtnStatus to test the swipe against the text's width and a band from
 * 0.34 to 0.41 of the height.
 */
package com.fenlezo.android.tuan800.ui.extendsview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.TuanGouApplication;
import com.fenlezo.android.tuan800.beans.Lottery;

/*
 * 刮刮乐效果
 */
public class GuaGuaView extends View {

	private Bitmap mBackBitMap;
	/**
	 * Overlay drawn over the prize; strokes are erased from it through mCanvas.
	 */
	private Bitmap mTempBitMap;

	private Paint mPaint;
	private Paint mTextPaint;
	private Path mPath;
	private Canvas mCanvas;
	private Matrix mMatrix;

	private GestureDetector mDetector;
	private FlyGestureListener mGesture;

	private static int DEFAULT_FRONT_COLOR = 0xff444444;
	private static int DEFAULT_BACK_COLOR = 0xff888888;
	private int mFrontColor = DEFAULT_FRONT_COLOR;
	private int mBackColor = DEFAULT_BACK_COLOR;

	private static String DEFAULT_TIP = "请刮这里";
	private String mTip = DEFAULT_TIP;

	private static String DEFAULT_LOTTERY = "很遗憾,您没有中奖";
	private String mLotteryName = DEFAULT_LOTTERY;

	private Paint.FontMetrics mFm;
	/**
	 * Set once onOpen has fired, so later swipes do not fire it again until reset.
	 */
	private boolean flag;
	private GuaGuaOpenListener mListener;
	/**
	 * Last touch point, used as the start of the next path segment.
	 */
	private int startX;
	private int startY;

	public GuaGuaView(Context context) {
		super(context, null);
	}

	public GuaGuaView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The bitmaps are sized from getWidth and getHeight, so they can only be built once a size
		// is known. Each size change rebuilds them and the path, which discards any scratching.
		initView();
	}

	private void initView() {
		resetParam();
		mGesture = new FlyGestureListener();
		mDetector = new GestureDetector(mGesture);
	}

	private void resetParam() {
		mBackBitMap = BitmapFactory.decodeResource(getResources(), R.drawable.app_lottery_guagua_back);

		Bitmap mFrontBitMap = BitmapFactory.decodeResource(getResources(), R.drawable.app_lottery_guagua_front);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
		mMatrix = new Matrix();
		// The matrix stretches the front image to fill the view. onDraw reuses it for the
		// background image, so both images are scaled by the front image's dimensions.
		mMatrix.setScale(1.0f * getWidth() / mFrontBitMap.getWidth(), 1.0f * getHeight() / mFrontBitMap.getHeight());
		mTempBitMap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(mTempBitMap);
		mCanvas.drawBitmap(mFrontBitMap, mMatrix, mPaint);
		// The front image is only needed to paint the overlay once, so it is freed right away.
		mFrontBitMap.recycle();

		mPaint.setStrokeWidth(10);
		mPaint.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.SOLID));
		mPaint.setStyle(Paint.Style.STROKE);
		// DST_OUT clears the overlay wherever this paint draws, so strokes become transparent
		// holes that show the prize beneath.
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.BUTT);

		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// This uses integer arithmetic: on a 720-pixel-wide screen, 720 * 15 / 320 gives 33.
		mTextPaint.setTextSize(TuanGouApplication.mDisplayMetrics.widthPixels * 15 / 320);
		mTextPaint.setStyle(Paint.Style.STROKE);
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextAlign(Paint.Align.CENTER);

		// The tip is painted into the overlay itself, so it vanishes where scratched, and setTip
		// only takes effect at the next size change or reset.
		mCanvas.drawText(mTip, getWidth() / 2, getHeight() * 0.385f, mTextPaint);
		mFm = mTextPaint.getFontMetrics();

		mPath = new Path();
	}

	public void setLottery(Lottery l) {
		// A null lottery falls back to the default message.
		mLotteryName = l == null ? DEFAULT_LOTTERY : l.getName();
		invalidate();
	}

	public void setCanvasColor(int frontColorId, int backColorId) {
		mFrontColor = getResources().getColor(frontColorId);
		mBackColor = getResources().getColor(backColorId);
	}

	public void setTip(String tip) {
		mTip = tip;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawBitmap(mBackBitMap, mMatrix, null);
		// The prize text sits at the same spot as the tip, under the overlay, and shows only
		// through erased areas.
		canvas.drawText(mLotteryName, getWidth() / 2, getHeight() * 0.385f, mTextPaint);
		canvas.drawBitmap(mTempBitMap, 0, 0, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				startX = x;
				startY = y;
				mPath.moveTo(startX, startY);
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				// Using the previous point as the control point and the new point as the end makes
				// each segment a straight line from the last point.
				mPath.quadTo(startX, startY, x, y);
				break;
			}

			case MotionEvent.ACTION_UP: {
				mPath.lineTo(x, y);
				break;
			}
		}
		// The whole path since the last rebuild is drawn into the overlay again on every event.
		mCanvas.drawPath(mPath, mPaint);
		postInvalidate();
		mDetector.onTouchEvent(event);
		startX = x;
		startY = y;
		// Returning true keeps move and up events coming to this view.
		return true;
	}

	private class FlyGestureListener implements GestureDetector.OnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// e1 is the gesture's down event, so the test uses the total displacement from where
			// the finger first touched.
			setBtnStatus(e1.getX(), e2.getX(), e1.getY(), e2.getY());
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}
	}

	private void setBtnStatus(float x1, float x2, float y1, float y2) {
		// Without a listener no check runs, so flag is never set.
		if (mListener != null) {
			float detX = x2 - x1;
			boolean tempFlag;
			boolean isRight = false;
			isRight = inLotteryHeight(x1, x2, y1, y2);
			// The text spans (W - tw)/2 to (W + tw)/2. With W = 320 and tw = 100 it covers 110 to
			// 210. A rightward swipe from 100 opens once it passes the centre at 160. One starting
			// at 120 must travel more than 50, past 170. One starting at 170 or beyond never
			// opens. Leftward swipes mirror this about the centre.
			if (detX > 0) {
				if (x1 < (getWidth() - getTextWidth()) / 2f) {
					if (x2 > (getWidth()) / 2 && isRight) {
						tempFlag = true;
					} else {
						tempFlag = false;
					}
				} else {
					if (x1 < (getWidth() / 2) && Math.abs(detX) > getTextWidth() / 2f) {
						if (isRight) {
							tempFlag = true;
						} else {
							tempFlag = false;
						}
					} else {
						tempFlag = false;
					}
				}
			} else {
				if (x1 > (getWidth() + getTextWidth()) / 2f) {

					if (x2 < (getWidth()) / 2 && isRight) {
						tempFlag = true;
					} else {
						tempFlag = false;
					}
				} else {
					if (x1 > (getWidth() / 2) && Math.abs(detX) > getTextWidth() / 2f) {
						if (isRight) {
							tempFlag = true;
						} else {
							tempFlag = false;
						}
					} else {
						tempFlag = false;
					}
				}
			}

			// onOpen fires at most once between resets.
			if (tempFlag && !flag) {
				flag = tempFlag;
				mListener.onOpen();
			}
		}
	}

	public boolean inLotteryHeight(float x1, float x2, float y1, float y2) {
		boolean isRight = false;
		// The band is 0.34H to 0.41H, and half its height is 0.035H. With H = 400 the band runs
		// 136 to 164. A downward swipe from 100 counts once it passes 150, an upward swipe from
		// 200 counts once it goes below 150, and any start inside the band counts at once.
		int tempY = (int) (y2 - y1);
		// A vertical move that truncates to zero takes the upward branch.
		if (tempY > 0) {
			if (y1 < (getHeight() * 0.34f)) {
				if ((y2 - getHeight() * 0.34f) > (0.41 - 0.34) * getHeight() / 2.0) {
					isRight = true;
				}
			}
		} else {
			if (y1 > (getHeight() * 0.41f)) {
				if ((getHeight() * 0.41f - y2) > (0.41 - 0.34) * getHeight() / 2.0) {
					isRight = true;
				}
			}
		}
		if (y1 > getHeight() * 0.34f && y1 < getHeight() * 0.41f) {
			isRight = true;
		}
		return isRight;
	}

	public float getTextWidth() {
		// Measured with the same paint used to draw the prize text in onDraw.
		return mTextPaint.measureText(mLotteryName);
	}

	public void reset() {
		// Restores the default message, re-arms onOpen, and rebuilds the overlay and path,
		// covering the card again.
		mLotteryName = DEFAULT_LOTTERY;
		flag = false;
		resetParam();
		postInvalidate();
	}

	public void recycle() {
		// Frees the background and overlay bitmaps, skipping any already freed.
		if (mBackBitMap != null && !mBackBitMap.isRecycled()) {
			mBackBitMap.recycle();
		}
		if (mTempBitMap != null && !mTempBitMap.isRecycled()) {
			mTempBitMap.recycle();
		}
	}

	public interface GuaGuaOpenListener {
		public void onOpen();
	}

	public void setOnOpenListener(GuaGuaOpenListener listener) {
		mListener = listener;
	}
}
