/*
 * Hands a document file for a given id to a listener. It first looks up a stored file location
 * through the content resolver. When no existing file is found there, it fetches the document from
 * the web service on a background AsyncTask. In the local case the listener is called on the
 * calling thread. In the remote case it is called from onPostExecute, and the file passed is null
 * if the fetch did not succeed.
 */
package com.torbezo.agentplus.data.webservice;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.torbezo.agentplus.R;
import com.torbezo.agentplus.data.AgentPlusDataContract;

import java.io.File;

public class DocumentDownloader  {
	
	private DocumentDownloadListener mDownloadListener;	
	private Context mContext;
	
	public DocumentDownloader(Context context, DocumentDownloadListener downloadListener)
	{
		mDownloadListener = downloadListener;
		mContext = context;
	}
	
	public void DownloadDocument(String id)
	{
		boolean wasFileFound = false;
		Cursor c = mContext.getContentResolver().query(AgentPlusDataContract.DOCUMENT_URI, new String[] { "file_location" }, "_id=?", new String[] { id }, null);
		c.moveToFirst();
		// A row counts only when it exists and its location is not null. A missing row, a null
		// column, or a path with no file on disk all lead to the remote fetch.
		if(!c.isAfterLast() && !c.isNull(0))
    	{
    		String fileLocation = c.getString(0);
    		
    		File file = new File(fileLocation);
    		if(file.exists())
    		{
    			if(mDownloadListener != null)
    				mDownloadListener.onDocumentDownload(id, file);
    			
    			wasFileFound = true;
    		}
    	}
		c.close();
		
		if(!wasFileFound)
		{
			DocumentDownloaderTask task = new DocumentDownloaderTask(id);
			task.execute();
		}
	}
	
	private class DocumentDownloaderTask extends AsyncTask<Void, Void, File> {

		private String mDocumentId;

		public DocumentDownloaderTask(String documentId) {
			mDocumentId = documentId;

		}
		
		@Override
		protected File doInBackground(Void... params) {
			File documentFile = null;

			WebServiceDataProcessor dataProcessor = new WebServiceDataProcessor(mContext, mContext.getString(R.string.company_id));

			WebServiceResponseStatus status = dataProcessor.getDocument(mDocumentId);

			// On success, the response's extra data is taken as the local path of the saved
			// document. Otherwise null is returned and passed on to the listener.
			if (status.wasSuccessful()) {
				documentFile = new File(status.getExtraData());
			}

			return documentFile;
		}
		
		@Override
		protected void onPostExecute(File downloadedFile) {
			if (mDownloadListener != null) {
				mDownloadListener.onDocumentDownload(mDocumentId, downloadedFile);
			}
		}
	}
	
	public interface DocumentDownloadListener
	{
		public void onDocumentDownload(String id, File downloadedFile);
	}
}
