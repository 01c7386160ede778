/*
 * Wraps the app's shared image loader and HTTP client so an activity can fetch an image into an
 * ImageView or fetch a response string. Both fetches first require a well-formed URL and a network
 * that is connected or connecting. getString reports each outcome through the public
 * stringListener: success with the body, or fail on a bad URL, no network, an HTTP failure or a
 * null body. stringListener therefore has to be set before getString is called. getImage reads the
 * loader and options from static BaseActivity fields on each call, so stopImageLoader works only
 * after getImage has run.
 */
package com.dradadex.beyondbonus.htc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.net.MalformedURLException;
import java.net.URL;

public class GetFromURL {
	static final String TAG = "GetFromURL";
	
	Activity mActivity;
	LayoutInflater inflater;
	ImageLoader imageLoader;
	DisplayImageOptions displayOptions;
	ImageLoaderConfiguration config;
	/**
	 * Written in onLoadingComplete from the ImageView's width at the moment loading finishes.
	 */
	int intendedWidth;
	String url;
	public StringListener stringListener;
	
	GetFromURL(Activity mActivity) {
		this.mActivity = mActivity;
	}
	
	public void getImage(String url, final ImageView ivImage, final ProgressBar spinner, final boolean autoResize, final int animation) {
		Log.v(TAG, "loading image from "+url);
		
		// System variable
		imageLoader = BaseActivity.imageLoader;
		displayOptions = BaseActivity.imageDisplayOptions;
		config = BaseActivity.imageConfig;
		
		if (isOnline() && isValidURL(url)) {
			try {
				imageLoader.displayImage(url, ivImage, displayOptions, new ImageLoadingListener() {
				    @Override
				    public void onLoadingStarted(String imageUri, View view) {
				        if (spinner != null) {
				        	spinner.setVisibility(View.VISIBLE);
				        }
				    }
				    @Override
				    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				        if (spinner != null) {
				        	spinner.setVisibility(View.GONE);
				        }
				    }
				    @Override
				    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				        // Keeps the bitmap's aspect ratio at the view's current width. A 400-wide
				        // view and an 800×600 bitmap give a scale of 0.5 and a height of 300. If
				        // the view has no width yet, both width and height become 0.
				        if (autoResize) {
				    		intendedWidth = ivImage.getWidth();
				    		
				        	int originalWidth = loadedImage.getWidth();
				    		int originalHeight = loadedImage.getHeight();
				    		
				    		float scale =  (float) intendedWidth / (float) originalWidth;
				    		float scaledHeight = originalHeight * scale;
				    		int iScaledHeight = Math.round(scaledHeight);
				    		
				    		// Replaces the view's layout params with FrameLayout ones, then sets
				    		// the computed width and height on them.
				    		ivImage.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
				    		ivImage.getLayoutParams().width = intendedWidth;
				    		ivImage.getLayoutParams().height = iScaledHeight;
				    	}
				        if (spinner != null) {
				        	spinner.setVisibility(View.GONE);
				        }
				        
				        // animation is an animation resource id; 0 means no animation.
				        if (animation != 0) {
					        // set animation after image ready
					        Animation anim = AnimationUtils.loadAnimation(mActivity, animation);
					        ivImage.setAnimation(anim);
					        anim.start();
				        }
				    }
				    @Override
				    public void onLoadingCancelled(String imageUri, View view) {
				    }
				});
			} catch (Exception e) {
				Log.e(TAG, "Error getting image: "+e.toString());
			}
		} else {
			Log.w(TAG, "Invalid URL or Internet not detected. Given url = "+url);
		}
	}
	
	protected void getString(final String url, final boolean showLoading) {
		Log.v(TAG, "Getting url: "+url);
		
		if (isValidURL(url) && isOnline()) {
			AsyncHttpClient ahc = BaseActivity.httpClient;
			ahc.get(url, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					// BaseActivity.loadingDialog must be non-null here, since isShowing is called
					// on it directly. A new dialog replaces the shared field only when loading is
					// requested and none is showing.
					if ( showLoading && (!BaseActivity.loadingDialog.isShowing()) ) {
						BaseActivity.loadingDialog = ProgressDialog.show(mActivity, "", mActivity.getString(R.string.msg_loading), true);
					}
				}
				@Override
				public void onFinish() {
					// Dismisses whatever dialog the shared field holds when this request finishes,
					// including one opened by another request.
					if (BaseActivity.loadingDialog != null && showLoading) {
						BaseActivity.loadingDialog.dismiss();
					}
				}
				@Override
				public void onFailure(Throwable e, String response) {
					Log.w(TAG, "getString Failure", e);
					stringListener.fail();
				}
				@Override
				public void onSuccess(String response) {
					// A null body counts as failure, so success always receives a non-null string.
					if (response == null) {
						Log.w(TAG, "'Success', but response null for "+url);
						stringListener.fail();
					} else {
						Log.v(TAG, "getString response for "+url+": "+response);
						stringListener.success(response);
					}
				}
			});
		} else {
			Log.w(TAG, "Invalid URL or Internet not detected. Given url: "+url);
			stringListener.fail();
		}
	}
	
	public interface StringListener {
	    public void success(String response);
	    public void fail();
	}
	
	public void stopImageLoader() {
		// imageLoader is set only by getImage, so calling this first dereferences a null field.
		imageLoader.stop();
	}
	
	/**
	 * Check the connectivity
	 * @return <code>true</code> when there is an network connection
	 */
	public boolean isOnline() {
		// simple connectivity check
	    ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
	    // Having no active network returns false, while a network that is still connecting counts
	    // as online.
	    NetworkInfo ni = cm.getActiveNetworkInfo();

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
      // Only checks that the URL constructor can parse the string, which includes having a
      // recognised scheme; reachability is not tested, and a string with no scheme returns false.
      try {
          URL url = new URL(urlString);
          return true;
      }
      catch (MalformedURLException e) {}
      return false;
  }
}
