/*
 * Supplies BaseHttpManager with an AndroidHttpClient configured with connection and socket
 * timeouts. The timeouts come from the base class defaults, the two-argument constructor or the
 * setters.
 */
package com.velsalix.app.avm.webservice.manager;

import android.net.http.AndroidHttpClient;

import org.apache.http.params.HttpConnectionParams;

/**
 * Manager custom basado en AndroidHttpClient.
 * 
 */
public class AndroidHttpManager extends BaseHttpManager<AndroidHttpClient> {
	
	public int connectionTimeOut;
	public int socketTimeOut;
	
	public AndroidHttpManager() {
		this.connectionTimeOut = connectionTimeOutDefault;
		this.socketTimeOut = socketTimeOutDefault;
	}
	
	public AndroidHttpManager(int connectionTimeOut, int socketTimeOut) {
		this.connectionTimeOut = connectionTimeOut;
		this.socketTimeOut = socketTimeOut;
	}

	public int getConnectionTimeOut() {
		return connectionTimeOut;
	}

	public void setConnectionTimeOut(int connectionTimeOut) {
		this.connectionTimeOut = connectionTimeOut;
	}

	public int getSocketTimeOut() {
		return socketTimeOut;
	}

	public void setSocketTimeOut(int socketTimeOut) {
		this.socketTimeOut = socketTimeOut;
	}

	@Override
	synchronized protected AndroidHttpClient getHttpClient() {
		// A new client is created on every call, so a timeout changed through a setter takes
		// effect on the next request. The base sendRequest hands each client back to close when it
		// finishes.
		AndroidHttpClient client = AndroidHttpClient.newInstance("Android:httpClient");
		HttpConnectionParams.setConnectionTimeout(client.getParams(), this.connectionTimeOut);
		HttpConnectionParams.setSoTimeout(client.getParams(), this.socketTimeOut);
		return client;
	}

	@Override
	protected void close(AndroidHttpClient client) {
		// Null guard, so close is a no-op when no client was created.
		if(client != null){
			client.close();
		}
	}

}
