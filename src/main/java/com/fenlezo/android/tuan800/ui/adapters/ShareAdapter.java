/*
 * Binds each AppInfo in the inherited mList to a list_item_share_app row, caching the icon and
 * name views in an AppHolder kept as the row's tag so recycled rows skip the view lookups. On each
 * bind, getView first clears the icon, then picks a drawable by comparing the package name against
 * a fixed chain of names, and finally sets the label. A package outside that chain ends up with an
 * empty icon but still shows its label.
 */
package com.fenlezo.android.tuan800.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.beans.AppInfo;

/**
 * Rows for share-target apps. The icon is chosen from the package name, and the text is
 * AppInfo.label.
 */
public class ShareAdapter extends ArrayListAdapter<AppInfo> {
    /**
     * Declared here and set in the constructor, so getView inflates with the context passed in.
     */
    private Context mContext;

    public ShareAdapter(Context context) {
        super(context);
        mContext = context;
    }

    private class AppHolder {
        private ImageView mIcon;
        private TextView  mName;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        AppHolder appHolder;
        // Inflation and the findViewById lookups run only when no recycled row is passed in;
        // otherwise the cached holder is reused.
        if (convertView == null) {
            appHolder = new AppHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_share_app, null);
            appHolder.mIcon = (ImageView) convertView.findViewById(R.id.img_share_app_icon);
            appHolder.mName = (TextView) convertView.findViewById(R.id.tv_share_app_name);

            convertView.setTag(appHolder);
        } else {
            appHolder = (AppHolder) convertView.getTag();
        }

        // Clearing first is needed because a recycled row still holds the previous app's icon.
        // Without it, an unlisted package, or a com.tencent.mm entry whose activity matches
        // neither check, would show the wrong image.
        appHolder.mIcon.setImageDrawable(null);
        // Package names are matched exactly. Two packages share the SMS icon and two share the
        // Sina Weibo icon.
        if (mList.get(position).packageName.equals("com.android.mms")
                || mList.get(position).packageName.equals("com.lenovo.ideafriend")) {
            appHolder.mIcon.setImageResource(R.drawable.app_share_mms);
        } else if (mList.get(position).packageName.equals("com.sina.mfweibo")
                || mList.get(position).packageName.equals("com.sina.weibo")) {
            appHolder.mIcon.setImageResource(R.drawable.app_share_sina_weibo);
        } else if (mList.get(position).packageName.equals("com.qzone")) {
            appHolder.mIcon.setImageResource(R.drawable.app_share_qone);
        } else if (mList.get(position).packageName.equals("com.tencent.mm")) {
            // For com.tencent.mm, the activity name chooses between two icons. The checks are
            // independent ifs, and any other activity name sets no icon in this branch.
            if (mList.get(position).activityName.equals("com.tencent.mm.ui.tools.ShareImgUI")) {
                appHolder.mIcon.setImageResource(R.drawable.app_share_mm);
            }
            if (mList.get(position).activityName.equals("com.tencent.mm.ui.tools.ShareToTimeLineUI")) {
                appHolder.mIcon.setImageResource(R.drawable.app_share_mm_f);
            }
        } else if (mList.get(position).packageName.equals("com.tencent.WBlog")) {
            appHolder.mIcon.setImageResource(R.drawable.app_share_qq_weibo);
        } else if (mList.get(position).packageName.equals("com.renren.mobile.android")) {
            appHolder.mIcon.setImageResource(R.drawable.app_share_renren);
        } else if (mList.get(position).packageName.equals("com.tencent.mobileqq")) {
            appHolder.mIcon.setImageResource(R.drawable.app_share_qq);
        }

        // Runs on every bind, whichever icon branch matched, so a recycled row always gets the
        // current entry's label.
        appHolder.mName.setText(mList.get(position).label);

        return convertView;
    }

}
