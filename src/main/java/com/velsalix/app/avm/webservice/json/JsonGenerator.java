/*
 * Turns a Request into a JSON string by wrapping it in a RequestWrap and serializing that with
 * Gson, then caches the text for later calls.
 */
package com.velsalix.app.avm.webservice.json;

import com.google.gson.Gson;
import com.velsalix.app.avm.webservice.Generator;
import com.velsalix.app.avm.webservice.exceptions.GenerateException;
import com.velsalix.app.avm.webservice.json.model.request.Request;
import com.velsalix.app.avm.webservice.json.model.request.RequestWrap;

/**
 * This class generates a JSON string from a web service {@link Request} wrapped in a {@link RequestWrap}.
 */
public class JsonGenerator implements Generator {
    private String generateRequest;
    private Request request;

    public JsonGenerator(Request request) {
        this.request = request;
    }

    @Override
    public String generate() throws GenerateException {
        // Only the first successful call serializes; later calls return the cached text even if
        // the request has changed since. A failure leaves the cache null, so the next call tries
        // again.
        if (generateRequest == null) {
            try {
                RequestWrap rw = new RequestWrap();
                rw.setRequest(request);
                generateRequest = new Gson().toJson(rw);
            } catch (Exception e) {
                throw new GenerateException(e);
            }
        }
        return generateRequest;
    }
}
