package nl.selvidor.marrekrite;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;

public class MyWebViewClient extends WebViewClient
{
	private Activity mActivity;

	public MyWebViewClient(PageActivity activity) {
		mActivity = activity;
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		return shouldOverride(view, url)
				? new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream("[blocked]".getBytes()))
				: null;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView webview, String url)
	{
		if(shouldOverride(webview, url))
		{
			// Handle a logout request by logging the user out and popping what opening this page pushed
			if(url.startsWith("app://content/logout"))
			{
				mActivity.finish();
				C.mActivityStack.pop();
				user.logout();
			}

			// Handle content request with normal push events
			else if(url.startsWith("app://content/")) {
				C.mActivityStack.push((Activity) webview.getContext());
				C.showContent(C.mActivityStack.peek(), url.replace("app://content/", ""));
			}
		}
		else
		{
			// Get a reference to the system application for the URL and load the URL in the appropiate app
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			webview.getContext().startActivity(intent);
		}
		return true;
	}

	protected boolean shouldOverride(WebView webview, String url) {
		boolean shouldOverride = false;
		if(url.startsWith("app://"))
		{
			shouldOverride = true;

			// Open the Disturbance page
			if(url.equals("app://disturbance"))
			{
				Intent intent = new Intent(C.context, ReportDisturbanceActivity.class);
				C.context.startActivity(intent);
			}
		}

		return shouldOverride;
	}

}
