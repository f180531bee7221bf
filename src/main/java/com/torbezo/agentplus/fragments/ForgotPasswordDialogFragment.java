/*
 * Shows a dialog with one text field, filled in with the member id given to newInstance, plus a
 * Submit button that runs a listener supplied by the caller and a Cancel button that closes the
 * dialog. The caller must call setOnClickListener before the dialog is built, because
 * onCreateDialog reads the listener only once; inside that listener, getMemberId returns the text
 * as the user left it.
 */
package com.torbezo.agentplus.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.torbezo.agentplus.R;

public class ForgotPasswordDialogFragment extends DialogFragment {

	private EditText mMemberIdEdit;
	/**
	 * Null until setOnClickListener is called.
	 */
	public DialogInterface.OnClickListener mOnClickListener;
	
	public static DialogFragment newInstance(String memberid) {
		   
		Bundle bundle = new Bundle();
		bundle.putString("memberid", memberid);
		
		DialogFragment fragment = new ForgotPasswordDialogFragment();
		fragment.setArguments(bundle);
		
		return fragment;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	   
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    
	    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
	    		Context.LAYOUT_INFLATER_SERVICE);
	    View view = inflater.inflate(R.layout.forgotpassword_dialog, null);

	    mMemberIdEdit = (EditText) view.findViewById(R.id.editTextForgotPassword);
	    
	    String memberid = getArguments().getString("memberid");
	    
	    // With a null id, the field keeps whatever the layout gives it.
	    if (memberid != null) {
	    	mMemberIdEdit.setText(memberid);
	    }
	    
	    builder.setView(view);
	    // The listener is read now, so setting one after the dialog is built does not change this
	    // button.
	    builder.setPositiveButton("Submit", mOnClickListener);
	    builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dismiss();
			}
		});
	   
	    // Create the AlertDialog object and return it
	    return builder.create();
	}
	
	/**
	 * Works only after onCreateDialog has run; before that, mMemberIdEdit is still null.
	 */
	public String getMemberId() {
		return mMemberIdEdit.getText().toString();
	}
	
	public void setOnClickListener(DialogInterface.OnClickListener onclicklistener) {
		mOnClickListener = onclicklistener;
	}
}
