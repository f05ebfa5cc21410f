/*
 * Shows an HTML body under the Fryslan header, taken from the same two-element "content" extra as
 * the general web screen but with no form hooks or JavaScript. content[0] becomes styled title
 * text, and content[1] is wrapped in a padded body and loaded with the app assets as base URL.
 * Back just finishes the screen and leaves C.mActivityStack alone.
 */
package nl.selvidor.marrekrite;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

/**
 * Shows web content below the Fryslan header.
 */
public class WebContentFrieslandActivity extends PageActivity
{
    public WebView webview;

    @Override
    public void goBack( View view )
    {
        finish();
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_webinfo_fryslan );

        C.FryslanHeader( this );

        webview = (WebView) findViewById( R.id.webview );
        webview.setWebViewClient( new MyWebViewClient( this ) );

        String[] content = getIntent().getStringArrayExtra( "content" );
        TextView tv = (TextView) findViewById( R.id.title );
        tv.setTypeface( C.fonts[ 1 ] );
        // If the extra or its title is null, the title keeps its layout text and the WebView loads
        // nothing. A null content[1] is concatenated as the text "null".
        if( content != null )
        {
            if( content[ 0 ] != null )
            {
                tv.setText( Html.fromHtml( content[0] ) );

                String data = "<html><body style=\"margin: 0; padding: 1em;\">" + content[1] + "</body><html>";

                webview.loadDataWithBaseURL( "file:///android_asset/", data, "text/html", "utf-8", null );
            }
        }
    }

    @Override
    protected void onSaveInstanceState( Bundle outState )
    {
        if( webview != null )
        {
            webview.saveState( outState );
        }
    }
}
