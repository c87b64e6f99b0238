/*
 * Shows ZheCategory entries as grid cells with a radio-style background and keeps one cell checked
 * by tag id. A tap stores the tapped category's tag id and redraws the grid, so the old cell
 * unchecks and the new one checks. It then hands the category to the OnCategoryListener, which
 * must be set before any tap.
 */
package com.fenlezo.android.tuan800.ui.adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.beans.ZheCategory;

import java.util.List;

public class CategoryAdapter extends ArrayListAdapter<ZheCategory> {
    /**
     * Tag id of the checked cell. It starts as "0", so a category with tag id "0" is checked until
     * another is tapped or setSelectedTag replaces it.
     */
    private String mTagId = "0";
    private OnCategoryListener mOnCategoryListener;

    public void setOnCategoryListener(OnCategoryListener mOnCategoryListener) {
        this.mOnCategoryListener = mOnCategoryListener;
    }

    public void setSelectedTag(String tagId) {
        this.mTagId = tagId;
    }

    public CategoryAdapter(Activity context) {
        super(context);
    }

    private View newView() {
        return LayoutInflater.from(mContext).inflate(R.layout.gridview_item_category, null);
    }

    @Override
    public void setList(List<ZheCategory> mList) {
        super.setList(mList);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final ZheCategory category = getList().get(i);
        ViewHolder holder;
        if (view == null) {
            view = newView();
            holder = new ViewHolder();
            holder.categoryName = (TextView) view.findViewById(R.id.tv_category_name);
            holder.catetoryBg = (RadioButton) view.findViewById(R.id.rb_category_bg);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.categoryName.setText(category.name);
        // Any name containing "9块9" is shown with the fixed label "9.9包邮" instead of its own text.
        if (category.name.contains("9块9")) {
            holder.categoryName.setText("9.9包邮");
        }
        holder.catetoryBg.setBackgroundResource(R.drawable.icon_category_bg);
        //判断是否TEGID的更改
        if (TextUtils.equals(mTagId, category.getTagId())) {
            holder.catetoryBg.setChecked(true);
        } else {
            holder.catetoryBg.setChecked(false);
        }
        holder.catetoryBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is updated before notifyDataSetChanged, so the redraw already sees
                // the new tag. The listener is called last, after the grid shows the change.
                mTagId = category.getTagId();
                notifyDataSetChanged();
                mOnCategoryListener.seleteCategory(category);
            }
        });

        return view;
    }

    class ViewHolder {
        TextView categoryName;
        RadioButton catetoryBg;
    }

    /**
     * 选中的监听
     */
    public interface OnCategoryListener {
        public void seleteCategory(ZheCategory category);
    }
}
