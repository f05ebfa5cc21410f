/*
 * Shows an HTML page in a WebView and routes the page's form submissions to native login,
 * password-reset and registration calls. The page arrives as a two-element "content" string array
 * extra holding the title and the body. After each page load a script replaces every form's submit
 * handler, so field values are collected into a JSON object and handed with the form action to the
 * "marrekrite" JavaScript interface. Its submit method picks a handler by exact action string. The
 * handlers call the user class and report results in dialogs; a successful login also closes this
 * screen and unwinds entries from C.mActivityStack.
 */
package nl.selvidor.marrekrite;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

public class WebContentActivity extends PageActivity
{
    public WebView webview;

    @Override
    public void goBack( View view )
    {
        // Removes the top entry of C.mActivityStack before deferring to PageActivity's own back
        // handling.
        C.mActivityStack.pop();
        super.goBack( view );
    }

    @SuppressLint( "SetJavaScriptEnabled" )
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_webinfo );

        webview = (WebView) findViewById( R.id.webview );
        webview.setWebViewClient( new MyWebViewClient( this )
        {
            @Override
            public void onPageFinished( WebView view, String url )
            {
                String s = 
                  "for(var f=0;f<document.forms.length;f++) {" + 
                  "\tdocument.forms[f].onsubmit = function() {" + 
                  " var e=this.elements, x = {};" + 
                  "\tfor(var i=0;i<e.length;i++) x[e[i].name] = e[i].value; marrekrite.submit(this.action, JSON.stringify(x)); return false;"
                  + "}}";

                view.loadUrl( "javascript:" + s );
            }
        } );
        // Both the injected script and the interface need JavaScript enabled, and the name
        // "marrekrite" must match the one the script calls.
        webview.getSettings().setJavaScriptEnabled( true );
        webview.addJavascriptInterface( new MyJavaScriptInterface(), "marrekrite" );

        String[] content = getIntent().getStringArrayExtra( "content" );

        // Html.fromHtml parses markup in the title, and concatenating with "" turns the result
        // into a plain String, so styling is dropped. A null extra or an array shorter than two
        // elements throws here.
        setTitle( "" + Html.fromHtml( content[ 0 ] ), C.dp2px( 12 ) );

        String data = "<html><body style=\"margin: 0; padding: 1em;\">" + content[ 1 ] + "</body><html>";

        // The asset base URL lets relative links and images in the body resolve to files under the
        // app's assets folder.
        webview.loadDataWithBaseURL( "file:///android_asset/", data, "text/html", "utf-8", "" );
    }


    class MyJavaScriptInterface
    {
        @JavascriptInterface
        public void submit( final String action, final String data_json_encoded )
        {
            try
            {
                JSONObject data = new JSONObject( data_json_encoded );

                // Actions must match exactly, and an unknown action is ignored without feedback.
                // Malformed JSON from the page is caught and only logged.
                if( action.equals( "app://content/login" ) )
                    login( data );

                if( action.equals( "app://content/password-forgotten" ) )
                    passwordforgotten( data );

                if( action.equals( "app://content/register" ) )
                    register( data );
            }
            catch( JSONException e )
            {
                e.printStackTrace();
            }
        }
    };

    private void login( JSONObject data )
    {
        try
        {
            String msg = user.login( data.getString( "username" ), data.getString( "password" ) );

            // user.login returns an empty message on success. This screen then finishes, the next
            // entry on C.mActivityStack is popped and finished, and one more entry is popped
            // without being finished.
            if( msg == "" )
            {
                finish();
                C.mActivityStack.pop().finish();
                C.mActivityStack.pop();
            }
            else
            {
                (new AlertDialog.Builder( this )).setTitle( "Inloggen is mislukt" ).setMessage( msg ).setNeutralButton( "Sluiten", null ).show();
            }
        }
        catch( JSONException e )
        {
            e.printStackTrace();
        }
    }

    private void passwordforgotten( JSONObject data )
    {
        try
        {
            // Without network user.passwordforgotten returns an empty object, so getString("text")
            // throws and the generic error dialog is shown.
            JSONObject json = user.passwordforgotten( data.getString( "username" ) );

            (new AlertDialog.Builder( this )).setTitle( "Wachtwoord vergeten" ).setMessage( json.getString( "text" ) ).setNeutralButton( "Sluiten", null ).show();
        }
        catch( JSONException e )
        {
            (new AlertDialog.Builder( this )).setTitle( "Fout" ).setMessage( "Er is iets mis gegaan. Probeer het later opnieuw." ).setNeutralButton( "Sluiten", null ).show();
            e.printStackTrace();
        }
    }

    private void register( JSONObject data )
    {
        try
        {
            // The passwords are compared locally first; on a mismatch a dialog is shown and no
            // request is sent.
            if( !data.getString( "password" ).equals( data.getString( "password2" ) ) )
            {
                (new AlertDialog.Builder( this )).setTitle( "Fout bij bij het registreren" ).setMessage( "De wachtwoorden komen niet mer elkaar overeen." ).setNeutralButton( "Sluiten", null ).show();
                return;
            }
            JSONObject json = user.register( data.getString( "username" ), data.getString( "password" ) );

            // Status 0 is the only success, and its dialog button closes this screen. Any other
            // status keeps the screen open and shows the server's text. An empty reply makes
            // getInt throw, which leads to the catch dialog.
            switch( json.getInt( "status" ) )
            {
                case 0:// success!
                    (new AlertDialog.Builder( this )).setTitle( "Registreren gelukt" ).setMessage( json.getString( "text" ) ).setNeutralButton( "Sluiten", new DialogInterface.OnClickListener()
                    {
                        public void onClick( DialogInterface dialog, int whichButton )
                        {
                            finish();
                        }
                    } ).show();
                    break;

                default:
                    (new AlertDialog.Builder( this )).setTitle( "Fout bij bij het registreren" ).setMessage( json.getString( "text" ) ).setNeutralButton( "Sluiten", null ).show();
            }

        }
        catch( JSONException e )
        {
            e.printStackTrace();
            (new AlertDialog.Builder( this )).setTitle( "Fout bij bij het registreren" ).setMessage( "Er is een onverwachte fout opgetreden." ).setNeutralButton( "Sluiten", null ).show();
        }
    }

    @Override
    protected void onSaveInstanceState( Bundle outState )
    {
        // Only the WebView's state is written to the bundle; the null check covers a save before
        // onCreate assigned the view.
        if( webview != null )
        {
            webview.saveState( outState );
        }
    }
}
