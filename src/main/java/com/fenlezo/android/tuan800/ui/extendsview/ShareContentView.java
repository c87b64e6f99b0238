/*
 * Builds a paged share-text editor: a ViewPager whose pages are editable text boxes, with a circle
 * indicator and a title line above them. Each fill method rebuilds mListViews and mTitleDate,
 * which are parallel by index, and then calls setView, which installs a new adapter and returns to
 * the first page. When a page is selected, the listener shows that page's title and records its
 * index in mEditID. getEditText and getTitleDate then read the page at that index. Share templates
 * come from the cached "composite_tag" preference as "|"-separated fields.
 */
package com.fenlezo.android.tuan800.ui.extendsview;

import android.content.Context;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.store.beans.Preferences;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.beans.Composite;
import com.fenlezo.android.tuan800.parser.CompositeParser;
import com.fenlezo.android.tuan800.ui.adapters.CircleIndicatorPageAdapter;
import com.fenlezo.android.tuan800.utils.DisplayUtil;
import com.fenlezo.android.tuan800.widget.pageindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShareContentView extends LinearLayout {

    private ViewPager mViewPager;
    private CirclePageIndicator mCirclePage;
    private List<View> mListViews;
    /**
     * Titles by page index. Every page the pager can select needs an entry here, or onPageSelected
     * fails.
     */
    private String[] mTitleDate;
    private Context mContext;
    private TextView mShareTitle;
    /**
     * Index of the page last reported as selected; it starts at 0.
     */
    private int mEditID;

    public ShareContentView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public ShareContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.include_share_content, this);
        mViewPager = (ViewPager) findViewById(R.id.vp_share_content_pager);
        mCirclePage = (CirclePageIndicator) findViewById(R.id.idc_share_content_indicator);
        mShareTitle = (TextView) findViewById(R.id.tv_share_content_title);
        mCirclePage.setStyle(Paint.Style.FILL);
        mCirclePage.requestFocus();
        // The page listener is registered on the indicator, not directly on the pager.
        mCirclePage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int ID) {
                mShareTitle.setText(mTitleDate[ID]);
                mEditID = ID;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }


    /**
     * The cast holds because every page is made by produceEdit. A fill method must run first, or
     * mListViews is null.
     */
    public EditText getEditText() {
        return (EditText) mListViews.get(mEditID);

    }

    /**
     * mTitleDate is null only after addShareData found no share.msg entries; in that case this
     * returns an empty string.
     */
    public String getTitleDate() {
        return mTitleDate == null ? "" : mTitleDate[mEditID];
    }

    /**
     * composite_tag中的分享内容
     */
    public void addShareData(String mContent) throws Exception {
        mListViews = new ArrayList<View>();
        String dealDescribe;
        if (mContent.length() > 30){
            dealDescribe  = mContent.substring(0,30)+"...";
        } else {
            dealDescribe = mContent;
        }
        Composite pushMsg = CompositeParser.parseData(Preferences.getInstance().get("composite_tag"));
        if (pushMsg != null) {
            mTitleDate = new String[pushMsg.tips.size()];
            int shareMsgI = 0;
            // Matching keys are counted 1..k, and the value is read from "share.msg.k", not from
            // the current entry. If that value is empty, the page shows the raw content and its
            // title slot stays null.
            for (Map.Entry<String, String> tip : pushMsg.tips.entrySet()) {
                if (tip.getKey().startsWith("share.msg")) {
                    shareMsgI++;
                    String shareMsg = StringUtil.isEmpty(pushMsg.tips.get("share.msg." + shareMsgI)) ? 
                    		mContent : pushMsg.tips.get("share.msg." + shareMsgI);
                    if (!StringUtil.isEmpty(pushMsg.tips.get("share.msg." + shareMsgI))) {
                        // Fields are split on "|": field 2 is the title and fields 4 and 8 wrap
                        // the description. For example, "a|b|T|c|Pre |d|e|f| Post" gives the title
                        // "#T#" and the text "Pre " + description + " Post".
                        String[] shareStr = shareMsg.split("\\|");
                        mTitleDate[shareMsgI - 1] = "#" + shareStr[2] + "#";
                        shareMsg = shareStr[4] + dealDescribe + shareStr[8];
                    }
                    mListViews.add(produceEdit(shareMsg));
                }
            }
            // With no share.msg page, the view falls back to a single page of raw content and
            // leaves the title line unchanged.
            if (mListViews.isEmpty()) {
                mTitleDate = null;
                setAccident(mContent, false);
                return;
            }
            mShareTitle.setText(mTitleDate[0]);
            setView();
        } else {
            setAccident(mContent, false);
        }
    }

    public void addRecommend(String code) throws Exception {
        mListViews = new ArrayList<View>();
        Composite pushMsg = CompositeParser.parseData(Preferences.getInstance().get("composite_tag"));
        String mContent;
        // Without a "share-recommend" tip, the invite text is built from a string resource, the
        // code and fixed wording.
        if (pushMsg == null || StringUtil.isEmpty(pushMsg.tips.get("share-recommend"))) {
            mContent = mContext.getString(R.string.app_share_buy_integral_invite)
                    + code
                    + "，团购大全集合了上千家团购站的团购，帮我省了不少钱呢，推荐你也试试。";
        } else {
            mContent = pushMsg.tips.get("share-recommend");
        }
        EditText edi = new EditText(mContext);
        mTitleDate = new String[2];
        if (pushMsg != null && !StringUtil.isEmpty(pushMsg.tips.get("share-recommend"))) {
            edi.setPadding(0, DisplayUtil.dip2px(mContext, 30), 0, 0);
            String[] shareStr = mContent.split("\\|");
            mTitleDate[0] = "#" + shareStr[2] + "#";
            // The trailing field 8 is added only when the template has at least 9 fields;
            // otherwise the text is field 4 followed by the code.
            if (shareStr.length >= 9) {
                mContent = shareStr[4] + code + shareStr[8];
            }else{
                mContent = shareStr[4] + code;
            }
        }else {
        	// The fixed invite title is used for the single page added below.
        	mTitleDate[0] = "#邀请你注册团800#";
        }
        mShareTitle.setText(mTitleDate[0]);
        mListViews.add(produceEdit( mContent ) );
        setView();
    }

    /**
     * 按“标题[内容]”的格式拆分type，每段生成一个分享页
     */
    public void addShareData(String shareDate , String type) {
    	// The 30-character cut is skipped when type starts with the invite title.
    	if (!type.startsWith("邀请你注册团800")
    			&& shareDate.length() > 30){
    		shareDate  = shareDate.substring(0,30)+"...";
        }
        mListViews = new ArrayList<View>();
        String[] msg = type.split("\\]");
        mTitleDate = new String[msg.length];
        for (int i = 0; i < msg.length; i++) {
            String[] shareStr = msg[i].split("\\[");
            mTitleDate[i] = "#" + shareStr[0] + "#";
            mListViews.add(produceEdit(shareStr[1] + shareDate));
        }
        mShareTitle.setText(mTitleDate[0]);
        setView();
    }

    /**
     * Appends to the current mListViews, so a fill method must have created it. Passing isTitle as
     * true also requires mTitleDate[0].
     */
    public void setAccident(String msg,boolean isTitle) {
        if (isTitle) mShareTitle.setText(mTitleDate[0]);
        mListViews.add(produceEdit(msg));
        setView();
    }

    private EditText produceEdit(String shareData) {
        EditText edi = new EditText(mContext);
        // Top padding is 20 pixels, and the single-argument setTextSize uses scaled-pixel units.
        edi.setPadding(0, 20, 0, 0);
        edi.setText(shareData);
        edi.setGravity(Gravity.TOP);
        edi.setBackgroundResource(0);
        edi.setTextSize(16);
        return edi;
    }

    /**
     * Installing a new adapter resets the pager, and the indicator is rebound to it so its dots
     * match the new page count.
     */
    private void setView() {
        CircleIndicatorPageAdapter adapter = new CircleIndicatorPageAdapter(mListViews);
        mViewPager.setAdapter(adapter);
        mViewPager.setCurrentItem(0);
        mCirclePage.setViewPager(mViewPager);
    }

}
