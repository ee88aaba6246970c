/*
 * Runs a bundled HTML page in an off-screen WebView and uses it as the SockJS connection. Native
 * calls reach the page as javascript: URLs. The page reports back through the "Android" bridge
 * object, and each message is routed to a listener. That listener is the Context passed to the
 * constructor, so the Context must implement SockJsClientListener.
 */
package com.melvevan.sockjsandroidclient;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SockJsClient {
	 /**
	  * This is the constructing Context cast to the listener type; every message from the page is
	  * forwarded to it.
	  */
	 private SockJsClientListener sockJsClientListener;
	 private WebView webView;

     @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
     public SockJsClient(Context context) {
         webView = new WebView(context);
         webView.loadUrl("file:///android_asset/www/template.html");

         webView.setWebViewClient(new WebViewClient() {
         });

         webView.getSettings().setAllowFileAccess(true);
         webView.getSettings().setAllowFileAccessFromFileURLs(true);
         webView.getSettings().setJavaScriptEnabled(true);
         webView.addJavascriptInterface(new WebAppInterface(context), "Android");

         // The page is loaded again after JavaScript and the bridge are enabled, so its scripts
         // run with the "Android" object in place.
         webView.loadUrl("file:///android_asset/www/template.html");
         
         // The cast throws ClassCastException if the context does not implement
         // SockJsClientListener.
         sockJsClientListener = (SockJsClientListener) context;      
     }
     
     private class WebAppInterface {
         Context mContext;
         /** Instantiate the interface and set the context */
         WebAppInterface(Context c) {
             mContext = c;
         }

         /** Dispatches a message from the web page to the listener */
         @JavascriptInterface
         public void msg(String message) {
             // The page sends exactly "open" or "close", or "error: " with the reason; any
             // other message that is not valid JSON is dropped.
             if (message.equals("open"))
             	sockJsClientListener.onOpen("open");
             else if (message.equals("close"))
             	sockJsClientListener.onClose("SockJs Connection Closed!");
             else if (message.startsWith("error"))
              		sockJsClientListener.onError(message); 	
             else if (isJSONValid(message))
            	 sockJsClientListener.onSuccess(message);
         }
     }
    
     /**
      * Text passes if it parses as either a JSON object or a JSON array. For example, "[1]" fails
      * the object parse, passes the array parse and returns true.
      */
     public boolean isJSONValid(String test) {
    	    try {
    	        new JSONObject(test);
    	    } catch (JSONException ex) {
    	        try {
    	            new JSONArray(test);
    	        } catch (JSONException ex1) {
    	            return false;
    	        }
    	    }
    	    return true;
    	}
     
     /** Escapes a value for use inside a single-quoted JavaScript string */
     private static String escapeJs(String value) {
      if (value == null)
       return "null";
      // Backslashes are doubled before quotes are escaped, so the added backslashes are not
      // doubled again. For example, it's becomes it\'s.
      return value.replace("\\", "\\\\").replace("'", "\\'");
     }
     
     public void connectSockJs(String url, String token) {
      StringBuilder buf = new StringBuilder();
      // For url "u" and token "t", this builds javascript:connectToSocket('u','t'). Loading that
      // URL runs the call inside the page.
      buf.append("javascript:connectToSocket(");
      buf.append("'");
      buf.append(escapeJs(url));
      buf.append("'");
      buf.append(",");
      buf.append("'");
      buf.append(escapeJs(token));
      buf.append("'");
      buf.append(")");
      
     Log.e("url: ", String.valueOf(url));
     webView.loadUrl(buf.toString());
     }
   
     public void disconnectSockJs() {
      // Runs the page's closeConnection function inside the WebView.
      webView.loadUrl("javascript:closeConnection()");
    }

}
