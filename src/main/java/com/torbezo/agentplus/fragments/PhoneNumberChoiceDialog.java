/*
 * Shows a titled dialog with up to two phone-number buttons and a Cancel button. Both numbers and
 * the title come from the arguments set in newInstance. A null number hides its button, so passing
 * only the first number shows a single button. Both buttons share one View.OnClickListener, which
 * the clicked view is passed to. That listener must be set through setOnChoiceClickListener before
 * the dialog is built.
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
import android.widget.Button;

import com.torbezo.agentplus.R;

public class PhoneNumberChoiceDialog extends DialogFragment {

	private View.OnClickListener mOnChoiceClickListener;

	public static DialogFragment newInstance(String title,
			String firstphone,
			String secondphone) {

		DialogFragment fragment = new PhoneNumberChoiceDialog();

		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("firstphone", firstphone);
		bundle.putString("secondphone", secondphone);
		
		fragment.setArguments(bundle);
		
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.callpropertymanager_dialogview, null);
		
		Bundle bundle = getArguments();

		String firstphone = bundle.getString("firstphone");
		String secondphone = bundle.getString("secondphone");

		Button firstNumberButton = (Button) view.findViewById(R.id.buttonCallOptionOne);
		// The listener is captured here, so one set later does not reach these buttons.
		firstNumberButton.setOnClickListener(mOnChoiceClickListener);
		Button secondNumberButton = (Button) view.findViewById(R.id.buttonCallOptionTwo);
		secondNumberButton.setOnClickListener(mOnChoiceClickListener);

		// GONE also removes the button's space; an empty string still shows a blank button.
		if (firstphone != null) {
			firstNumberButton.setText(firstphone);
		} else {
			firstNumberButton.setVisibility(View.GONE);
		}

		if (secondphone != null) {
			secondNumberButton.setText(secondphone);
		} else {
			secondNumberButton.setVisibility(View.GONE);
		}

		builder.setView(view);

		String title = getArguments().getString("title");
		builder.setTitle(title);
		
		// This button only dismisses and never calls the choice listener.
		builder.setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dismiss();				
			}
		});

		// Create the AlertDialog object and return it
		return builder.create();
	}

	/**
	 * Call before the dialog is shown, since onCreateDialog reads this field once.
	 */
	public void setOnChoiceClickListener(View.OnClickListener clickListener) {
		mOnChoiceClickListener = clickListener;   
	}
}
