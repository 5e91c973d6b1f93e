/*
 * Offers an app update in a dialog and, on consent, downloads the package on a worker thread into
 * a folder on external storage while a progress dialog tracks it, then hands the file to the
 * system installer through a content URI. The worker thread touches the dialogs only by posting to
 * a handler on the main looper. The final posted step runs once the download has either finished
 * or failed, and it either installs the file or shows a failure toast.
 */
package com.veldelia.android.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 软件更新：提示有新版本，下载安装包并安装
 */
public class UpdateManager {
	private static final String AUTHORITY = "com.veldelia.android.activity.fileprovider";
	private final Context mContext;
	/**
	 * Bound to the main looper, so runnables posted from the download thread run on the UI thread,
	 * where dialogs may be touched.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public UpdateManager(Context context) {
		mContext = context;
	}

	public void showNoticeDialog(final String downloadUrl) {
		new AlertDialog.Builder(mContext).setTitle("软件版本更新").setMessage("检测到新版本，是否立即下载更新？")
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						download(downloadUrl);
					}
				}).setNegativeButton("以后再说", null).show();
	}

	private void download(final String downloadUrl) {
		final ProgressDialog progressDialog = new ProgressDialog(mContext);
		progressDialog.setTitle("正在下载");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// The user cannot dismiss it while the download runs; only the final posted runnable
		// closes it.
		progressDialog.setCancelable(false);
		progressDialog.show();
		new Thread() {
			@Override
			public void run() {
				File file = null;
				try {
					File dir = new File(Environment.getExternalStorageDirectory(), "EIFamily");
					dir.mkdirs();
					file = new File(dir, getApkFileName(downloadUrl));
					HttpURLConnection con = (HttpURLConnection) new URL(downloadUrl).openConnection();
					// getContentLength gives -1 when the server sends no length, and the guard
					// below then reports 0 percent for the whole download.
					final int length = con.getContentLength();
					InputStream in = con.getInputStream();
					FileOutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[4096];
					int total = 0;
					for (int count; (count = in.read(buffer)) != -1;) {
						out.write(buffer, 0, count);
						total += count;
						// Example: 2,048 of 8,192 bytes gives 2048 * 100 / 8192 = 25; multiplying
						// before dividing keeps integer division from rounding every step to 0.
						final int progress = length > 0 ? total * 100 / length : 0;
						// Each chunk posts its own runnable, and progress is a fresh final per
						// iteration, so each runnable shows the value of its own chunk.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								progressDialog.setProgress(progress);
							}
						});
					}
					out.close();
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
					// On any exception, file is cleared so that the main thread shows the failure
					// toast instead of starting installation.
					file = null;
				}
				// Copied to a final local so that the anonymous Runnable can capture it.
				final File apkFile = file;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
						if (apkFile != null) {
							installApkFile(mContext, apkFile);
						} else {
							android.widget.Toast.makeText(mContext, "下载失败", android.widget.Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}.start();
	}

	public String getApkFileName(String url) {
		// Example: a URL ending in /files/app.apk gives app.apk.
		return url.substring(url.lastIndexOf('/') + 1);
	}

	public void installApkFile(Context context, File apkFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets a context that is not an Activity start the installer, and the read grant
		// lets the installer open the content URI.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// The authority must match a FileProvider declared for the app whose paths cover the
		// download folder, or getUriForFile throws IllegalArgumentException.
		Uri uri = FileProvider.getUriForFile(context, AUTHORITY, apkFile);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
