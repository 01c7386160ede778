/*
 * Looks up the Content item named by the "item_id" argument when created and shows its name in the
 * item_detail text view. With no arguments or an unknown id, the layout is shown as inflated.
 */
package com.dradadex.beyondbonus.htc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * Shows the name of the Content item given as "item_id", for menu ids with no screen of their own.
 */
public class FragmentItemDetail extends SherlockFragment {

	public static final String ARG_ITEM_ID = "item_id";

	private Content.Item mItem;

	public FragmentItemDetail() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Content is built before the lookup so that ITEM_MAP is filled when it is read below.
		new Content(getActivity());
		if (getArguments() != null) {
			mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_item_detail, container, false);
		if (mItem != null) {
			((TextView) rootView.findViewById(R.id.item_detail)).setText(mItem.name);
		}
		return rootView;
	}
}
