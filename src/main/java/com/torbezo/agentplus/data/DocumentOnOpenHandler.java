package com.torbezo.agentplus.data;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;

import com.torbezo.agentplus.data.webservice.WebService;
import com.torbezo.agentplus.data.webservice.WebServiceResponseStatus;
import com.torbezo.agentplus.library.AgentPlusActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens the document behind a tapped list row. A file already stored locally is used directly.
 * Otherwise WebService is asked to download it, and the result arrives through
 * onWebServiceResponse. Subclasses map a row to a document id and show or hide the loading state.
 */
public abstract class DocumentOnOpenHandler implements AdapterView.OnItemClickListener {
	
	private Context mContext;

	public DocumentOnOpenHandler(Context context) {
		mContext = context;
	}

	// Overridden methods
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String documentId = getDocumentId(position);
		startingDocumentLoad();
		DocumentLoaderTask loaderTask = new DocumentLoaderTask(documentId);
		loaderTask.execute();
	}
	
	public void noIntentCompatibleAppsFound() {}

	/**
	 * Handles only request ids containing "documentdownloader", the prefix DocumentLoaderTask
	 * gives its download requests, and returns true for them. Other ids return false and are left
	 * alone. endDocumentLoad is called here only when no file is ready; otherwise
	 * copyFileAndSendOpenIntent calls it.
	 */
	public boolean onWebServiceResponse(String requestId, WebServiceResponseStatus status) {
		boolean retVal = false;
		
		if (requestId.contains("documentdownloader")) {
			boolean docReady = false;
			
			if (status.wasSuccessful()) {
				File f = new File(status.getExtraData());
				if (f.exists()) {
					docReady = true;
					
					copyFileAndSendOpenIntent(f);
				}
			}

			if (docReady == false) {
				endDocumentLoad();
			}
			
			retVal = true;
		}
		return retVal;
	}
	
	private void copyFileAndSendOpenIntent(File inputFile) {
		String filename = inputFile.getName();
		File f;
		
		// Create a local copy of the file in the app's external cache dir and use it for the open document intent.
		try {
	        f = new File(AgentPlusActivity.getExternalCacheDirectory(mContext), filename);
	        InputStream in = new FileInputStream(inputFile);
	        OutputStream out = null;
	        try {
	            out = new FileOutputStream(f);

	            byte[] buf = new byte[1024];
	            int len;
	            while ((len = in.read(buf)) > 0){
	                out.write(buf, 0, len);
	            }
	        } finally {
	            in.close();
	            if (out != null) out.close();
	        }
		} catch (IOException io) {
			io.printStackTrace();
			// Nothing can be opened, so the loading state ends here
			endDocumentLoad();
			return;
		}
		
		try {
			endDocumentLoad();
			
			Uri path = Uri.fromFile(f);

			Intent intent = new Intent(Intent.ACTION_VIEW);
			
			// The subtype is the text after the last dot, so "report.pdf" gives "application/pdf".
			// With no dot, lastIndexOf returns -1 and the whole name becomes the subtype.
			String type =  "application/" + filename.substring(filename.lastIndexOf(".") + 1);
			
	        // Use the file extension as the mime subtype
	        intent.setDataAndType(path, type);
	        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an Activity.
	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        mContext.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			noIntentCompatibleAppsFound();
		}
	}
	
	// Abstract methods
	protected abstract void startingDocumentLoad();
	protected abstract void endDocumentLoad();
	protected abstract String getDocumentId(int position);

	// Async Task that checks to see if the document exists in the local cache. If so, it copys it and sends it through
	// to the Document Open intent. Otherwise it downloads the document
	private class DocumentLoaderTask extends AsyncTask<Void, File, Void> {
		private String mDocumentId;
		
		public DocumentLoaderTask(String documentId) {
			mDocumentId = documentId;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// An id with no matching row throws and ends the task without downloading anything.
			Cursor docCursor = mContext.getContentResolver().query(AgentPlusDataContract.DOCUMENT_URI, new String[] {"file_location"}, "_id=?", new String[] {mDocumentId}, null);
			docCursor.moveToFirst();
			if (docCursor.getCount() == 0) {
				throw new RuntimeException("Received an unknown document id");
			}
			String fileLocation = docCursor.getString(0);
			docCursor.close();
			
			boolean fileIsAvailable = false;
			if (fileLocation != null) {
				File f = new File(fileLocation);
				if (f.exists()) {
					fileIsAvailable = true;
					// When the file is found here, the copy, endDocumentLoad and startActivity
					// run on the main thread, through onProgressUpdate.
					publishProgress(f);
				}
			}
			
			if (fileIsAvailable == false) {
				Intent intent = new Intent(mContext, WebService.class);
				intent.setAction("com.torbezo.agentplus.webservice.getdocumentrequest");
				// onWebServiceResponse recognises the reply by this prefix.
				intent.putExtra("requestid", "documentdownloader_" + mDocumentId);
				intent.putExtra("documentid", mDocumentId);
				mContext.startService(intent);
			}
			
			return null;
		}
		
		@Override
		protected void onProgressUpdate(File... files) {
			copyFileAndSendOpenIntent(files[0]);
		}
		
	}

}
