/*
 * Caches downloaded image bytes in the SQLite table image_table, keyed by URL, and paints them
 * into ImageViews. saveImage fetches the URL through ServerSetting and stores the raw bytes with
 * REPLACE, so saving the same URL again overwrites the earlier content. setImageView reads those
 * bytes back and decodes them with the native WebP decoder in WebPFactory or with BitmapFactory.
 * WebPFactory.isNoUseWebPNative decides which decoder is used for that URL. FlushedInputStream is
 * a stream wrapper whose skip keeps going until the requested count or end of stream.
 */
package com.fenlezo.android.tuan800.tables;

import com.fenlezo.android.framework.net.ServerSetting;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.fenlezo.android.framework.image.WebPFactory;
import com.fenlezo.android.framework.store.Bean;
import com.fenlezo.android.framework.util.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;

public class ImageTable extends Bean {
    private static final String TABLE_NAME = "image_table";
    private static ImageTable instance = null;

    public static ImageTable getInstance() {
        if (instance == null) {
            instance = new ImageTable();
        }
        return instance;
    }

    @Override
    public void createTable() {
        // key is the URL and the primary key, which lets REPLACE INTO swap out an existing row
        // instead of adding a second one.
        String sql = "CREATE TABLE if not exists " + TABLE_NAME + " (key TEXT PRIMARY KEY, content BLOB)";
        db.execSql(sql);
    }

    public void saveImage(String url) {
        InputStream in = null;
        ByteArrayOutputStream bas = null;
        try {
            in = ServerSetting.openConnection(url).getInputStream();
            bas = new ByteArrayOutputStream(1024);
            byte[] buff = new byte[1024];
            int b;
            // Copies in 1 KB chunks; the whole image is held in memory before it is written.
            while ((b = in.read(buff)) != -1) {
                bas.write(buff, 0, b);
            }
            String sql = "REPLACE INTO " + TABLE_NAME + " (key, content) VALUES(?, ?)";
            db.execSql(sql, url, bas.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bas != null) {
                    bas.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public boolean setImageView(ImageView imageView, String url) {
        boolean result = false;
        String sql = "select content from " + TABLE_NAME + " where key=?";
        Cursor cursor = db.getDb().rawQuery(sql, new String[]{url});
        // Returns false with nothing drawn when no cursor comes back.
        if (cursor == null) {
            return result;
        }
        ByteArrayInputStream in = null;
        try {
            if (cursor.moveToNext()) {
                byte[] content = cursor.getBlob(0);
                // An empty blob counts as a miss; the cursor is still closed by the finally block.
                if (content == null || content.length <= 0) {
                    return false;
                } else {
                    if (!WebPFactory.isNoUseWebPNative(url)) {
                        // Single-element arrays act as out parameters that the decoder fills with
                        // the image width and height.
                        int width[] = new int[1];
                        width[0] = 0;
                        int height[] = new int[1];
                        height[0] = 0;
                        byte[] bytePixels = WebPFactory.webPDecodeARGB(content, content.length, width, height);
                        // Convert pixel data from raw bytes to ints:
                        int intPixels[] = new int[bytePixels.length / 4];
                        // Four bytes per pixel: a 2x3 image decodes to 24 bytes and 6 ints.
                        // ByteBuffer reads big-endian, so each group of four bytes becomes one int
                        // with its first byte highest, the packed form createBitmap takes for
                        // ARGB_8888.
                        ByteBuffer buf = ByteBuffer.wrap(bytePixels);
                        buf.asIntBuffer().get(intPixels);
                        Bitmap bmp = Bitmap.createBitmap(intPixels, width[0], height[0], Bitmap.Config.ARGB_8888);
                        imageView.setImageBitmap(bmp);
                    } else {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha; the
                        // purgeable flags let the system reclaim the decoded pixels and share the
                        // input array.
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                        options.inPurgeable = true;
                        options.inInputShareable = true;
                        in = new ByteArrayInputStream(content);
                        Bitmap bmp = BitmapFactory.decodeStream(in, null, options);
                        imageView.setImageBitmap(bmp);
                    }
                    result = true;
                }
            }
        } catch (Exception e) {
            // Any decode or drawing error is logged and reported as false.
            LogUtil.e(e);
            result = false;
        } finally {
            try {
                cursor.close();
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static class FlushedInputStream extends FilterInputStream {
        public FlushedInputStream(InputStream inputStream) {
            super(inputStream);
        }

        @Override
        public long skip(long n) throws IOException {
            long totalBytesSkipped = 0L;
            while (totalBytesSkipped < n) {
                long bytesSkipped = in.skip(n - totalBytesSkipped);
                if (bytesSkipped == 0L) {
                    int byt = read();
                    if (byt < 0) {
                        break;
                    } else {
                        bytesSkipped = 1;
                    }
                }
                totalBytesSkipped += bytesSkipped;
            }
            return totalBytesSkipped;
        }
    }
}
