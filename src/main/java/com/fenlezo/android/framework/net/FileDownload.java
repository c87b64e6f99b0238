/*
 * Downloads a URL to a file under the app's files directory on a new background thread, reporting
 * progress, completion or failure to the caller's Handler. ServerSetting.openConnection opens the
 * connection, so a configured server setting applies here too. Bytes are copied in 8 KB chunks
 * while a running total is compared with the Content-Length to produce whole-number percentages.
 * Each download() call starts its own thread and shares no state with other calls.
 */
package com.fenlezo.android.framework.net;

import android.content.Context;
import android.os.Handler;

import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.framework.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

/**
 * 在后台线程把 url 下载到 Utils.getAppFilesPath()/fileName，经 handler 报告：
 * what 1 下载中（arg1 为百分比），2 下载完成，3 下载失败。
 */
public class FileDownload {

	public FileDownload(Context context) {
	}

	public void download(final String url, final String fileName, final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				InputStream in = null;
				OutputStream out = null;
				try {
					URLConnection conn = ServerSetting.openConnection(url);
					int length = conn.getContentLength();
					in = conn.getInputStream();
					File file = new File(Utils.getAppFilesPath(), fileName);
					// Creates any directories named inside fileName, so a name such as "a/b.apk"
					// can be written.
					file.getParentFile().mkdirs();
					out = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					int total = 0, percent = -1, n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
						total += n;
						// Progress is sent only when the whole percent changes, e.g. 8192 of
						// 200000 bytes gives 4. A length of -1 (unknown) sends no progress at all.
						// The 100L keeps the multiplication in long, so totals above about 21 MB
						// do not overflow.
						if (length > 0 && total * 100L / length != percent) {
							percent = (int) (total * 100L / length);
							handler.obtainMessage(1, percent, 0).sendToTarget();
						}
					}
					out.close();
					// Cleared so the finally block does not close it a second time. If this close
					// throws, the catch reports 3 instead of 2.
					out = null;
					handler.sendEmptyMessage(2);
				} catch (Exception e) {
					LogUtil.e(e);
					handler.sendEmptyMessage(3);
				} finally {
					try {
						if (in != null) {
							in.close();
						}
						if (out != null) {
							out.close();
						}
					} catch (Exception e) {
						LogUtil.e(e);
					}
				}
			}
		}).start();
	}
}
