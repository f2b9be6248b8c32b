/*
 * An in-app browser Activity that loads either an HTML string or a URL taken from its launch
 * Intent extras. It hands mailto: and market: links to other apps instead of loading them. A
 * WebViewClient shows the progress bar while a page loads and, when it finishes, enables the back
 * and forward buttons to match the history. Back, forward and reload buttons and the Back key
 * drive the same WebView. The Activity saves and restores WebView state across recreation, and
 * reports resume and pause to MobclickAgent.
 */
package com.velvovan.DCPortableGameClient.utility;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.umeng.analytics.MobclickAgent;

/**
 * In-app browser. The layout and views are looked up by name at runtime. Every view, the WebView
 * too, is optional and null-checked.
 */
public class WebViewActivity extends Activity {
    private ProgressBar progressBar;
    private Button backBtn;
    private Button forwardBtn;
    private Button refreshBtn;
    private Button doneBtn;
    private WebView myWebView;
    
    /**
     * Returns true when the URL was handled here (mailto: or market:), so the caller must not load
     * it. It returns false for any other scheme, which the WebView then loads itself.
     */
    public boolean handleSpecialURL(String url)
    {
        if(url.startsWith("mailto:"))
        {
        	// replaceFirst takes a regex, but "mailto:" has no metacharacters, so this just strips
        	// the first occurrence and leaves the recipient part.
        	final String myEmailId = url.replaceFirst("mailto:", "");
        	Intent emailIntent = new Intent(Intent.ACTION_SEND);
        	emailIntent.setType("message/rfc822");
        	emailIntent.setType("text/plain");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { myEmailId });
            startActivity(Intent.createChooser(emailIntent, "Send Email"));
        }
        else if(url.startsWith("market://"))
        {
        	Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // Starts the store link only if some activity resolves it. If none does, nothing
            // opens, yet the method still returns true, so the WebView does not try the market:
            // URL.
            if(getPackageManager().queryIntentActivities(intent,0).size() > 0) {
            	startActivity(intent);
            }            
        }
        else {
        	return false;
        }
        return true;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(getResources().getIdentifier("webview", "layout", getPackageName()));
        
        myWebView = findViewById(getResources().getIdentifier("myWebView", "id", getPackageName()));
        // Without a WebView the method returns at once: no client, buttons or content are set up,
        // and the button fields stay null.
        if(myWebView == null) {
        	return;
        }        
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setBuiltInZoomControls(true);
        myWebView.getSettings().setSupportZoom(true);
        myWebView.getSettings().setUseWideViewPort(true);
        myWebView.getSettings().setLoadWithOverviewMode(true);
        // The callbacks read progressBar, backBtn and forwardBtn when they fire, not now, so the
        // assignments made further down are seen.
        myWebView.setWebViewClient(new WebViewClient() {
        	public void onPageStarted(WebView view, String url, Bitmap favicon)
        	{   
        		if(progressBar !=null ) {
        			progressBar.setVisibility(View.VISIBLE);
        		}
        	}
        	public void onPageFinished(WebView view, String url)
        	{
        		if(progressBar !=null ) {
        			progressBar.setVisibility(View.INVISIBLE);
        		}
        		if(backBtn !=null ) {
        			// Button enablement is only refreshed after a page finishes, which is why both
        			// buttons start disabled below.
        			backBtn.setEnabled(myWebView.canGoBack());
        		}
        		if(forwardBtn !=null ) {
        			forwardBtn.setEnabled(myWebView.canGoForward());
        		}
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Returning true stops the WebView from loading the URL, which happens exactly
                // when handleSpecialURL handed it off.
                return handleSpecialURL(url);
            }       	
        });
        progressBar = findViewById(getResources().getIdentifier("progressBar", "id", getPackageName())); 
        if(progressBar !=null ) {
        	progressBar.setIndeterminate(true);
        	progressBar.setVisibility(View.INVISIBLE);
        }
        backBtn = findViewById(getResources().getIdentifier("backBtn", "id", getPackageName()));
        if(backBtn != null) {
        	backBtn.setEnabled(false);
        	backBtn.setText(" < ");
        	backBtn.setOnClickListener(new View.OnClickListener() {
        		@Override
        		public void onClick(View v)
        		{
        			// myWebView cannot be null here, because onCreate returned earlier if it was.
        			if(myWebView.canGoBack()) {
        				myWebView.goBack();
        			}
        		}
        	});
        }
        forwardBtn = findViewById(getResources().getIdentifier("forwardBtn", "id", getPackageName()));
        if(forwardBtn != null) {
        	forwardBtn.setEnabled(false);
        	forwardBtn.setText(" > ");
        	forwardBtn.setOnClickListener(new View.OnClickListener() {
        		@Override
        		public void onClick(View v)
        		{
        			if(myWebView.canGoForward()) {
        				myWebView.goForward();
        			}
        		}
        	});
        }
        refreshBtn = findViewById(getResources().getIdentifier("refreshBtn", "id", getPackageName()));
        if(refreshBtn != null) {
        	refreshBtn.setText(" \u21bb ");
        	refreshBtn.setOnClickListener(new View.OnClickListener() {
        		@Override
        		public void onClick(View v)
        		{
        			myWebView.reload();
        		}
        	});
        }
        doneBtn = findViewById(getResources().getIdentifier("doneBtn", "id", getPackageName()));
        if(doneBtn != null) {
        	doneBtn.setText(" X ");
        	doneBtn.setOnClickListener(new View.OnClickListener() {
        		@Override
        		public void onClick(View v)
        		{
        			WebViewActivity.this.finish();
        		}
        	});
        }
        // If both extras are present, the HTML is loaded first and the URL load then replaces it.
        // If extras exist but neither key is set, about:blank is shown. With no extras at all,
        // nothing is loaded.
        final Bundle extras = getIntent().getExtras();
		if(extras!=null) {
            // Get data via the key
            final String html_text= extras.getString(Intent.EXTRA_HTML_TEXT);
            if (html_text != null) {
            	myWebView.loadDataWithBaseURL(null, html_text, "text/html", "UTF-8", null);
            }
            final String search_url= extras.getString(Intent.ACTION_WEB_SEARCH);
            if (search_url != null) {
            	if(handleSpecialURL(search_url)) {
            		// When the start URL is a mail or store link, this Activity closes right after
            		// handing it off, so no blank browser is left behind.
            		this.finish();
            	}
            	else {
            		myWebView.loadUrl(search_url);
            	}
            } else if (html_text == null) {
            	myWebView.loadUrl("about:blank");
            }
        }
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
    	super.onRestoreInstanceState(savedInstanceState);
    	if(myWebView!=null) {
    		// Puts back the WebView history and page saved in onSaveInstanceState. It is skipped
    		// when the layout has no WebView.
    		myWebView.restoreState(savedInstanceState);
    	}
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) 
    {
        super.onSaveInstanceState(outState);
        if(myWebView!=null) {
        	myWebView.saveState(outState);
        }
    }
    
    @Override
    protected void onResume() 
    {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause, so every resume is matched by a pause for
        // this Activity.
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() 
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        // The Back key first steps back through the page history. Only when there is none, or no
        // WebView, does it fall through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && myWebView != null && myWebView.canGoBack()) 
        {        	
            myWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }    
}
