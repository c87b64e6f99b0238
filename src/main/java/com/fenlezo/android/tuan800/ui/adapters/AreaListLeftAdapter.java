/*
 * Renders each Area as a name row and highlights the row whose id equals the value given to
 * setSelectArea. Callers set the selected id and then refresh the list so getView runs again. The
 * selected state is pushed to the row, its label and its tag icon together, so the layout's
 * state-based drawables change in step.
 */
package com.fenlezo.android.tuan800.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.beans.Area;

public class AreaListLeftAdapter extends ArrayListAdapter<Area> {
    /**
     * Id of the highlighted area. It stays -1 until setSelectArea is called, so no row is selected
     * unless an area has id -1.
     */
    private int areaId = -1;

    public AreaListLeftAdapter(Context context) {
        super(context);
    }

    /**
     * 设置选中区域
     *
     * @param id
     */
    public void setSelectArea(int id) {
        areaId = id;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Child views are looked up once per new row and cached in the tag; recycled rows reuse
        // that holder and skip findViewById.
        if (view == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.list_item_navigation_left, null);
            holder.mRayItem = (RelativeLayout) view.findViewById(R.id.ray_item);
            holder.itemName = (TextView) view.findViewById(R.id.tv_item_name);
            holder.navTag = (ImageView) view.findViewById(R.id.img_nav_tag);
            holder.spaceTv = (TextView) view.findViewById(R.id.space_line_tv);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.itemName.setText(mList.get(i).name);

        // Both branches set every selected flag, because a recycled view still carries the state
        // of the item it showed before.
        if (areaId == mList.get(i).id) {

            holder.mRayItem.setSelected(true);
            holder.itemName.setSelected(true);
            holder.navTag.setSelected(true);
        } else {
            holder.mRayItem.setSelected(false);
            holder.itemName.setSelected(false);
            holder.navTag.setSelected(false);
        }
        // Only the first row shows the top spacer line. It is hidden again when a recycled
        // first-row view is reused at another position.
        if (i == 0) {
            holder.spaceTv.setVisibility(View.VISIBLE);
        } else {
            holder.spaceTv.setVisibility(View.GONE);
        }
        return view;
    }

    class ViewHolder {
        TextView itemName, spaceTv;
        RelativeLayout mRayItem;
        ImageView navTag;

    }


}
