/*
 * Downloads the URI given at construction with an HTTP POST on a background thread, ignoring the
 * arguments passed to execute. The body is read whole and decoded as UTF-8, then handed with the
 * URI to the listener on the UI thread. The listener gets null when there is no internet or the
 * request fails.
 */
package nl.selvidor.marrekrite;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

class GetDataFromInternetTask extends AsyncTask<String, Void, String> {
	private String uri;
	private CallBackListener listener;
	
	public GetDataFromInternetTask(String uri, CallBackListener callBackListener) {
		this.uri = uri;
		listener = callBackListener;
	}
	
	@Override
	protected String doInBackground(String... params) {
		// Stays null when offline or when any step throws, which tells the listener the download
		// failed.
		String answer = null;

		if(C.haveInternet()) {
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(uri);
				HttpResponse response = httpclient.execute(httppost);
				InputStream is = response.getEntity().getContent();

				ByteArrayOutputStream total = new ByteArrayOutputStream();
			    byte[] buffer = new byte[8000];
		    	int i;
		    	
				// read returns -1 at end of stream. The whole body is decoded at once as UTF-8, so
				// a character split between two chunks stays whole.
				while((i=is.read(buffer))>=0)
				    total.write(buffer,0,i);
				
	    		is.close();

	    		answer = total.toString("UTF-8");
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		return answer;
	}
	
	@Override
	protected void onPostExecute(String result) {
		// Passing the URI lets one listener tell several downloads apart.
		this.listener.onDataComplete(this.uri, result);
		super.onPostExecute(result);
	}

}
