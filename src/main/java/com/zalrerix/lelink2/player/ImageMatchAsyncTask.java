/*
 * A background task walks the directory from LVShowSnapshot.getPicEditDirPath() recursively and
 * publishes a PicEditEntity built from the path and false for each regular file it finds. On the
 * UI thread, each published entity is appended to the caller's list and the adapter is notified,
 * so the list grows while the scan runs. Files appear in the order listFiles returns them, which
 * is not sorted.
 */
package com.zalrerix.lelink2.player;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.BaseAdapter;

import com.zalrerix.lelink2.util.LVShowSnapshot;

import java.io.File;
import java.util.List;

public class ImageMatchAsyncTask extends AsyncTask<Void, PicEditEntity, Void> {
	private BaseAdapter mAdapter;
	private List<PicEditEntity> picEditEntityList;

	public ImageMatchAsyncTask(List<PicEditEntity> resList, BaseAdapter mAdapter) {
		this.picEditEntityList = resList;
		this.mAdapter = mAdapter;
	}

	@Override
	protected Void doInBackground(Void... params) {
		toSearchMatch(LVShowSnapshot.getPicEditDirPath());
		return null;
	}

	@Override
	protected void onProgressUpdate(PicEditEntity... values) {
		// Only the first published value is used; publishProgress here always passes exactly one
		// entity.
		if (values[0] != null && values[0] instanceof PicEditEntity) {
			picEditEntityList.add(values[0]);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onPreExecute() {
		Log.e("--------------->onPostExecute", "文件搜索完毕!");
		super.onPreExecute();
	}

	// 递归方法
	private void toSearchMatch(String scurpath) {
		File f = new File(scurpath + "/");
		File[] fileList = f.listFiles();
		// listFiles returns null when the path is not a directory or cannot be read, so that
		// branch adds nothing.
		if (fileList != null) {
			for (File file : fileList) {
				if (file.isDirectory()) { // 判断文件夹

					toSearchMatch(file.getPath());
				} else if (file.isFile()) {
					publishProgress(new PicEditEntity(file.getPath(), false));
				}
			}
		}
	}

}
