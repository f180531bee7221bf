/*
 * Builds a message dialog with one OK button from arguments that the factory methods store in a
 * Bundle. onCreateDialog reads those arguments back each time the dialog is built.
 */
package com.torbezo.agentplus.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Shows a message, with a title when one is given, and an OK button that closes it.
 */
public class AlertDialogFragment extends DialogFragment {
	
	public static DialogFragment newInstance(String message) {
		return newInstance(message, null);
	}
	
	public static DialogFragment newInstance(String message, String title) {
		Bundle bundle = new Bundle();
		bundle.putString("message", message);
		bundle.putString("title", title);
		
		DialogFragment fragment = new AlertDialogFragment();
		// The text goes in the arguments rather than fields because Android re-creates a fragment
		// with its no-argument constructor and restores only its arguments.
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getArguments().getString("message"));
		builder.setTitle(getArguments().getString("title"));
		builder.setPositiveButton(android.R.string.ok, null);
		return builder.create();
	}
}
