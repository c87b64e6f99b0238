/*
 * One category tile inflated from a layout: a name, an icon and a delete badge inside a content
 * group, plus the category it stands for. The int mode picks what is visible: 1 is normal, 2 is
 * delete with the badge shown and 3 is an empty slot with the whole content hidden. setMode stores
 * the mode and reapplies visibility at once. The owner attaches click handling to the group
 * returned by getItemView.
 */
package com.fenlezo.android.tuan800.ui.extendsview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.beans.Category;

public class CategoryView extends LinearLayout {

    private ViewGroup contentView;
    private ViewGroup itemView;
    private TextView nameView;
    private ImageView iconView;
    private ImageView deleteView;
    private Category category;
    /**
     * A fresh tile starts in normal mode, showing name and icon with the badge hidden.
     */
    private int mode = 1;

    public CategoryView(Context context) {
        super(context);
        initViews();
    }

    public CategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.include_category_view, this);
        contentView = (ViewGroup)findViewById(R.id.vg_category_content);
        itemView = (ViewGroup) findViewById(R.id.vg_category_item);
        nameView = (TextView) findViewById(R.id.tv_category_name);
        iconView = (ImageView) findViewById(R.id.img_category_icon);
        deleteView = (ImageView) findViewById(R.id.img_category_delete);
        // Applies the starting mode right after inflating, so the delete badge begins hidden.
        updateVisibility();
    }

    private void updateVisibility() {
        // A mode value other than 1, 2 or 3 matches no case and leaves visibility as it was.
        switch (mode) {
            // 正常状态
            case 1:
                nameView.setVisibility(VISIBLE);
                iconView.setVisibility(VISIBLE);
                deleteView.setVisibility(GONE);
                break;
            // 删除状态
            case 2:
                nameView.setVisibility(VISIBLE);
                iconView.setVisibility(VISIBLE);
                deleteView.setVisibility(VISIBLE);
                break;
            // 空状态
            case 3:
                // Only the content group is hidden; the name, icon and badge views keep their own
                // visibility.
                contentView.setVisibility(GONE);
                break;
        }
    }

    /**
     * 设置模式
     *
     * @param mode mode
     */
    public void setMode(int mode) {
        this.mode = mode;
        updateVisibility();
    }

    /**
     * 返回 mode.
     *
     * @return mode
     */
    public int getMode() {
        return mode;
    }

    /**
     * 设定分类切换时显示名称
     *
     * @param name name
     */
    public void setName(String name) {
        nameView.setText(name);
    }

    /**
     * 设置图标
     *
     * @param iconResId iconResId
     */
    public void setIconResource(int iconResId) {
        iconView.setImageResource(iconResId);
    }

    /**
     * 设置分类
     *
     * @param category category
     */
    public void setCategory(Category category) {
        this.category = category;
    }

    /**
     * 返回 category.
     *
     * @return category
     */
    public Category getCategory() {
        return category;
    }

    /**
     * 返回 itemView.
     *
     * @return itemView
     */
    public ViewGroup getItemView() {
        return itemView;
    }
}
