/*
 * An ImageView that fetches its picture by URL through ImagePool and shows an optional default
 * image while waiting. setImageUrl counts repeated requests for the same URL and falls back to the
 * default after too many. ImageCallback drops results whose URL or adapter position no longer
 * match, so a recycled list row does not show another row's image. A stored preference can turn
 * off remote loading entirely, leaving only the default image.
 */
package com.fenlezo.android.tuan800.ui.extendsview;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.fenlezo.android.framework.util.ImagePool;
import com.fenlezo.android.tuan800.config.AppConfig;
import com.fenlezo.android.tuan800.utils.PreferencesUtils;

public class RemoteImageView extends ImageView {
    private String mUrl;
    /**
     * Counts repeat requests for mUrl and resets to 0 when the URL changes.
     */
    private int mFailure;
    /**
     * The adapter position of the latest request; a callback for an older position is not applied.
     */
    private int mPosition;
    private AdapterView mListView;
    private ImagePool mImagePool;
    /**
     * The last URL whose bitmap was actually shown.
     */
    private String mCurrentGrabbedUrl;
    private Integer mDefaultImage;

    private static final int MAX_FAILURES = 3;
    
    /**
     * Once set by setLoadImageWidthConfig, every setImageUrl call shows only the default image.
     */
    private boolean configNoLoad = false;

    public RemoteImageView(Context context) {
        super(context);
        init();
    }

    public RemoteImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RemoteImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void init() {
        mImagePool = new ImagePool();
    }

    public void setImageUrl(String url) {
        if (configNoLoad) {
            loadDefaultImage();
            return;
        }
        
        // Outside a list, a URL that is already displayed is not fetched again.
        if (mListView == null && mCurrentGrabbedUrl != null && mCurrentGrabbedUrl.equals(url)) {
            return;
        }
        // Trace: the first request sets mFailure to 0. Each null result re-enters here and raises
        // it to 1, 2 and 3, still fetching each time. At 4 it exceeds MAX_FAILURES, so the default
        // stays and fetching stops after four requests.
        if (mUrl != null && mUrl.equals(url)) {
            mFailure++;
            if (mFailure > MAX_FAILURES) {
                loadDefaultImage();
                return;
            }
        } else {
            mUrl = url;
            mFailure = 0;
        }

        loadDefaultImage();
        mImagePool.requestImage(url, new ImageCallback(url, mPosition));
    }

    /**
     * Clearing the bitmap first keeps a recycled row from showing its previous image while the new
     * one loads.
     */
    public void setImageUrl(String url, int position, AdapterView listView) {
        mPosition = position;
        mListView = listView;
        setImageBitmap(null);
        setImageUrl(url);
    }

    public void setDefaultImage(Integer resId) {
        mDefaultImage = resId;
    }

    /**
     * Without a default resource, the current image is left unchanged.
     */
    private void loadDefaultImage() {
        if (mDefaultImage != null) {
            setImageResource(mDefaultImage);
        }
    }

    class ImageCallback implements ImagePool.ICallback {
        String taskUrl = "";
        int position;

        ImageCallback(String url, int position) {
            this.taskUrl = url;
            this.position = position;
        }

        @Override
        public void onImageResponse(Drawable d) {
            // A stale URL is ignored. A null drawable retries through setImageUrl, which applies
            // the failure limit. A success is shown only while the position still matches, and the
            // drawable is assumed to be a BitmapDrawable.
            if (taskUrl.equals(mUrl)) {
                if (d == null) {
                    setImageUrl(taskUrl);
                } else {
                    if (mPosition == this.position) {
                        setImageBitmap(((BitmapDrawable) d).getBitmap());
                        mCurrentGrabbedUrl = taskUrl;
                    }
                }
            }
        }
    }
    
    /**
     * This only switches loading off, when configLoad is true and the no_image preference equals
     * NO_IMAGE_OPEN; nothing here switches it back on.
     */
    public void setLoadImageWidthConfig(boolean configLoad) {
        if (configLoad) {
            if (PreferencesUtils.getInt("no_image") == AppConfig.NO_IMAGE_OPEN) {
                configNoLoad = true;
            }
        }
    }
}
