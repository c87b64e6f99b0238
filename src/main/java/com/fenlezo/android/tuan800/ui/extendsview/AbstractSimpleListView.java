/*
 * Builds a simple non-scrolling list out of a vertical LinearLayout. A subclass supplies one view
 * per item through getItemView, and setEntities lays out an optional header, the item views with
 * divider views between them, and an optional footer. The header, footer, divider style and total
 * size are read only while views are added, so they must be set before setEntities. Item clicks go
 * to a single OnItemClickListener along with the item's index and value. A later setEntities call
 * appends new child views and does not remove earlier ones.
 */
package com.fenlezo.android.tuan800.ui.extendsview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenlezo.android.R;

import java.util.List;

public abstract class AbstractSimpleListView<T> extends LinearLayout {
    private View mFooterView;
    private View mHeaderView;
    private View mFooterDivder;
    private int mDividerRid;
    private int mDividerBgId;
    private int mDividerHeight;
    private int mDefaultLine;
    private ViewGroup.LayoutParams mDividerLp;


    public AbstractSimpleListView(Context context) {
        super(context);
        init();
    }

    public AbstractSimpleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Defaults: no divider resource override (-1), dividers 1 pixel high that fill the width, and
     * the list_item_line drawable as the divider background.
     */
    private void init(){
        setOrientation(LinearLayout.VERTICAL);
        mDividerRid = -1;
        mDividerHeight = 1;
        mDefaultLine = 10;
        mDividerBgId = R.drawable.list_item_line;
        mDividerLp = new LayoutParams(LayoutParams.FILL_PARENT,mDividerHeight);
    }

    /**
     * Replaces the shared layout params, so only dividers created afterwards use the new height;
     * dividers already added keep the old params object.
     */
    public void setDividerHeight(int height){
       mDividerLp =  new LayoutParams(LayoutParams.FILL_PARENT,height);
    }

    public void setDividerBgId(int dividerId){
        mDividerBgId = dividerId;
    }
    /**
     * Any value other than -1 takes precedence over the background set by setDividerBgId when
     * createDivider runs.
     */
    public void setDividerResource(int rid) {
        mDividerRid = rid;
    }
    public void setMaxLine(int line) {
        mDefaultLine = line;
    }

    private int allSize;
    /**
     * Total list size; it is read only by the divider rule in setItems, where it decides whether
     * the last item gets a trailing divider.
     */
    public void setListAllSize(int allSize) {
        this.allSize = allSize;
    }

    public void addHeader(View view) {
        mHeaderView = view;
    }

    public View getHeaderView() {
        return mHeaderView;
    }

    public void addFooter(View view) {
        mFooterView = view;
    }

    /**
     * Each divider is a fresh View, but all of them share the one mDividerLp instance.
     */
    private View createDivider() {
        View dividerView = new View(getContext());
        dividerView.setLayoutParams(mDividerLp);
        if (mDividerRid != -1) {
            dividerView.setBackgroundResource(mDividerRid);
        } else {
            dividerView.setBackgroundResource(mDividerBgId);
        }
        return dividerView;

    }

    public void setEntities(List<T> entities) {
        // Null or empty input adds nothing at all, not even the header or the footer.
        if (entities == null || entities.size() == 0) {
            return;
        }
        setItems(entities);
    }

    private void setItems(List<T> items) {
        if (items == null || items.size() == 0) {
            return;
        }
        int count = items.size();
        // The parent check stops a header already attached to this layout from being added a
        // second time on a later call.
        if (mHeaderView != null && mHeaderView.getParent() != this) {
            addView(mHeaderView);
            addView(createDivider());
        }
        for (int i = 0; i < count; i++) {
            final T t = items.get(i);
            final int j = i;
            View view = getItemView(i, t);
            addView(view);
            // with more than 14 items in total, the last item also gets a divider
            if(i<(allSize>14?count:count-1)){
                addView(createDivider());
            }
            // j and t are final copies of the loop values, so each listener reports its own index
            // and item. mLs is read at click time, so a listener set after setEntities still
            // receives clicks.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mLs != null) {
                        mLs.onItemClick(j, t);
                    }
                }
            });
        }
        // A non-null mFooterDivder marks that the footer was already added, so the footer and its
        // divider are added at most once.
        if (mFooterView != null && mFooterDivder == null) {
            mFooterDivder = createDivider();
            addView(mFooterDivder);
            addView(mFooterView);
        }
    }

    /**
     * 自行添加item的view
     * @param i index
     * @param t item
     * @return item view
     */
    protected abstract View getItemView(int i, T t);

    public OnItemClickListener mLs;

    public void setOnItemClickListener(OnItemClickListener ls) {
        mLs = ls;
    }

    /**
     * The position is the index within the list passed to setEntities, not the child index in the
     * layout; the item arrives as an Object.
     */
    public interface OnItemClickListener {
        public void onItemClick(int position, Object bean);
    }
}
