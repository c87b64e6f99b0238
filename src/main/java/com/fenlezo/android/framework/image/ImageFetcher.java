/*
 * Loads images into ImageViews through three layers: an in-memory LruCache, files in the app
 * cache's images folder named by the URL's MD5, and a download. A memory hit is shown at once.
 * Otherwise load records the key the view wants and runs the work on a shared three-thread pool.
 * The bitmap is then posted to the main thread, which caches it and shows it only if the view
 * still wants that key.
 */
package com.fenlezo.android.framework.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.fenlezo.android.framework.net.ServerSetting;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.framework.util.MD5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 把 URL 的图片异步载入 ImageView：内存缓存（可用内存的一定比例）和磁盘缓存（按设定格式压缩保存），
 * 下载与解码在后台线程，结果在主线程设置。
 */
public class ImageFetcher {
	/**
	 * Static, so it is shared by every fetcher and at most three loads run at once in the process.
	 */
	private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3);
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/** 每个 ImageView 最近要显示的图片；只显示与之相符的结果 */
	private final Map<ImageView, String> mWanted = new WeakHashMap<ImageView, String>();
	private final File mCacheDir;
	private LruCache<String, Bitmap> mMemCache;
	private Bitmap.CompressFormat mCompressFormat = Bitmap.CompressFormat.JPEG;
	/**
	 * volatile because worker threads read it while other threads set it.
	 */
	private volatile boolean mExitTasksEarly;

	public ImageFetcher(Context context) {
		mCacheDir = new File(context.getCacheDir(), "images");
		setMemCacheSizePercent(context, 0.1f);
	}

	/**
	 * 内存缓存取可用内存的 percent。
	 */
	public void setMemCacheSizePercent(Context context, float percent) {
		// The size is in kilobytes to match sizeOf: 0.1 of a 64 MB maxMemory gives 6554 KB.
		// Calling this again replaces the cache and loses its entries.
		int sizeKb = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
		mMemCache = new LruCache<String, Bitmap>(sizeKb) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// At least 1, so bitmaps under 1 KB still count toward the limit. A 100x100
				// ARGB_8888 bitmap counts 400*100/1024 = 39.
				return Math.max(1, bitmap.getRowBytes() * bitmap.getHeight() / 1024);
			}
		};
	}

	public void setCompressFormat(Bitmap.CompressFormat format) {
		mCompressFormat = format;
	}

	/**
	 * 为 true 时尚未开始的载入直接结束（如界面暂停时）。
	 */
	public void setExitTasksEarly(boolean exitTasksEarly) {
		mExitTasksEarly = exitTasksEarly;
	}

	/**
	 * 清空内存缓存；图片已在磁盘上，之后从磁盘重新读入。
	 */
	public void flushCache() {
		mMemCache.evictAll();
	}

	public boolean hasImageCache(String url) {
		return mMemCache.get(url) != null || getCacheFile(url).exists();
	}

	public void loadImage(String url, ImageView imageView) {
		load(url, imageView, false);
	}

	/**
	 * 载入左右翻转的图片。
	 */
	public void loadImageMirror(String url, ImageView imageView) {
		load(url, imageView, true);
	}

	private void load(final String url, final ImageView imageView, final boolean mirror) {
		// A null or empty URL returns without touching the view or its wanted entry.
		if (url == null || url.length() == 0) {
			return;
		}
		// Mirrored and plain images get separate memory entries. The disk file stays keyed by the
		// plain URL and holds the unmirrored image.
		final String key = mirror ? url + "#mirror" : url;
		Bitmap cached = mMemCache.get(key);
		if (cached != null) {
			// Clearing the wanted entry stops a slower load still in flight from replacing this
			// image later.
			mWanted.remove(imageView);
			imageView.setImageBitmap(cached);
			return;
		}
		mWanted.put(imageView, key);
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Checked only when the task starts; a task already past this check still
				// completes.
				if (mExitTasksEarly) {
					return;
				}
				final Bitmap bitmap = getBitmap(url, mirror);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// A failed load leaves the view unchanged and caches nothing.
						if (bitmap == null) {
							return;
						}
						mMemCache.put(key, bitmap);
						// The view may have been asked for another key since. Every result is
						// cached, but only the latest request is shown.
						if (key.equals(mWanted.get(imageView))) {
							mWanted.remove(imageView);
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private File getCacheFile(String url) {
		return new File(mCacheDir, MD5Util.getMD5(url));
	}

	/**
	 * 先读磁盘缓存，没有时下载、解码并写入磁盘。
	 */
	private Bitmap getBitmap(String url, boolean mirror) {
		File file = getCacheFile(url);
		// A cache file that fails to decode counts as a miss; it is downloaded again and
		// overwritten.
		Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
		if (bitmap == null) {
			bitmap = downloadBitmap(url);
			if (bitmap != null) {
				mCacheDir.mkdirs();
				try (OutputStream out = new FileOutputStream(file)) {
					// Quality 90 applies to JPEG and WebP; PNG ignores it. A failed write is only
					// logged, and the bitmap is still returned.
					bitmap.compress(mCompressFormat, 90, out);
				} catch (Exception e) {
					LogUtil.e(e);
				}
			}
		}
		if (bitmap != null && mirror) {
			Matrix matrix = new Matrix();
			// preScale(-1, 1) flips the image left to right. createBitmap makes a new bitmap
			// without filtering.
			matrix.preScale(-1, 1);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
		}
		return bitmap;
	}

	/**
	 * 下载并解码 url 的图片；失败时为 null。
	 */
	public static Bitmap downloadBitmap(String url) {
		try (InputStream in = ServerSetting.openConnection(url).getInputStream()) {
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			LogUtil.e(e);
			return null;
		}
	}
}
