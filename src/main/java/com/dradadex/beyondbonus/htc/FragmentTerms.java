/*
 * Shows the app's bundled terms page in a WebView and supplies a title from the content item named
 * in the fragment arguments. The page loads only when onCreate found an item for the given id, so
 * an absent or unknown id leaves the WebView blank.
 */
package com.dradadex.beyondbonus.htc;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockFragment;

public class FragmentTerms extends SherlockFragment {
	static final String TAG = "FragmentTerms";
	
	/**
	 * The fragment argument representing the item ID that this fragment
	 * represents.
	 */
	public static final String ARG_ITEM_ID = "item_id";

	/**
	 * The content item this fragment is presenting.
	 */
	private Content.Item mItem;
	
	protected LinearLayout linearLayoutMaster;
	protected WebView webView;

	public FragmentTerms() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments().containsKey(ARG_ITEM_ID)) {
			mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_common_webview, container, false);
		
		linearLayoutMaster = (LinearLayout) rootView.findViewById(R.id.linearLayoutCommon);
		
		webView = (WebView) rootView.findViewById(R.id.webView);
		if (mItem != null) {
			webView.loadUrl("file:///android_asset/content/terms.htm");
		}
		
		return rootView;
	}
	
	/**
	 * Re-reads the item from the arguments on each call and returns an empty string when no item
	 * matches.
	 */
	public String getTitle() {
		Log.v(TAG, "call getTitle");
		if (getArguments().containsKey(ARG_ITEM_ID)) {
			mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
		}
		
		String title = "";
		if (mItem != null) {
			Log.v(TAG, "getTitle return "+mItem.name);
			title = mItem.name;
		}
		
		return title;
	}
}
