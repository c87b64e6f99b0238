/*
 * Lays keyword chips out in up to five horizontal rows that stretch to the screen width.
 * setKeywords fills each row greedily until the summed text widths exceed maxChipWidth. fillRow
 * then gives every chip on the row an equal share of the leftover space. Each chip gets a randomly
 * picked text color from colors and 18sp single-line ellipsized text, and is clickable.
 * setOnChipClickListener attaches one listener to the chips built by the last setKeywords call, so
 * it must be called after it.
 */
package com.fenlezo.android.tuan800.ui.extendsview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.TuanGouApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class KeywordSearchView extends LinearLayout {

    private List chips;

    private LayoutParams chipParams;

    // 关键字颜色
    private static final String[] colors = new String[] { "", "", "", "", "", "",
            "", "", };

    private int colorRes;
    /**
     * Row budget for summed text widths, chosen by exact screen width in pixels; widths not listed
     * use 260.
     */
    private int maxChipWidth;
    private int screenWidth;

    public KeywordSearchView(Context context) {
        super(context);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        chipParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        chipParams.setMargins(10, 10, 10, 10);
        colorRes = R.color.white;
        // 根据屏幕宽度确定每行最大宽度
        screenWidth = TuanGouApplication.displayMetrics.widthPixels;
        if (screenWidth == 320) {
            maxChipWidth = 200;
        } else if (screenWidth == 480) {
            maxChipWidth = 260;
        } else if (screenWidth == 540) {
            maxChipWidth = 290;
        } else if (screenWidth == 720) {
            maxChipWidth = 350;
        } else {
            maxChipWidth = 260;
        }

        chips = new ArrayList();
    }

    /**
     * 设定关键字
     *
     * @param keywords keywords
     */
    public void setKeywords(String[] keywords) {
        if (getChildCount() > 0) {
            removeAllViews();
        }
        // chips holds only the chips actually placed in rows, so the click listener reaches only
        // those.
        chips.clear();

        int index = 0;
        List tvs = new ArrayList();
        // 共显示5行
        final                              int lineCount = 5;
        // Keywords left over after the fifth row are not shown.
        for (int line = 0; line < lineCount; line++) {
            int lineWidth = 0;

            tvs.clear();

            LinearLayout layout = createRow();
            while (index < keywords.length) {
                TextView tv = createChip(keywords[index]);
                // Each chip counts at its capped text width, without margins.
                lineWidth += measureChipWidth(tv);
                index++;
                if (lineWidth > maxChipWidth) {
                    // The chip that overflows the row is discarded and its keyword retried first
                    // on the next row. E.g. with a budget of 260 and widths 120, 100 and 80, the
                    // third sum of 300 overflows, so the row holds two chips.
                    index--;
                    break;
                }

                tvs.add(tv);
                chips.add(tv);
            }

            fillRow(layout, tvs);
            addView(layout);
        }
    }

    // 是否要最大宽度限制
    private int measureChipWidth(TextView tv) {
        Rect bounds = new Rect();
        String text = tv.getText().toString();
        tv.getPaint().getTextBounds(text, 0, text.length(), bounds);
        // The cap lets a single long keyword still fit a row alone; its text is then ellipsized at
        // the end.
        return bounds.width() > maxChipWidth ? maxChipWidth : bounds.width();
    }

    private int computeChipWidth(List tvs) {
        // Free space is the screen width minus 20px per chip (10px margin on each side) minus the
        // chips' text widths, split evenly. E.g. a 480 screen with text widths 100 and 120 gives
        // (480 - 40 - 220) / 2 = 110.
        int width = screenWidth - tvs.size() * 20;
        Iterator iterator = tvs.iterator();
        while (iterator.hasNext()) {
            TextView tv = (TextView) iterator.next();
            width -= measureChipWidth(tv);
        }
        return Math.round((1 / Float.parseFloat("" + tvs.size())) * width);
    }

    private void fillRow(LinearLayout layout, List tvs) {
        // 得到填充空间
        int space = computeChipWidth(tvs);
        // 填充
        Iterator iterator = tvs.iterator();
        while (iterator.hasNext()) {
            TextView tv = (TextView) iterator.next();
            // Each chip becomes its text width plus the shared space, so the row spans the screen.
            tv.setWidth(measureChipWidth(tv) + space);
            layout.addView(tv, chipParams);
        }
    }

    private LinearLayout createRow() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(HORIZONTAL);
        layout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT));
        return layout;
    }

    private TextView createChip(String keyword) {
        TextView chip = new TextView(getContext());
        chip.setText(keyword);
        chip.setGravity(Gravity.CENTER);
        chip.setTextColor(Color.parseColor(randomColor()));
        chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
        chip.setPadding(0, 6, 0, 6);
        chip.setSingleLine();
        chip.setEllipsize(TextUtils.TruncateAt.END);
        chip.setClickable(true);
        return chip;
    }

    private String randomColor() {
        // index falls in 1 to colors.length, so index - 1 is always a valid array position.
        int index = (int)Math.round(Math.random() * (colors.length - 1) + 1);
        return colors[index - 1];
    }

    /**
     * 设定关键字点击监听器
     *
     * @param listener listener
     */
    public void setOnChipClickListener(View.OnClickListener listener) {
        Iterator iterator = chips.iterator();
        while (iterator.hasNext()) {
            TextView chip = (TextView) ((iterator.next()));
            chip.setOnClickListener(listener);
        }

    }
}
