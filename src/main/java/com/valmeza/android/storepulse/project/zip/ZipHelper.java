/*
 * Packs every regular file under a folder, at any depth, into one zip file whose entry names are
 * relative to that folder. zipDirectoryAsync runs zipDirectory on the thread pool, with a
 * non-cancelable dialog shown before and dismissed after, and calls the ZipCallback only on
 * success. zipDirectory first gathers paths into the shared filePaths list, then streams each file
 * into the archive, returning false instead of throwing.
 */
package com.valmeza.android.storepulse.project.zip;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Window;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ZipHelper {

	ZipCallback callback;
	/**
	 * Absolute file paths, cleared and refilled at the start of each zipDirectory call.
	 */
	ArrayList<String> filePaths = new ArrayList<String>();
	private Dialog progressDialog;

	public ZipHelper(ZipCallback callback) {
		this.callback = callback;
	}

	@SuppressLint("StaticFieldLeak")
	public void zipDirectoryAsync(String dirPath, String targetPath, final Context context) {
		new AsyncTask<String, Void, Boolean>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showProgressDialog(context);
			}

			@Override
			protected Boolean doInBackground(String... params) {
				// params[0] is the folder and params[1] the target file, in the order passed to
				// executeOnExecutor.
				return zipDirectory(new File(params[0]), params[1]);
			}

			@Override
			protected void onPostExecute(Boolean aBoolean) {
				super.onPostExecute(aBoolean);
				// The dialog is dismissed on the UI thread whatever the result. The callback runs
				// only when the zip was written.
				onComplete();
				if (aBoolean) callback.onComplete();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dirPath, targetPath);
	}

	public boolean zipDirectory(File dirObj, String targetPath) {
		try {
			filePaths.clear();
			collectFilePaths(dirObj);

			try (FileOutputStream fos = new FileOutputStream(targetPath);
				 ZipOutputStream zos = new ZipOutputStream(fos)) {

				for (String filePath : filePaths) {
					System.out.println("Zipping " + filePath);
					// Removing the folder path plus one separator gives a relative name: folder
					// /a/b and file /a/b/c/d.txt give entry c/d.txt.
					ZipEntry ze = new ZipEntry(filePath.substring(dirObj.getAbsolutePath().length() + 1, filePath.length()));
					zos.putNextEntry(ze);
					try (FileInputStream fis = new FileInputStream(filePath)) {
						byte[] buffer = new byte[1024];
						int len;
						// Copies in 1024-byte chunks until read returns -1 at end of file.
						while ((len = fis.read(buffer)) > 0) {
							zos.write(buffer, 0, len);
						}
						zos.closeEntry();
						fis.close();
					}
				}

				zos.close();
				fos.close();
			}
			return true;
		} catch (IOException e) {
			Log.e("ZipFilesUtils", "zipDirectory: ", e);
			// A target left half written is removed, so no broken zip stays beside the folder.
			new File(targetPath).delete();
			return false;
		}
	}

	private void collectFilePaths(File dirObj) throws IOException {
		File[] files = dirObj.listFiles();
		// listFiles gives null for an unreadable folder, and this exception ends the whole zip
		// through zipDirectory's catch.
		if (files == null) throw new IOException("Cannot list " + dirObj.getAbsolutePath());
		for (File file : files) {
			// Anything that is not a regular file is treated as a folder and descended into.
			if (file.isFile()) filePaths.add(file.getAbsolutePath());
			else collectFilePaths(file);
		}

	}

	public void showProgressDialog(Context context) {
		try {
			progressDialog = new Dialog(context);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setContentView(R.layout.zip_progress_dialog);
			// The dialog stays up until onComplete dismisses it.
			progressDialog.setCancelable(false);
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
		} catch (Exception ex) {
			Log.e("ZipFilesUtils", "zipDirectory: ", ex);
		}
	}

	public void onComplete() {
		try {
			// With no dialog showing, the call does nothing.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception ex) {
			Log.e("ZipFilesUtils", "zipDirectory: ", ex);
		}
	}

	public interface ZipCallback {
		void onComplete();
	}
}
