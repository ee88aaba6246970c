/*
 * Callbacks SockJsClient invokes for connection open, JSON data, errors and close.
 */
package com.melvevan.sockjsandroidclient;

public interface SockJsClientListener {
	
	void onOpen(String open);
	
	void onSuccess(String data);
	
	void onError(String error);
	
	void onClose(String close);
	
}
