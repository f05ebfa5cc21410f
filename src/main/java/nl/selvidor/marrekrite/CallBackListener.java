/*
 * Callback that receives a downloaded body along with its request URI.
 */
package nl.selvidor.marrekrite;

interface CallBackListener {
    public void onDataComplete(String uri_and_type, String data);
}
