/*
 * Draws a row of star bitmaps, one star for every two points of score, left to right with 10px
 * gaps. The view always measures five stars wide, that is five star widths plus four 10px gaps,
 * and one star high.
 */
package com.fenlezo.android.tuan800.ui.extendsview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.fenlezo.android.R;

public class ScoreStarView extends View {
    private int starWidth;
    private int starHeight;
    private Bitmap starBitmap;
    private int score;

    public ScoreStarView(Context context) {
        super(context);
        loadBitmap();

    }

    public ScoreStarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadBitmap();
    }

    public void loadBitmap() {
        starBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.app_star);
        starWidth = starBitmap.getWidth();
        starHeight = starBitmap.getHeight();
    }

    // override the default onDraw function
    @Override
    public void onDraw(Canvas canvas) {
        // draw bitmap
        int showStars = score / 2;
        // Score is halved with integer division, e.g. a score of 7 draws 3 stars starting at the
        // top-left corner.
        int x = 0;
        int y = 0;
        for (int i = 0; i < showStars; i++, x = x + starWidth + 10) {
            canvas.drawBitmap(starBitmap, x, y, null);
        }


    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size measured by the superclass is replaced just below by the fixed five-star size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 5颗星, 星之间间隔10
        setMeasuredDimension(starWidth * 5 + 40, starHeight);
    }
}
