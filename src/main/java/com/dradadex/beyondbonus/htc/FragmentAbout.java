package com.dradadex.beyondbonus.htc;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * About page fragment
 * Uses webview view.
 */

public class FragmentAbout extends SherlockFragment {
	static final String TAG = "FragmentAbout";
    /**
     * The fragment argument representing the item ID that this fragment
     * represents.
     */
    public static final String ARG_ITEM_ID = "item_id";
    /**
     * The placeholder content this fragment is presenting.
     */
    private Content.Item mItem;
    protected WebView webView;
    protected LinearLayout linearLayoutMaster;
        
    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public FragmentAbout() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() must not be null here. Without ARG_ITEM_ID, or with an unknown id, mItem
        // stays null.
        if (getArguments().containsKey(ARG_ITEM_ID)) {
            // Load the placeholder content specified by the fragment
            // arguments.
            mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_common_webview, container, false);
        linearLayoutMaster = (LinearLayout)rootView.findViewById(R.id.linearLayoutCommon);
        
        webView = (WebView)rootView.findViewById(R.id.webView);
        // Load the bundled about page into the WebView.
        if (mItem != null) {
        	// The page is only loaded when mItem was found; otherwise the WebView stays blank. It
        	// is read from the app's assets folder.
        	webView.loadUrl("file:///android_asset/content/about.htm");
        }

        return rootView;
    }
    
    public String getTitle()
    {
    	Log.v(TAG, "call getTitle");
        // mItem is looked up again so the title is available even if onCreate has not run yet. The
        // result is "" when no item matches.
        if (getArguments().containsKey(ARG_ITEM_ID)) {
            // Load the placeholder content specified by the fragment
            // arguments.
            mItem = Content.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
        }
        
        String title = "";
		if (mItem != null)
			
		{
			title = mItem.name;
			Log.v(TAG, "getTitle return " + title);
		}
		return title;
    }
    

}
