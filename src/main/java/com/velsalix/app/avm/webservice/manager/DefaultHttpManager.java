/*
 * Supplies BaseHttpManager with DefaultHttpClient instances built from stored HttpParams and a
 * SchemeRegistry. The default constructor uses the base class timeouts, turns off stale checking,
 * sets an 8192-byte socket buffer, follows redirects and registers plain http on the configured
 * port. Every getHttpClient call creates its own thread-safe connection manager, and close shuts
 * that manager down. The accessors and getHttpClient are synchronized on the instance, so a client
 * is built from a consistent params and registry pair.
 */
package com.velsalix.app.avm.webservice.manager;

import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Manager custom para usar HttpClient 
 * 
 */
public class DefaultHttpManager extends BaseHttpManager<DefaultHttpClient>{
	
	private HttpParams httpParams;
    private SchemeRegistry schemeRegistry;
    
    public DefaultHttpManager(){
    	this.httpParams = new BasicHttpParams();
    	
    	// Disable stale check
    	HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);

        // Default connection and socket timeouts.
    	HttpConnectionParams.setConnectionTimeout(httpParams, connectionTimeOutDefault);
    	HttpConnectionParams.setSoTimeout(httpParams, socketTimeOutDefault);
    	HttpConnectionParams.setSocketBufferSize(httpParams, 8192);

        // Follow redirects.
    	HttpClientParams.setRedirecting(httpParams, true);
    	
    	// Register the http scheme.
		this.schemeRegistry = new SchemeRegistry();
		// Only the "http" scheme is registered here, and httpsPortDefault is not used.
		this.schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), httpPortDefault));
    }

	/**
	 * The supplied params and registry are stored as given, and none of the defaults above are
	 * applied.
	 */
	public DefaultHttpManager(HttpParams httpParams, SchemeRegistry schemeRegistry) {
		this.httpParams = httpParams;
		this.schemeRegistry = schemeRegistry;
	}

	synchronized public HttpParams getHttpParams() {
		return httpParams;
	}

	synchronized public void setHttpParams(HttpParams httpParams) {
		this.httpParams = httpParams;
	}

	synchronized public SchemeRegistry getSchemeRegistry() {
		return schemeRegistry;
	}

	synchronized public void setSchemeRegistry(SchemeRegistry schemeRegistry) {
		this.schemeRegistry = schemeRegistry;
	}

	@Override
	synchronized protected DefaultHttpClient getHttpClient() {
		// A connection manager is not shared between requests, because each call builds a new one.
		ThreadSafeClientConnManager threadSafeClientConnManager = new ThreadSafeClientConnManager(this.httpParams, this.schemeRegistry);
		return new DefaultHttpClient(threadSafeClientConnManager, this.httpParams);
	}
	
	@Override
	protected void close(DefaultHttpClient httpClient) {
		// Shutting down the client's connection manager releases its connections. A null client is
		// ignored.
		if(httpClient != null)
			httpClient.getConnectionManager().shutdown();
	}

}
