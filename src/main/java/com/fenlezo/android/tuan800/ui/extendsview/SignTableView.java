/*
 * Draws a fixed table of 2 rows and 4 columns with a white background, a border, grid lines and
 * centered text. onSizeChanged computes the cell size from the view size with a 5-pixel margin on
 * every side, and onDraw uses those fields for every rectangle, line and label position.
 */
package com.fenlezo.android.tuan800.ui.extendsview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.fenlezo.android.R;

public class SignTableView extends View {
	/**
	 * Per instance, so each view keeps the cell size computed from its own size.
	 */
	private float cellWidth = 0;
	private float cellHeight = 0;

	public SignTableView(Context context) {
		super(context);
		initView();
	}

	public SignTableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public SignTableView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	// 初始化View，获取焦点
	public void initView() {
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	// 尺寸改变时计算单元格大小
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// 获取单元格的长度
		cellWidth = (w - 10) / 4.0F;
		// Ten pixels are removed for the two 5-pixel margins; for example, w=410 and h=210 give
		// cells 100 wide and 100 tall.
		cellHeight = (h - 10) / 2.0F;
		// 调用父类同名方法
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 画静态表格
		// 1、画白色背景矩形
		Paint paintRect = new Paint();
		paintRect.setStyle(Paint.Style.FILL);
		paintRect.setColor(Color.WHITE);
		// Starting at (5,5) and spanning 4 cells by 2 cells, the rectangle fills the view exactly
		// inside the margin.
		canvas.drawRect(5, 5, 5 + cellWidth * 4, 5 + cellHeight * 2, paintRect);
		// 画轮廓
		Paint paintRectBorder = new Paint();
		paintRectBorder.setColor(getResources().getColor(R.color.list_item_bg));
		paintRectBorder.setStrokeWidth(1f);
		paintRectBorder.setStyle(Paint.Style.STROKE);
		canvas.drawRect(5, 5, 5 + cellWidth * 4, 5 + cellHeight * 2,
				paintRectBorder);
		paintRectBorder.setStrokeWidth(1f);

		// 2、画横向分割线
		for (int row = 0; row < 1; row++) {
			// The loop runs once, drawing the single line between the two rows; the outer edges
			// come from the border rectangle.
			canvas.drawLine(5, 5 + cellHeight * (row + 1), 5 + cellWidth * 4,
					5 + cellHeight * (row + 1), paintRectBorder);
		}
		// 3、画纵向分割线
		for (int col = 0; col < 3; col++) {
			// These are the three inner column lines, at x = 5 + cellWidth times 1, 2 and 3.
			canvas.drawLine(5 + cellWidth * (col + 1), 5,
					5 + cellWidth * (col + 1), 5 + cellHeight * 2,
					paintRectBorder);
		}
		// 4、画文字
		Paint paintText = new Paint();
		paintText.setColor(getResources().getColor(R.color.list_item_bg));
		paintText.setStyle(Paint.Style.STROKE);
		// 把表格字体设置
		paintText.setTextAlign(Paint.Align.CENTER);
		// 字体大小取自资源
		int size = (int) getResources().getDimension(
				(R.dimen.paint_text_size));
		paintText.setTextSize(size);
		paintText.setAntiAlias(true);
		// 计算文字高度
		Paint.FontMetrics fontMetrics = paintText.getFontMetrics();
		float textHeight = fontMetrics.bottom - fontMetrics.top;
		// 5、画2行4列的文字
		for (int row = 0; row < 2; row++) {
			for (int col = 0; col < 4; col++) {
				float left = cellWidth * col + 5;
				float top = cellHeight * row + 5;
				float right = left + cellWidth;
				String text = "";
				if (row == 0) {
					text = "第"+(col+1)+"天";
				} else {
					// The second row shows 1, 2, 3, then 3 again in the last column.
					text = (col < 3) ? (col + 1) + "" : "3";
				}
				// 文字在单元格内居中
				float baseX = ((int) (left + right)) >> 1;
				// For top 5, cellHeight 100 and textHeight 30, baseY is 5 + 65 - 5 = 65.
				float baseY = top
						+ (((int) (cellHeight + textHeight)) >> 1) - 5;
				canvas.drawText("" + text, (int) baseX, baseY, paintText);
			}
		}

	}

}
