/*
 * Loads bitmaps into ImageViews. It looks first in an in-memory table keyed by image id, then in a
 * database record of a stored file, then asks the web service. Each new load puts a placeholder
 * drawable in the view, and that drawable holds a weak reference to its loading task. A later
 * request for the same view can then find the task and either cancel it, when it is for a
 * different image, or skip new work, when it is for the same image. A finished task sets its
 * bitmap only if the view still shows that task's placeholder, so a reused view never gets a stale
 * image.
 */
package com.torbezo.agentplus.data.webservice;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.torbezo.agentplus.R;
import com.torbezo.agentplus.data.AgentPlusDataContract;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Hashtable;

public class ImageDownloader {

	/**
	 * The caller and every background task share this table. Both the database and server paths
	 * add decoded images here, keyed by image id alone. One id therefore maps to one bitmap,
	 * whatever width and height were asked for.
	 */
	private Hashtable<String, Bitmap> mCacheTable;
	private int mBlankImageId;

	public ImageDownloader(int blankImageId) {
		mCacheTable = new Hashtable<String, Bitmap>();
		mBlankImageId = blankImageId;
	}

	/**
	 * Does nothing when the view already has a running task for this id. Otherwise it shows the
	 * cached bitmap at once, or creates a task and a placeholder drawable whose constructor starts
	 * that task.
	 */
	public void download(String imageId, long imageLastModified, int width, int height, ImageView imageView) {
		if (cancelPotentialDownload(imageId, imageView)) {
			Bitmap cachedImage = mCacheTable.get(imageId);
			if (cachedImage != null) {
				imageView.setImageBitmap(cachedImage);
			} else {

				Context context = imageView.getContext();
				BitmapDownloaderTask task = new BitmapDownloaderTask(imageId, imageLastModified, imageView, width, height);
				DownloadBitmapDrawable downloadedDrawable = new DownloadBitmapDrawable(mBlankImageId, context.getResources(), task);
				imageView.setImageDrawable(downloadedDrawable);
			}
		}
	}

	/**
	 * Returns false only when the view's current task is for the same id. A task with a different
	 * or null id is cancelled and true is returned, and true is also returned when the view has no
	 * task. For example, a view loading "a" that is asked for "b" cancels "a" and returns true.
	 */
	private static boolean cancelPotentialDownload(String imageId, ImageView imageView) {
		boolean shouldDownload = true;

		BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);

		if (bitmapDownloaderTask != null) {
			String bitmapImageId = bitmapDownloaderTask.getImageId();
			if ((bitmapImageId == null) || !bitmapImageId.equals(imageId)) {
				bitmapDownloaderTask.cancel(true);
			} else {
				shouldDownload = false;
			}
		}

		return shouldDownload;
	}

	/**
	 * Finds the task only through the view's current drawable. Once a real bitmap has been set,
	 * the view no longer reports a task.
	 */
	private static BitmapDownloaderTask getBitmapDownloaderTask(ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof DownloadBitmapDrawable) {
				DownloadBitmapDrawable downloadedDrawable = (DownloadBitmapDrawable) drawable;
				return downloadedDrawable.getBitmapDownloaderTask();
			}
		}
		return null;
	}

	private class BitmapDownloaderTask extends AsyncTask<Void, Void, Bitmap> {

		private String mImageId;
		private long mLastModified;
		private int mWidth;
		private int mHeight;
		/**
		 * Held weakly so a pending task does not keep a discarded view alive. onPostExecute skips
		 * the update when the reference has been cleared.
		 */
		private WeakReference<ImageView> mImageViewReference;
		private Context mContext;

		public BitmapDownloaderTask(String imageId, long lastModified, ImageView imageView, int width, int height) {
			mImageViewReference = new WeakReference<ImageView>(imageView);
			mContext = imageView.getContext();
			mWidth = width;
			mHeight = height;
			mImageId = imageId;
			mLastModified = lastModified;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			// The table is checked again here because another task may have cached the same id
			// after this one was created.
			Bitmap image = mCacheTable.get(mImageId);
			
			if (image == null) {
				image = tryGetImageFromDB();
			}

			if (image == null) {
				image = getImageFromServer();
			}

			return image;
		}

		private Bitmap tryGetImageFromDB() {
			Bitmap image = null;
			
			// The row id is the image id, width and height joined as text. For example, id "abc"
			// at 200 by 100 looks up "abc200100".
			Cursor cursor = mContext.getContentResolver().query(AgentPlusDataContract.IMAGE_URI, null, "_id=?", new String[] { mImageId + mWidth + mHeight }, null);
			try {
				cursor.moveToFirst();
				if (!cursor.isAfterLast()) {
					long fileAdded = cursor.getLong(5);
					// The stored copy is used only when its added time is not earlier than the
					// given last-modified value. An older copy falls through to the server.
					if (fileAdded >= mLastModified) {
						
						File imageFile = new File(cursor.getString(4));
						image = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
						if(image != null)
							mCacheTable.put(mImageId, image);					
					} 
				}
			} finally {
				cursor.close();
			}
			
			return image;
		}

		private Bitmap getImageFromServer() {
			Bitmap downloadedImage = null;

			WebServiceDataProcessor dataProcessor = new WebServiceDataProcessor(mContext, mContext.getString(R.string.company_id));

			WebServiceResponseStatus status = dataProcessor.getImage(mImageId, mWidth, mHeight);

			if (status.wasSuccessful()) {				
				// The extra data of a successful response is treated as the path of the saved
				// image. A file that fails to decode gives null and is not cached.
				downloadedImage = BitmapFactory.decodeFile(status.getExtraData());
				
				if(downloadedImage != null)
					mCacheTable.put(mImageId, downloadedImage);
			}

			return downloadedImage;
		}

		@Override
		protected void onPostExecute(Bitmap result) {

			ImageView imageView = null;
			if (mImageViewReference != null) {
				imageView = mImageViewReference.get();
			}

			if (imageView != null) {
				BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);

				// Change bitmap only if this process is still associated with it
				if (this == bitmapDownloaderTask) {
					imageView.setImageBitmap(result);
				}
			}

			super.onPostExecute(result);
		}

		public String getImageId() {
			return mImageId;
		}

	}

	/**
	 * Shows the decoded blank resource while its task runs. It holds the task weakly so the
	 * drawable does not keep a finished or cancelled task alive.
	 */
	private static class DownloadBitmapDrawable extends BitmapDrawable {
		private final WeakReference<BitmapDownloaderTask> mBitmapDownloaderTaskReference;

		public DownloadBitmapDrawable(int blankImageId, Resources res, BitmapDownloaderTask bitmapDownloaderTask) {
			super(res, BitmapFactory.decodeResource(res, blankImageId));
			mBitmapDownloaderTaskReference = new WeakReference<BitmapDownloaderTask>(bitmapDownloaderTask);
			// Starting the task here means that creating a placeholder always launches its load.
			bitmapDownloaderTask.execute();
		}

		public BitmapDownloaderTask getBitmapDownloaderTask() {
			return mBitmapDownloaderTaskReference.get();
		}
	}
}
