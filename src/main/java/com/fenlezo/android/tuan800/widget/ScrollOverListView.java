/*
 * Extends ListView with a pull-down refresh header and a load-more footer that is triggered by a
 * tap or by scrolling to the end. The header sits hidden behind a negative top padding equal to
 * its measured height. onTouchEvent moves it by half the drag distance and steps mCurrentState
 * through DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING. changeHeaderViewByState swaps
 * the visible widgets and, for animated states, posts an UpdateSuccessAnimationRunnable that eases
 * the padding before recording the state. Callers end a refresh with refreshComplete or
 * onRefreshMsg, and end a load with loadMoreComplete, loadCompleteMsg or loadDataFinish, which
 * clear or keep mIsFetchMoreing.
 */
package com.fenlezo.android.tuan800.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.tuan800.ui.animation.AnimationUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Pull-to-refresh list view with a load-more footer that also reports scroll events.
 */
public class ScrollOverListView extends ListView implements AbsListView.OnScrollListener {

    public static final int RELEASE_TO_REFRESH = 0;// 松开刷新
    public static final int PULL_TO_REFRESH = 1;// 下拉刷新
    public static final int REFRESHING = 2;// 正在刷新...
    public static final int DONE = 3;// 刷新完成
    public static final int LOADING = 4;// 正在加载
    public static final int ERROR = 5;// 刷新出错
    public static final int AUTO_FLING = 6;// 自动滑动刷新回弹

    /**
     * Example: a drag of 150 px moves the header by 75 px; the same division decides when a pull
     * crosses headContentHeight.
     */
    private final static int RATIO = 2;// 实际的padding的距离与界面上偏移距离的比例

    private final static int UPDATE_SUCCESS_ANIMATION_DURATION = 1000;// 头部回弹动画的最长时长

    private RotateAnimation popAnimation;// 进入动画
    private RotateAnimation reverseAnimation;// 弹回动画

    // 用于保证startY的值在一个完整的touch事件中只被记录一次
    private boolean isRecored;

    /**
     * Measured height of the inflated header; used as the hidden padding, the drag threshold for
     * RELEASE_TO_REFRESH and the divisor for animation time.
     */
    private int headContentHeight;

    /**
     * mLastY stores raw screen Y (getRawY), while startY stores view-relative Y (getY) captured
     * once per gesture with the first item showing; every header drag distance is tempY minus
     * startY.
     */
    private int mLastY;
    private int startY;

    /**
     * Set when the drag crosses into RELEASE_TO_REFRESH; cleared on the next PULL_TO_REFRESH
     * change and on finger up or cancel.
     */
    private boolean isBack;

    private OnScrollChangedListener mScrollChangedListener;
    private OnPullDownListener mOnPullDownListener;

    private ViewGroup headView;
    private View mHeadErrorLayout;
    private View mHeadNormalLayout;
    private TextView mHeadErrorContentTxtView;
    private ImageView arrowImageView;
    private ProgressBar mProgressImg;
    private ProgressBar mProgressBar;
    private TextView tipsTextview;

    private RelativeLayout mFooterView;
    private TextView mFooterTextView;
    private ProgressBar mFooterLoadingView;

    /**
     * Set to DONE at the end of init, since the default 0 would read as RELEASE_TO_REFRESH. For
     * REFRESHING and DONE it is written only when the padding animation finishes, so it can
     * briefly lag the header's look.
     */
    private volatile int mCurrentState;// 当前状态

    private boolean mIsOnInterceptTouchEvent;// 用于判断当前Touch事件是否被该控件拦截

    private int firstItemIndex;// 当前第一个可见的Item的位置

    private boolean isScrollEnd;// 判断滚动是否到底
    private boolean mIsRefreshable = false;// 用于控制列表是否拉动刷新
    /**
     * True while a load-more is pending; blocks further onMore calls from footer taps and bottom
     * scrolls until a caller clears it.
     */
    private boolean mIsFetchMoreing;
    /**
     * Armed just before a REFRESHING change that may end in a refresh callback; the REFRESHING
     * finish action checks and clears it.
     */
    private boolean mCanRefleashAtTime = false;
    /**
     * When true, the REFRESHING finish action skips onRefresh; update2RefreshStatus sets it and a
     * finger release clears it.
     */
    private boolean mIsUpdateRefresh = false;
    /**
     * Application context, used here only to look up strings and colors.
     */
    private Context mContext;
    private AbsListView.OnScrollListener onScrollListener;//当前OnScrollerListener
    /**
     * Every header passed through addHeaderView, including the pull-down header added in init; the
     * returnTop methods subtract its size from positions. As a field initializer it exists before
     * init runs.
     */
    private List<View> mHeaderViewList=new ArrayList<View>();

