/*
 * Shows a web page served at the IP held in Globals on port 8080, inside an embedded WebView with
 * zoom, a progress bar and Home and Close buttons. onCreate builds the URL once, sets up the
 * WebView and loads it. MyWebViewClient and a WebChromeClient then drive the shared progress bar:
 * it is shown from page start to page finish, and its value is set as loading advances. Home
 * reloads the stored URL, Close ends the activity, and the back key steps back through the WebView
 * history before falling back to the default behaviour.
 */
package tsst.app.wifiportabledvddrive;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import tsst.app.wifiportabledvddrive.Globals.Globals;

public class WebConfiguration extends Activity {
	
	/**
	 * Keeps every link inside this WebView and ties the progress bar's visibility to each page
	 * load; it reads the outer activity's mProgressHorizontal, which onCreate assigns before
	 * installing this client.
	 */
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			// Returning true after loading the URL here means this WebView handles the navigation
			// itself instead of passing the link to another app.
			return true;
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			mProgressHorizontal.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			mProgressHorizontal.setVisibility(View.INVISIBLE);
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// The failure is only reported in a short toast; nothing is retried, so the Home
			// button is the way to reload.
			Toast.makeText(WebConfiguration.this, "Loading Failed : " + description, Toast.LENGTH_SHORT).show();
		}
	}
	
    private String HomeURL = "";
    
    ProgressBar mProgressHorizontal;
	WebView	mWebView;
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webconfiguration);

        HomeURL = "http://" + Globals.mServerIP + ":8080";

        mProgressHorizontal = (ProgressBar)findViewById(R.id.progress_horizontal);
        
	    /* WebView Item - START */
	    mWebView =  (WebView)this.findViewById(R.id.webconfigurationview);
	    mWebView.getSettings().setJavaScriptEnabled(true);
	    mWebView.getSettings().setBuiltInZoomControls(true);
        // FAR together with the wide viewport and overview mode below makes the page open zoomed
        // out to fit the screen width.
        mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setSupportMultipleWindows(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setAllowFileAccess(true);

        
        mWebView.loadUrl(HomeURL);
        
        mWebView.setWebViewClient(new MyWebViewClient());
        // newProgress runs from 0 to 100 and is copied straight into the bar.
        mWebView.setWebChromeClient(new WebChromeClient() {
			   public void onProgressChanged(WebView view, int newProgress) {
				   mProgressHorizontal.setProgress(newProgress);
			   }
        });
	    /* WebView Item - END */
	    
        Button btnHome = (Button) findViewById(R.id.ButtonHome);
        Button btnClose = (Button) findViewById(R.id.ButtonClose);
        
        // Looks up the same WebView again and installs new clients before loading HomeURL, so Home
        // always returns to the start page built in onCreate.
        btnHome.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				/* WebView Item - START */
				mWebView =  (WebView)WebConfiguration.this.findViewById(R.id.webconfigurationview);
				mWebView.getSettings().setJavaScriptEnabled(true);
		        
		        mWebView.loadUrl(HomeURL);
		        
		        mWebView.setWebViewClient(new MyWebViewClient());
		        mWebView.setWebChromeClient(new WebChromeClient() {
					   public void onProgressChanged(WebView view, int newProgress) {
						   mProgressHorizontal.setProgress(newProgress);
					   }
		        });
			    /* WebView Item - END */
			}});
        btnClose.setOnClickListener(new Button.OnClickListener(){

			public void onClick(View v) {
				WebConfiguration.this.finish();
			}});
    }
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retValue = false;

        // Back first walks the WebView history; only when there is none left does the key reach
        // the activity's default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            retValue = true;
        }
        else
        	retValue = super.onKeyDown(keyCode, event);
        
        return retValue;
    }
}
