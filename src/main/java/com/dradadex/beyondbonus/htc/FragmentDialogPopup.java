package com.dradadex.beyondbonus.htc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;

/**
 * A popup showing the "title" and "content" given in its arguments, with an OK button.
 */
public class FragmentDialogPopup extends SherlockDialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(getArguments().getString("title"))
				.setMessage(getArguments().getString("content"))
				.setPositiveButton(R.string.ok, null)
				.create();
	}
}
