/*
 * Helpers for WebP images: a check on whether the platform decoder can be used, and a decoder that
 * turns image bytes into big-endian ARGB bytes through BitmapFactory.
 */
package com.fenlezo.android.framework.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import java.nio.ByteBuffer;

/**
 * WebP 解码。Android 4.0（API 14）起平台自己能解 WebP，这时不用本类的解码。
 */
public class WebPFactory {

	/**
	 * 平台能解这张图时为 true。
	 */
	public static boolean isNoUseWebPNative(String url) {
		// Only a URL that contains "webp", on API levels below 14, gives false.
		return Build.VERSION.SDK_INT >= 14 || url == null || !url.toLowerCase().contains("webp");
	}

	/**
	 * 解码为 ARGB 字节（每像素 4 字节，高位在前），宽高写入 width[0]、height[0]。
	 */
	public static byte[] webPDecodeARGB(byte[] data, int length, int[] width, int[] height) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, length);
		width[0] = bitmap.getWidth();
		height[0] = bitmap.getHeight();
		int[] pixels = new int[width[0] * height[0]];
		bitmap.getPixels(pixels, 0, width[0], 0, 0, width[0], height[0]);
		ByteBuffer buffer = ByteBuffer.allocate(pixels.length * 4);
		// A ByteBuffer's int view is big-endian by default, so each pixel becomes its A, R, G and
		// B bytes in that order. A 2x3 image gives 24 bytes.
		buffer.asIntBuffer().put(pixels);
		return buffer.array();
	}
}
