/*
 * Loads images into ImageViews through the app-wide fetcher and honours a stored "no image"
 * setting. The loadImage and loadImageMirror methods check isLoadDefaultImg first, then either
 * fetch a URL chosen by getImgUrlWithNetType or show the given default resource. loadImgWithOrigin
 * skips the setting and always fetches currentImg.
 */
package com.fenlezo.android.tuan800.utils;

import android.widget.ImageView;

import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.TuanGouApplication;
import com.fenlezo.android.tuan800.config.AppConfig;

public class ImageUtils {
    /**
     * 不进行判断，直接显示原图
     * @param currentImg
     * @param backImage
     * @param defaultImg
     */
    public static void loadImgWithOrigin(String currentImg, ImageView backImage, Integer defaultImg) {
        // Passing null as the big image makes getImgUrlWithNetType return currentImg; defaultImg
        // is not used.
        TuanGouApplication.mFetcher.loadImage(getImgUrlWithNetType(null, currentImg), backImage);
    }

    /**
     * 默认按流量判断
     * @param currentImg
     * @param backImage
     * @param defaultImg
     */
    public static void loadImage(String currentImg, ImageView backImage, Integer defaultImg) {
        loadImage(null, currentImg, backImage, defaultImg);

    }

    /**
     * 按流量判断
     * @param bigImg 流量充足的图片地址
     * @param currentImg 流量不充足的图片地址
     * @param backImage
     * @param defaultImg
     */
    public static void loadImage(String bigImg, String currentImg,
                                 ImageView backImage, Integer defaultImg) {
        // With the no-image setting on and defaultImg null, the view keeps whatever it already
        // shows.
        if (!isLoadDefaultImg()) {
            TuanGouApplication.mFetcher.loadImage(getImgUrlWithNetType(bigImg, currentImg), backImage);
        } else if (defaultImg != null) {
            backImage.setImageResource(defaultImg);
        }
    }

    public static void loadImageMirror(String bigImg, String currentImg, ImageView backImage, Integer defaultImg) {
        if (!isLoadDefaultImg()) {
            TuanGouApplication.mFetcher.loadImageMirror(getImgUrlWithNetType(bigImg, currentImg), backImage);
        } else if (defaultImg != null) {
            backImage.setImageResource(defaultImg);
        }
    }

    /**
     * 是否只显示默认图

     * @return
     */
    public static boolean isLoadDefaultImg() {
        // getInt defaults to -1, so an unset "no_image" matches only if NO_IMAGE_OPEN is -1.
        return PreferencesUtils.getInt("no_image")== AppConfig.NO_IMAGE_OPEN;
    }

    /**
     * 根据当前的网络条件以及是否已缓存过，选择大图或小图地址
     * 如果bigImg为空，就直接加载normalImg
     * @param bigImg
     * @param normalImg
     * @return
     */
    public static String getImgUrlWithNetType(String bigImg, String normalImg) {
        // Chooses bigImg only when it is non-empty and either the network type is 1 or the fetcher
        // already has it cached; in every other case normalImg is used.
        return !StringUtil.isEmpty(bigImg) && (NetStatusUtils.getNetType() == 1 || TuanGouApplication.mFetcher.hasImageCache(bigImg)) ? bigImg : normalImg;
    }
}
