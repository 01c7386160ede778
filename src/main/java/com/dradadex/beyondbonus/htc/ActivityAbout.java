package com.dradadex.beyondbonus.htc;

import android.support.v4.app.Fragment;

/**
 * Shows FragmentAbout for the "item_id" given.
 */
public class ActivityAbout extends ActivityDetail {

	@Override
	protected Fragment newFragment() {
		return new FragmentAbout();
	}
}
