/*
 * Wraps a ProgressDialog in a DialogFragment. The factory stores the message in the arguments, and
 * onCreateDialog reads it back whenever the framework builds the dialog, including after
 * re-creation.
 */
package com.torbezo.agentplus.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * An indeterminate progress dialog with a message. Its caller dismisses it when the work ends.
 */
public class ProgressDialogFragment extends DialogFragment {
	
	public static DialogFragment newInstance(String message) {
		Bundle bundle = new Bundle();
		bundle.putString("message", message);
		
		DialogFragment fragment = new ProgressDialogFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage(getArguments().getString("message"));
		dialog.setIndeterminate(true);
		return dialog;
	}
}
