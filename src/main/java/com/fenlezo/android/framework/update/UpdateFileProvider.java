/*
 * Serves files from the app's private files directory read-only through content URIs, so an
 * installer can open a downloaded package. getUri builds the address, and openFile and getType
 * resolve it back by file name. The query, insert, delete and update calls do nothing.
 */
package com.fenlezo.android.framework.update;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.fenlezo.android.framework.file.FileHelper;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 把下载到应用文件目录的安装包以 content:// 地址只读地交给安装程序：Android 7 起 file:// 地址不能离开本应用，
 * 安装程序也读不到应用的私有目录。
 */
public class UpdateFileProvider extends ContentProvider {

	/**
	 * 应用文件目录下 file 的 content:// 地址。
	 */
	public static Uri getUri(Context context, File file) {
		// The authority is the package name plus ".update", which must match the provider's
		// declared authority. Only the file name is kept, so the file must sit directly in the
		// files directory.
		return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(context.getPackageName() + ".update")
				.appendPath(file.getName()).build();
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return ParcelFileDescriptor.open(new File(getContext().getFilesDir(), uri.getLastPathSegment()),
				ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		return FileHelper.getMIMEType(uri.getLastPathSegment());
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
