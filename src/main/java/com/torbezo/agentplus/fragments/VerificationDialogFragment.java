package com.torbezo.agentplus.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Asks the user to confirm. Only the positive button calls the listener; cancel just closes the
 * dialog.
 */
public class VerificationDialogFragment extends DialogFragment {
	
	private DialogInterface.OnClickListener mOnClickListener;
	
	public static DialogFragment newInstance(String message, String title, String positiveButtonText) {
		Bundle bundle = new Bundle();
		bundle.putString("message", message);
		bundle.putString("title", title);
		bundle.putString("positive", positiveButtonText);
		
		DialogFragment fragment = new VerificationDialogFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(bundle.getString("message"));
		builder.setTitle(bundle.getString("title"));
		// The listener is read only when the dialog is built, so it must be set before it is shown.
		builder.setPositiveButton(bundle.getString("positive"), mOnClickListener);
		builder.setNegativeButton(android.R.string.cancel, null);
		return builder.create();
	}
	
	public void setOnClickListener(DialogInterface.OnClickListener onclicklistener) {
		mOnClickListener = onclicklistener;
	}
}
