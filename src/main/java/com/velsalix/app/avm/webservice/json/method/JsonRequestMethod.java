/*
 * Wraps a URL and a JSON generator as one request method. getStringRequest joins the URL and
 * freshly generated JSON into a text form for logging. getHttpUriRequest builds a UTF-8 JSON POST
 * on first use and returns that same cached object until setUrl clears it. abort cancels whichever
 * cached POST exists at that moment.
 */
package com.velsalix.app.avm.webservice.json.method;

import com.velsalix.app.avm.webservice.MimeType;
import com.velsalix.app.avm.webservice.exceptions.GenerateException;
import com.velsalix.app.avm.webservice.json.JsonGenerator;
import com.velsalix.app.avm.webservice.method.RequestMethod;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

/**
 * RequestMethod de tipo Json.
 * 
 */
public class JsonRequestMethod implements RequestMethod {
	
	private String url;
	private HttpPost httpPost;
	private final JsonGenerator jsonGenerator;
	
	public JsonRequestMethod(String url, JsonGenerator jsonGenerator) {
		this.url = url;
		this.jsonGenerator = jsonGenerator;
	}

	@Override
	public String getStringRequest() throws GenerateException {
		return String.format("Url: %s\n%s", this.url, this.jsonGenerator.generate());
	}

	@Override
	public HttpUriRequest getHttpUriRequest() throws GenerateException {
		synchronized (this.url) {
			try {
				if (this.httpPost == null) {
					this.httpPost = new HttpPost(this.url);
					// The generator runs only when the POST is first built, so later changes to
					// the generator's data are not sent until setUrl clears the cache.
					StringEntity strEntity = new StringEntity(this.jsonGenerator.generate(), "UTF-8");
					strEntity.setContentType(new BasicHeader("Content-Type", MimeType.json.getType()));
					this.httpPost.setEntity(strEntity);
				}
				return this.httpPost;
			} catch (Exception ex) {
				// Any exception, including a GenerateException from the generator itself, is
				// wrapped in a new GenerateException.
				throw new GenerateException(ex);
			}
		}
	}

	@Override
	public void setUrl(String url) {
		this.url = url;
		// Clearing the cached POST makes the next getHttpUriRequest build a fresh one for the new
		// URL.
		httpPost = null;
	}

	@Override
	public void abort() {
		// Reading the field once means the null check and abort act on the same object, even if
		// setUrl clears the field in between.
		HttpPost httpPost = this.httpPost;
		if (httpPost != null)
			httpPost.abort();
	}

}
