/*
 * Serializes a request object to XML with the Simple XML Persister. The resulting string is cached
 * after the first successful call. Later calls return that string unchanged, even if the request
 * object has been modified since then.
 */
package com.velsalix.app.avm.webservice.xml;

import com.velsalix.app.avm.webservice.Generator;
import com.velsalix.app.avm.webservice.exceptions.GenerateException;

import java.io.StringWriter;

import org.simpleframework.xml.core.Persister;

public class XmlGenerator <Request> implements Generator {

    private Request request;

    /**
     * Null until generate succeeds; a failed attempt leaves it null, so the next call tries again.
     */
    private String generateRequest;

    public XmlGenerator(Request request) {
        this.request = request;
    }

    @Override
    public String generate() throws GenerateException {
        if (generateRequest == null) {
            try {
                StringWriter writer = new StringWriter();
                Persister persister = new Persister();
                persister.write(request, writer);
                generateRequest = writer.toString();
            } catch (Exception e) {
                // Any serialization error reaches callers as a GenerateException that wraps the
                // cause.
                throw new GenerateException(e);
            }
        }
        return generateRequest;
    }
}
