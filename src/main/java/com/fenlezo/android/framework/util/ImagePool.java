/*
 * Loads bitmaps by URL on a two-thread pool behind a process-wide LRU cache and returns each
 * result on the main thread.
 */
package com.fenlezo.android.framework.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.fenlezo.android.framework.image.ImageFetcher;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步取图：所有实例共用一个内存缓存，结果（BitmapDrawable，失败时为 null）在主线程交给 ICallback。
 */
public class ImagePool {
	/**
	 * Capacity is 4 MiB counted in bitmap bytes: a 100x100 ARGB_8888 bitmap has 400-byte rows and
	 * weighs 40,000 bytes.
	 */
	private static final LruCache<String, Bitmap> sCache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
	};
	private static final ExecutorService sExecutor = Executors.newFixedThreadPool(2);
	private static final Handler sHandler = new Handler(Looper.getMainLooper());

	public interface ICallback {
		void onImageResponse(Drawable d);
	}

	public void requestImage(final String url, final ICallback callback) {
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// A null URL skips both the cache and the download and yields a null drawable. A
				// failed download is not cached, so the next request for that URL tries again.
				Bitmap bitmap = url == null ? null : sCache.get(url);
				if (bitmap == null && url != null) {
					bitmap = ImageFetcher.downloadBitmap(url);
					if (bitmap != null) {
						sCache.put(url, bitmap);
					}
				}
				final Drawable d = bitmap == null ? null : new BitmapDrawable(Resources.getSystem(), bitmap);
				sHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.onImageResponse(d);
					}
				});
			}
		});
	}
}
