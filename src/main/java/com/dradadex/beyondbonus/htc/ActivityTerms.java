package com.dradadex.beyondbonus.htc;

import android.support.v4.app.Fragment;

/**
 * Shows FragmentTerms for the "item_id" given.
 */
public class ActivityTerms extends ActivityDetail {

	@Override
	protected Fragment newFragment() {
		return new FragmentTerms();
	}
}