    public ScrollOverListView(Context context) {
        super(context);
        // The application context is kept for resources, while init inflates with the context
        // passed in.
        mContext = context.getApplicationContext();
        init(context);
    }

    public ScrollOverListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context.getApplicationContext();
        init(context);
    }

    public ScrollOverListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context.getApplicationContext();
        init(context);
    }

    /**
     * Order matters: the header is measured before its height hides it through negative padding,
     * and the footer views must exist before setHideFooter runs inside initFooterViewAndListView.
     */
    private void init(Context context) {
        setCacheColorHint(0);
        setFadingEdgeLength(0);
        setVerticalFadingEdgeEnabled(false);
        setHorizontalFadingEdgeEnabled(false);
        setScrollingCacheEnabled(false);

        headView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.pull_down_header, null);
        mHeadNormalLayout = headView.findViewById(R.id.head_contentLayout);
        arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
        arrowImageView.setMinimumWidth(70);
        arrowImageView.setMinimumHeight(50);
        mHeadErrorLayout = headView.findViewById(R.id.head_error_layout);
        mHeadErrorContentTxtView = (TextView) headView.findViewById(R.id.head_errorTipsTextView);
        mProgressImg = (ProgressBar) headView.findViewById(R.id.img_head_progress);
        mProgressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
        tipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);
        measureView(headView);
        headContentHeight = headView.getMeasuredHeight();
        // Example: a measured height of 100 gives a top padding of -100, which moves the whole
        // header above the list's top edge.
        headView.setPadding(0, -1 * headContentHeight, 0, 0);
        headView.invalidate();
        // Goes through the overriding addHeaderView as an unselectable row, so it is also recorded
        // in mHeaderViewList.
        addHeaderView(headView, null, false);
        // This view is its own scroll listener; onScroll feeds firstItemIndex and isScrollEnd,
        // which the touch and load-more logic read.
        setOnScrollListener(this);
        setAnimation();
        popAnimation = AnimationUtils.createPopAnimation();
        popAnimation.setInterpolator(new LinearInterpolator());
        popAnimation.setDuration(250);
        popAnimation.setFillAfter(true);

        reverseAnimation = AnimationUtils.createReverseAnimation();
        reverseAnimation.setInterpolator(new LinearInterpolator());
        reverseAnimation.setDuration(200);
        reverseAnimation.setFillAfter(true);
        initFooterViewAndListView(context);
        mCurrentState = DONE;
    }

    /**
     * 设置动画
     */
    private void setAnimation() {
        // Sizes the progress image to the bitmap's pixel size, so this resource must decode to a
        // bitmap before getHeight is called.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.app_refresh_a);
        mProgressImg.getLayoutParams().height = bitmap.getHeight();
        mProgressImg.getLayoutParams().width = bitmap.getWidth();
    }

    public boolean isFetchMoreing() {

        return mIsFetchMoreing;
    }

    /**
     * Runs the pull-down state machine: moves that drag the header are consumed or rewritten as a
     * cancel for ListView, and all other events go to ListView.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int y = (int) ev.getRawY();
        int action = ev.getAction();
        // Any pending long press is dropped on every event, so a pull never ends in a long click.
        cancelLongPress();
        // 按下
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The start point is recorded only when the first row is at the top, and only once
                // per gesture; isRecored is cleared on up or cancel.
                if (firstItemIndex == 0 && !isRecored) {
                    isRecored = true;
                    startY = (int) ev.getY();
                }
                mIsOnInterceptTouchEvent = false;
                mLastY = y;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A release while REFRESHING or LOADING leaves the header alone; otherwise a
                // partial pull slides back to hidden and a full pull starts a refresh.
                if (mCurrentState != REFRESHING && mCurrentState != LOADING) {
                    if (mCurrentState == PULL_TO_REFRESH) {
                        changeHeaderViewByState(DONE);
                    }
                    if (mCurrentState == RELEASE_TO_REFRESH) {
                        LogUtil.d("----------------> auto fling");
                        // With mCanRefleashAtTime true and mIsUpdateRefresh false, the REFRESHING
                        // finish action calls onRefresh once the header reaches padding 0.
                        changeHeaderViewByState(REFRESHING);
                        mCanRefleashAtTime = true;
                        mIsUpdateRefresh = false;
                    }
                }
                mIsOnInterceptTouchEvent = false;
                isRecored = false;
                isBack = false;

                break;

            case MotionEvent.ACTION_MOVE:
                int tempY = (int) ev.getY();
                // Header dragging stays off until setShowHeader; while off, moves fall through to
                // plain ListView scrolling.
                if (mIsRefreshable) {
                    // If the list reached its top in the middle of a gesture, the drag is counted
                    // from this move.
                    if (!isRecored && firstItemIndex == 0) {
                        isRecored = true;
                        startY = tempY;
                    }
                    // No dragging in REFRESHING, ERROR or LOADING, or before a start point exists.
                    if (mCurrentState != REFRESHING && mCurrentState != ERROR && isRecored && mCurrentState != LOADING) {
                        if (mCurrentState == RELEASE_TO_REFRESH) {
                            // setSelection(0) keeps the list pinned to its first row while the
                            // header is dragged.
                            setSelection(0);
                            // 往上推了，推到了屏幕足够掩盖head的程度，但是还没有推到全部掩盖的地步
                            if (((tempY - startY) / RATIO < headContentHeight) && (tempY - startY) > 0) {
                                changeHeaderViewByState(PULL_TO_REFRESH);
                                // 一下子推到顶了
                            } else if (tempY - startY <= 0) {
                                // Assigned directly because changeHeaderViewByState(DONE) records
                                // DONE only after its animation, and the checks below must already
                                // see DONE.
                                mCurrentState = DONE;
                                changeHeaderViewByState(DONE);
                            }
                        }
                        if (mCurrentState == PULL_TO_REFRESH) {
                            setSelection(0);
                            // 下拉到可以进入RELEASE_TO_REFRESH的状态
                            if ((tempY - startY) / RATIO >= headContentHeight) {
                                isBack = true;
                                changeHeaderViewByState(RELEASE_TO_REFRESH);
                                // 上推到顶了
                            } else if (tempY - startY <= 0) {
                                mCurrentState = DONE;
                                changeHeaderViewByState(DONE);
                            }
                        }
                        if (mCurrentState == DONE) {
                            if (tempY - startY > 0) {
                                // Reopens the pull from DONE on any downward drag past the start
                                // point.
                                changeHeaderViewByState(PULL_TO_REFRESH);
                            }
                        }
                        // 更新headView的size
                        if (mCurrentState == PULL_TO_REFRESH) {
                            mIsOnInterceptTouchEvent = true;
                            // Example: height 100 and a drag of 150 give padding -100 + 75 = -25,
                            // so 75 px of header show. The move is rewritten as a cancel, so
                            // ListView drops its own scroll and press tracking for it.
                            headView.setPadding(0, -1 * headContentHeight + (tempY - startY) / RATIO, 0, 0);
                            ev.setAction(MotionEvent.ACTION_CANCEL);
                            return super.onTouchEvent(ev);
                        }
                        if (mCurrentState == RELEASE_TO_REFRESH) {
                            mIsOnInterceptTouchEvent = true;
                            // Past the threshold the header grows beyond its height; for example,
                            // a drag of 260 gives padding 30. The event is consumed without
                            // reaching ListView.
                            headView.setPadding(0, (tempY - startY) / RATIO - headContentHeight, 0, 0);
                            return true;
                        }
                        // Once this gesture has pulled the header and pushed it shut, the
                        // remaining moves are swallowed so the list does not scroll within the
                        // same gesture.
                        if (mIsOnInterceptTouchEvent && mCurrentState == DONE) {
                            return true;
                        }
                    }
                }
                int childCont = this.getChildCount();
                // With no rows laid out, the event goes straight to ListView.
                if (childCont == 0) {
                    return super.onTouchEvent(ev);
                }
                break;
        }
        mLastY = y;

        boolean isT = super.onTouchEvent(ev);
        return isT;
    }

    public boolean isScrollEnd() {
        return isScrollEnd;
    }

    /**
     * @param firstVisibleItem      第一个可见的Item的位置
     * @param visibleItemCount      可见的Item数量
     * @param totalItemCount    Item状态的总数量
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // firstItemIndex 0 means the pull header row is visible, which gates where a drag may
        // start. Example: first 10, visible 5, total 15 gives isScrollEnd true; the counts include
        // headers and footer.
        firstItemIndex = firstVisibleItem;
        isScrollEnd = (firstVisibleItem + visibleItemCount == totalItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Reaching idle while the last row is showing asks for more data; onListViewBottomMore
        // ignores this while a load is pending.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && isScrollEnd) {
            onListViewBottomMore();
        }
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            // Every idle state is reported, whether or not the list is at its end.
            if (mScrollChangedListener != null) {
                mScrollChangedListener.onChanged();
            }
        }
    }

    /**
     * 计算headView的width以及height
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        // A view inflated with a null parent carries no layout params, so a full-width,
        // wrap-height set is used instead.
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Width is derived from a zero parent spec with zero padding, so the header is measured
        // without a width bound from this list.
        int childWidtSpec = ViewGroup.getChildMeasureSpec(0,
                0 + 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        // A positive fixed height is measured exactly; wrap or match values are measured
        // unbounded, so the header reports its natural height.
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
                    MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidtSpec, childHeightSpec);
    }

    /**
     * 结束下拉刷新
     */
    private void onRefreshComplete() {
        // Resets the tip text and slides the header shut; the state becomes DONE only when that
        // animation ends.
        LogUtil.d("----------------> onRefreshComplete");
        tipsTextview.setText(mContext.getResources().getString(R.string.pull_to_refresh_session));
        changeHeaderViewByState(DONE);
    }

    /**
     * 根据目标状态更新头部视图，必要时以动画调整头部的padding
     */
    private void changeHeaderViewByState(int targetState) {
        // RELEASE_TO_REFRESH, PULL_TO_REFRESH, ERROR and AUTO_FLING set mCurrentState at once;
        // REFRESHING and DONE set it in the finish action of their padding animation; any other
        // value does nothing.
        switch (targetState) {
            case RELEASE_TO_REFRESH:
                LogUtil.d("---------------->tag release_to_refresh");
                mHeadErrorLayout.setVisibility(View.INVISIBLE);
                mHeadNormalLayout.setVisibility(View.VISIBLE);
                arrowImageView.setVisibility(View.VISIBLE);
                mProgressImg.setVisibility(View.INVISIBLE);
                mProgressBar.setVisibility(View.INVISIBLE);
                tipsTextview.setVisibility(View.VISIBLE);

                tipsTextview.setText(mContext.getResources().getString(R.string.pull_to_refresh_release_label));
                mCurrentState = targetState;
                break;
            case PULL_TO_REFRESH:
                LogUtil.d("---------------->tag pull_to_refresh");
                mProgressImg.setVisibility(View.INVISIBLE);
                mProgressBar.setVisibility(View.INVISIBLE);
                tipsTextview.setVisibility(View.VISIBLE);
                arrowImageView.setVisibility(View.VISIBLE);
                // 是由RELEASE_To_REFRESH状态转变来的
                if (isBack) {
                    isBack = false;
                }
                tipsTextview.setText(mContext.getResources().getString(R.string.pull_to_refresh_pull_label));
                mCurrentState = targetState;
                break;
            case REFRESHING:
                LogUtil.d("---------------->tag refreshing");
                mHeadErrorLayout.setVisibility(View.INVISIBLE);
                mHeadNormalLayout.setVisibility(View.VISIBLE);
                mProgressImg.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.VISIBLE);
                arrowImageView.clearAnimation();
                arrowImageView.setVisibility(View.INVISIBLE);
                tipsTextview.setText(mContext.getResources().getString(R.string.pull_to_refresh_refreshing_label));
                // Animates from the current top padding to 0, so the whole header stays in view
                // while refreshing.
                UpdateSuccessAnimationRunnable refreshRunnable = new UpdateSuccessAnimationRunnable();
                refreshRunnable.setAnimationPosition(headView.getPaddingTop(), 0);
                refreshRunnable.setFinishAction(new Runnable() {
                    @Override
                    public void run() {
                        headView.setPadding(0, 0, 0, 0);
                        mCurrentState = targetState;
                        // onRefresh fires only for a refresh armed by a finger release;
                        // update2RefreshStatus also arms mCanRefleashAtTime but sets
                        // mIsUpdateRefresh, so it only shows the header.
                        if (mCanRefleashAtTime) {
                            mCanRefleashAtTime = false;
                            LogUtil.d(Thread.currentThread() + "----------------> prepare refreshing");
                            if (mOnPullDownListener != null && !mIsUpdateRefresh) {
                                LogUtil.d("----------------> refreshing");
                                mOnPullDownListener.onRefresh();
                            }
                        }
                    }
                });
                headView.post(refreshRunnable);
                break;
            case DONE:
                LogUtil.d("---------------->tag done");
                mProgressImg.setVisibility(View.INVISIBLE);
                mProgressBar.setVisibility(View.INVISIBLE);
                arrowImageView.setVisibility(View.VISIBLE);
                // 此处需要重新设置headView的Padding
                UpdateSuccessAnimationRunnable doneRunnable = new UpdateSuccessAnimationRunnable();
                // Animates back to -headContentHeight, fully hiding the header; the error layout
                // is hidden only after the header is out of sight.
                doneRunnable.setAnimationPosition(headView.getPaddingTop(), -headContentHeight);
                doneRunnable.setFinishAction(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.d(Thread.currentThread() + "---> close pull to refresh");
                        mHeadErrorLayout.setVisibility(INVISIBLE);
                        mHeadNormalLayout.setVisibility(View.VISIBLE);
                        mCurrentState = targetState;
                    }
                });
                headView.post(doneRunnable);
                break;
            case ERROR:
                LogUtil.d("---------------->tag error");
                // The error layout appears at once at full height with no animation; onRefreshMsg
                // schedules the close.
                headView.setPadding(0, 0, 0, 0);
                mHeadErrorLayout.setVisibility(View.VISIBLE);
                mHeadNormalLayout.setVisibility(View.INVISIBLE);
                mCurrentState = targetState;
                break;
            case AUTO_FLING://自动拉动刷新
                LogUtil.d("---------------->tag auto fling");

                mHeadErrorLayout.setVisibility(View.INVISIBLE);
                mHeadNormalLayout.setVisibility(View.VISIBLE);
                mProgressImg.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.VISIBLE);
                arrowImageView.setVisibility(View.INVISIBLE);
                tipsTextview.setText(mContext.getResources().getString(R.string.pull_to_refresh_refreshing_label));
                mCurrentState = targetState;

                // Opens the header to padding 0 with the refreshing look, then chains into
                // REFRESHING, whose own animation then runs from 0 to 0 and finishes on its first
                // run.
                UpdateSuccessAnimationRunnable autoFlingRunnable = new UpdateSuccessAnimationRunnable();
                autoFlingRunnable.setAnimationPosition(headView.getPaddingTop(), 0);
                autoFlingRunnable.setFinishAction(new Runnable() {
                    @Override
                    public void run() {
                        changeHeaderViewByState(REFRESHING);
                    }
                });
                headView.post(autoFlingRunnable);
                break;
            default:
        }
    }

    /**
     * 自动拉动刷新
     */
    public void update2RefreshStatus() {
        // Skipped while already REFRESHING or in ERROR. Otherwise it scrolls to the top and opens
        // the header in the refreshing look without calling onRefresh, since mIsUpdateRefresh
        // suppresses that call.
        if (mCurrentState != REFRESHING && mCurrentState != ERROR) {
            setSelection(0);
            mCanRefleashAtTime = true;
            mIsUpdateRefresh = true;
            changeHeaderViewByState(REFRESHING);
        }
    }

    /**
     * 加载完成
     */
    public void loadCompleteMsg(String msg) {
        // Clears the pending flag, so later footer taps or bottom scrolls can call onMore again,
        // and shows msg with the error icon.
        mIsFetchMoreing = false;
        mFooterView.setVisibility(View.VISIBLE);
        mFooterTextView.setVisibility(View.VISIBLE);
        mFooterLoadingView.setVisibility(View.INVISIBLE);
        mFooterTextView.setTextColor(mContext.getResources().getColor(R.color.search_text_gray));
        mFooterTextView.setText(msg);
        mFooterTextView.setCompoundDrawablePadding(20);
        mFooterTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.app_list_error, 0, 0, 0);
    }

    public void loadDataFinish(String msg) {
        // Leaves mIsFetchMoreing true, so footer taps and bottom scrolls make no onMore calls
        // until loadMoreComplete or loadCompleteMsg clears it; shows msg with the success icon.
        mIsFetchMoreing = true;
        mFooterView.setVisibility(View.VISIBLE);
        mFooterTextView.setVisibility(View.VISIBLE);
        mFooterLoadingView.setVisibility(View.INVISIBLE);
        mFooterTextView.setTextColor(mContext.getResources().getColor(R.color.search_text_gray));
        mFooterTextView.setText(msg);
        mFooterTextView.setCompoundDrawablePadding(20);
        mFooterTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.app_list_true, 0, 0, 0);

    }


    /**
     * 刷新列表出错的处理
     *
     * @param msg 出错的原因
     */
    public void onRefreshMsg(String msg) {
        // ERROR blocks dragging and update2RefreshStatus. After 1000 ms the header slides shut,
        // and refreshComplete skips its own close while the state is still ERROR.
        changeHeaderViewByState(ERROR);
        mHeadErrorContentTxtView.setText(msg);

        postDelayed(new Runnable() {
            @Override
            public void run() {
                changeHeaderViewByState(DONE);
            }
        }, 1000);
    }

    /**
     * 加载更多完成
     */
    public void loadMoreComplete() {
        // Returns the footer to its idle tap-to-load text with no icon, hides the spinner and
        // allows the next onMore.
        mIsFetchMoreing = false;
        mFooterTextView.setVisibility(View.VISIBLE);
        mFooterTextView.setTextColor(mContext.getResources().getColor(R.color.gray));
        mFooterTextView.setText(mContext.getResources().getString(R.string.pull_or_click_load_more));
        mFooterTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        mFooterLoadingView.setVisibility(View.GONE);
    }

    /**
     * 刷新完成
     */
    public void refreshComplete() {
        // The close runs 500 ms later and is skipped if the header is in ERROR at that moment,
        // since onRefreshMsg closes it itself.
        postDelayed(new Runnable() {

            @Override
            public void run() {
                if (mCurrentState != ERROR) {
                    onRefreshComplete();
                }
            }
        }, 500);
    }

    public void setOnPullDownListener(OnPullDownListener listener) {
        mOnPullDownListener = listener;
    }

    public void setOnScrollChanged(OnScrollChangedListener onScrollChanged) {
        mScrollChangedListener = onScrollChanged;
    }

    private void initFooterViewAndListView(Context context) {
        mFooterView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.pull_down_footer, null);
        mFooterTextView = (TextView) mFooterView.findViewById(R.id.pulldown_footer_text);
        mFooterLoadingView = (ProgressBar) mFooterView.findViewById(R.id.pulldown_footer_loading);
        mFooterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap starts a load only when none is pending and a listener exists; the text is
                // swapped for the spinner before onMore runs.
                if (!mIsFetchMoreing) {
                    if (mOnPullDownListener != null) {
                        mIsFetchMoreing = true;
                        mFooterTextView.setVisibility(View.INVISIBLE);
                        mFooterLoadingView.setVisibility(View.VISIBLE);
                        mOnPullDownListener.onMore();
                    }
                }
            }
        });
        // The footer is added and then hidden straight away; setShowFooter makes it visible.
        addFooterView(mFooterView);
        setHideFooter();
    }

    /**
     * 判断当前的列表是否已经超过了一屏风景，也就是说滚动条会被激活
     */
    private boolean isFillScreenItem() {
        int firstPosition = getFirstVisiblePosition();
        // Footer rows are removed from both counts. Example: first visible 0, last visible 9 with
        // one footer gives 9 visible rows against getCount 21 minus 1 = 20 items, so the result is
        // true.
        int lastPosition = getLastVisiblePosition() - getFooterViewsCount();

        int visibleItemCount = lastPosition - firstPosition + 1;
        int itemCount = getCount() - getFooterViewsCount();
        if (visibleItemCount < itemCount) {
            return true;
        }
        return false;
    }

    public boolean onListViewBottomMore() {
        boolean refreshing = false;
        // Returns true only when it called onMore; a pending load or a missing listener returns
        // false with no side effects.
        if (!mIsFetchMoreing) {
            if (mOnPullDownListener != null) {
                mIsFetchMoreing = true;
                mOnPullDownListener.onMore();
                refreshing = true;
            }
        }
        return refreshing;

    }

    public void setHideHeader() {
        mIsRefreshable = false;
    }

    public void setShowHeader() {
        mIsRefreshable = true;
    }

    public void setHideFooter() {
        // Hidden in two ways, as GONE and with a large negative top padding; setShowFooter undoes
        // both.
        mFooterView.setVisibility(View.GONE);
        mFooterTextView.setVisibility(View.INVISIBLE);
        mFooterLoadingView.setVisibility(View.GONE);
        mFooterView.setPadding(0, -10000, 0, 0);
    }

    public void setShowFooter() {
        // Shows the footer with the spinner rather than the text, as a loading footer.
        mFooterView.setVisibility(View.VISIBLE);
        mFooterView.setPadding(0, 0, 0, 0);
        mFooterTextView.setVisibility(View.INVISIBLE);
        mFooterLoadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void addHeaderView(View v) {
        // Routes the one-argument form through the three-argument override, so every header is
        // recorded in mHeaderViewList.
        addHeaderView(v, null, true);
    }

    @Override
    public void addHeaderView(View v, Object data,
                              boolean isSelectable) {
        mHeaderViewList.add(v);
        super.addHeaderView(v, data, isSelectable);
    }

    public void setAttendShopFooterView(View v) {
        // Drops the load-more footer, removes v if any footer is still attached so it is not added
        // twice, then appends v.
        removeFooterView(mFooterView);
        if (getFooterViewsCount() >= 1) {
            removeFooterView(v);
        }
        addFooterView(v);
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    /**
     * Eases the header's top padding from a start value to an end value on the UI message queue,
     * re-posting itself until its duration passes, then sets the end value and posts the finish
     * action. Each instance runs once, since mIsStart is never reset.
     */
    private class UpdateSuccessAnimationRunnable implements Runnable {
        DecelerateInterpolator mInterpolator = new DecelerateInterpolator(1);
        long mStartTime;
        int mStartHeight;
        int mEndHeight;
        Runnable mFinishAction;
        boolean mIsStart;
        int mDuration;

        public void setAnimationPosition(int startHeight, int endHeight) {
            mStartHeight = startHeight;
            mEndHeight = endHeight;
            // Duration scales with distance against headContentHeight, which must be nonzero.
            // Example with height 100: from 30 to 0 takes 300 ms, from 0 to -100 takes 1000 ms,
            // and from 150 to 0 gives 1500, capped to 1000.
            mDuration = Math.abs(mStartHeight - mEndHeight)
                    * UPDATE_SUCCESS_ANIMATION_DURATION / headContentHeight;
            mDuration = mDuration <= UPDATE_SUCCESS_ANIMATION_DURATION ? mDuration
                    : UPDATE_SUCCESS_ANIMATION_DURATION;
        }

        public void setFinishAction(Runnable finishAction) {
            mFinishAction = finishAction;
        }

        @Override
        public void run() {
            // The clock starts on the first run, not at construction, so any queue delay before
            // that run is not counted.
            if (!mIsStart) {
                mStartTime = System.currentTimeMillis();
                mIsStart = true;
            }
            long diffTime = System.currentTimeMillis() - mStartTime;
            if (diffTime < mDuration) {

                // DecelerateInterpolator with factor 1 maps t to 1 - (1 - t)^2. Example: halfway
                // through a move from 30 to 0 gives 0.75 and a padding of 30 - 22 = 8.
                float interpolatoryDelta = mInterpolator
                        .getInterpolation((float) diffTime / mDuration);
                // At t = 0 the padding already holds the start value, so the update is skipped.
                if (interpolatoryDelta != 0) {
                    headView.setPadding(
                            0,
                            mStartHeight
                                    - (int) ((mStartHeight - mEndHeight) * interpolatoryDelta),
                            0, 0);
                }
                headView.post(this);
            } else {
                LogUtil.d(Thread.currentThread() + " ---> execute animation");
                // Sets the exact end value because interpolated steps truncate; a zero duration
                // comes straight here on the first run.
                headView.setPadding(0, mEndHeight, 0, 0);
                if (mFinishAction != null) {
                    // The finish action is posted on the list view, so it runs on a later pass of
                    // the queue, after this final padding is set.
                    post(mFinishAction);
                }
            }
        }
    }


    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        // Keeps a copy for dispatchTouchEvent. Setting another listener replaces this view as the
        // listener, so onScroll here stops updating firstItemIndex and isScrollEnd.
        super.setOnScrollListener(l);
        onScrollListener = l;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 非合成的取消事件视为滚动停止
        if (ev.getAction() == MotionEvent.ACTION_CANCEL && (ev.getX() != 0 || ev.getY() != 0)) {
            if (onScrollListener != null) {
                onScrollListener.onScrollStateChanged(this, SCROLL_STATE_IDLE);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * onRefresh is called once a finger release settles the header at padding 0; onMore is called
     * from a footer tap or from idle at the bottom, each time after mIsFetchMoreing is set.
     */
    public interface OnPullDownListener {
        /**
         * 刷新监听
         */
        void onRefresh();

        /**
         * 加载更多获取数据
         */
        void onMore();
    }

    /**
     * Called on every change to the idle scroll state.
     */
    public interface OnScrollChangedListener {
        void onChanged();
    }


    public void returnTopByPosition(final int scrollOffsetMost, final int duration, int durationOffset) {
        final int headerSize = mHeaderViewList.size();
        // Positions count from the first non-header row. Example: first visible 25 with 2 headers
        // gives 23; with scrollOffsetMost 10 it smooth-scrolls to 13, and with 10 or fewer rows
        // above it scrolls to 0. Any value of -1 or more passes the check.
        final int startFirstPosition = getFirstVisiblePosition() - headerSize;
        if (startFirstPosition + 1 >= 0) {
            if (startFirstPosition > scrollOffsetMost) {
                smoothScrollToPosition(startFirstPosition - scrollOffsetMost);
            } else {
                smoothScrollToPosition(0);
            }
            // After duration ms, a synthetic cancel and then up at (0, 0) run through
            // onTouchEvent's up and cancel branch, which clears the gesture flags, and
            // setSelection(0) jumps to the top.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0));
                    dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
                    setSelection(0);
                }
            }, duration);
            // durationOffset ms after that, it jumps to the top again if the list is still not
            // there.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getFirstVisiblePosition() - headerSize > 0) {
                        setSelection(0);
                    }
                }
            }, duration + durationOffset);
        }
    }

    /**
     * Uses a 100 ms gap before the second check.
     */
    public void returnTopByPosition(final int scrollOffsetMost, final int duration) {
        returnTopByPosition(scrollOffsetMost, duration, 100);
    }

    public void returnTopByDistance(final int distance, final int duration, int durationOffset) {
        // A zero distance does nothing.
        if (distance == 0) {
            return;
        }
        final int headerSize = mHeaderViewList.size();
        // Scrolls up by distance pixels and jumps to the top at half the duration. Example:
        // distance 800, duration 400 and offset 100 give the jump at 200 ms and the recheck at 300
        // ms.
        smoothScrollBy(-distance, duration);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0));
                dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
                setSelection(0);
            }
        }, duration / 2);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getFirstVisiblePosition() - headerSize > 0) {
                    setSelection(0);
                }
            }
        }, duration / 2 + durationOffset);
    }

    public void returnTopByDistance(final int distance, final int duration) {
        // Uses a 100 ms gap before the second check.
        returnTopByDistance(distance, duration, 100);
    }
}
