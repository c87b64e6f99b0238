/*
 * Drives a sectioned city list. Each section is a List whose element 0 is the header string and
 * whose later elements are City objects, so item position p reads element p+1. The first item of
 * section 0 shows the located city with a highlighted name, plus a refresh icon when location
 * failed. Taps on a city go to GetCityOnclickListener, and taps on the refresh icon go to
 * RenovationOnclick.
 */
package com.fenlezo.android.tuan800.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.beans.City;

import java.util.List;

/**
 * Describe:城市选择界面的adapter
 */
public class CityListAdapter extends SectionedBaseAdapter {
    private GetCityOnclickListener mCityOnclick;
    private RenovationOnclick mRenovationOnclick;
    private Context mContext;

    public CityListAdapter(Context context) {
        super(context);
        this.mContext = context;
    }
    @Override
    public View getItemView(final int section, final int position, View view) {
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_city, null);
        }
        // The refresh icon is hidden first on every bind, so a recycled view does not keep it from
        // the located-city row.
        view.findViewById(R.id.img_city_renovation).setVisibility(View.GONE);
        // Offset by one because element 0 of each section list is its header text.
        final City mCity = (City) ((List) getList().get(section)).get(position + 1);
        ((TextView) view.findViewById(R.id.tv_city_name)).setText(mCity == null ? "城市加载失败" : mCity.getName());
        // The first entry of the first section is the location result. The name follows the prefix
        // "定位城市：", and the span starts at 5, the prefix's length, so only the city name is
        // coloured.
        if (section == 0 && position == 0) {
            SpannableString ss = null;
            if (mCity != null) {
                // The refresh icon appears only when the located name is "定位失败".
                if (mCity.getName().equals("定位失败") || mCity.getName().equals("定位失败")) {
                    view.findViewById(R.id.img_city_renovation).setVisibility(View.VISIBLE);
                }
                ss = new SpannableString("定位城市：" + mCity.getName());
                ForegroundColorSpan font = new ForegroundColorSpan(Color.rgb(253, 97, 2));
                ss.setSpan(font, 5, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                ss = new SpannableString("城市加载失败");
            }
            ((TextView) view.findViewById(R.id.tv_city_name)).setText(ss);
        }
        // Hides the divider under the last city. A section of size n holds n-1 cities, so the last
        // position is n-2; e.g. a header plus 3 cities gives size 4 and last position 2.
        if (((List) getList().get(section)).size() - 2 == position) {
            view.findViewById(R.id.v_city_fine).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.v_city_fine).setVisibility(View.VISIBLE);
        }
        // Tapping the refresh icon calls mRenovationOnclick directly, so it must be set whenever
        // the icon can be shown.
        view.findViewById(R.id.img_city_renovation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mRenovationOnclick.setOnclick();
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // City taps are ignored until a listener is set. A null mCity is passed on as it
                // is.
                if (mCityOnclick != null) {
                    mCityOnclick.setOnclick(mCity);
                }
            }
        });
        return view;
    }

    @Override
    public View getSectionHeaderView(int section, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_city_header, null);
        }
        TextView categoryName = (TextView) view.findViewById(R.id.tv_city_header);
        categoryName.setText(((String) ((List) getList().get(section)).get(0)));
        // matches needs the whole header to be one word character ([a-zA-Z0-9_]). Single-letter
        // index headers turn orange, while longer or non-ASCII headers turn gray.
        if (((String) ((List) getList().get(section)).get(0)).matches("\\w")) {
            categoryName.setTextColor(mContext.getResources().getColor(R.color.search_orange));

        } else {
            categoryName.setTextColor(mContext.getResources().getColor(R.color.search_text_gray));

        }
        // The first section's header is hidden; that section starts with the located-city row.
        if (section == 0) {

            categoryName.setVisibility(View.GONE);
        } else {
            categoryName.setVisibility(View.VISIBLE);
        }

        return view;
    }

    public void setRenovationOnclick(RenovationOnclick onclick) {
        this.mRenovationOnclick = onclick;
    }

    public void setCityOnclickListener(GetCityOnclickListener cityOnclick) {
        this.mCityOnclick = cityOnclick;
    }

    public interface RenovationOnclick {
        public void setOnclick();
    }

    public interface GetCityOnclickListener {
        public void setOnclick(City city);
    }

}
