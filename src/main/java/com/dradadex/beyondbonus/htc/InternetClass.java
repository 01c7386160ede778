package com.dradadex.beyondbonus.htc;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * doInBackground does nothing, so executing this task has no effect. The class is useful only for
 * its two checks.
 */
public class InternetClass extends AsyncTask<Void, Void, Void> {
	Context mContext;
	public InternetClass(Context mContext) {
		this.mContext = mContext;
		
	}
	@Override
	protected Void doInBackground(Void... params) {
		return null;
	}
	
	/**
	 * Check the connectivity
	 * @return <code>true</code> when there is an network connection
	 */
	public boolean isOnline() {
		// simple connectivity check
	    ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo ni = cm.getActiveNetworkInfo();

	    // Counts a connecting network as online.
	    if (ni != null && ni.isConnectedOrConnecting()) {
	        return true;
	    }
	    return false;
	}
	
	/**
	 * Validates a URL using <code>java.net.URL</code>
	 * @param urlString the URL to check
	 * @return <code>true</code> when the URL is well-formed
	 */
    public boolean isValidURL(String urlString)
    {
        try {
            URL url = new URL(urlString);
            return true;
        }
        catch (MalformedURLException e) {}
        return false;
    }
}
