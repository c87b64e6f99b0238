/*
 * Renders Area entries as a clickable list: each name reports its position to an
 * OnItemSelectListener, and the name whose id matches setSelectArea's value is drawn selected. The
 * listener must be registered with setOnItemSelect before any row is tapped, since the click
 * handler calls it directly.
 */
package com.fenlezo.android.tuan800.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.beans.Area;

public class AreaListRightAdapter extends ArrayListAdapter<Area> {
    private OnItemSelectListener listener;
    /**
     * Holds an area id, not a list position, of the selected entry; -1 means none.
     */
    private int mSelected = -1;
    public AreaListRightAdapter(Context context) {
        super(context);
    }

    /**
     * 设置选中区域
     * @param id
     */
    public void setSelectArea(int id){
        mSelected = id;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.list_item_navigation_right, null);
            holder.itemName = (TextView) view.findViewById(R.id.tv_item_name);
            holder.spaceTv = (TextView) view.findViewById(R.id.space_line_tv);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.itemName.setText(mList.get(i).name);
        // A new listener is attached on every bind, so a recycled row reports its current position
        // i and not the one it was created for.
        holder.itemName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemSelect(i);
            }
        });
        // Compares against the area's id, so the highlight follows the same area even if its
        // position in a replaced list changes.
        if(mSelected==mList.get(i).getId()){
            holder.itemName.setSelected(true);
        }else{
            holder.itemName.setSelected(false);
        }
        if(i==0)
            holder.spaceTv.setVisibility(View.VISIBLE);
        else
            holder.spaceTv.setVisibility(View.GONE);
        return view;
    }
    class ViewHolder {
        TextView itemName,spaceTv;
    }
    public void setOnItemSelect(OnItemSelectListener listener) {
        this.listener = listener;
    }

    public interface OnItemSelectListener {
        public void onItemSelect(int i);
    }




}
