/*
 * Turns XML response text into an instance of the configured class using the Simple XML Persister.
 */
package com.velsalix.app.avm.webservice.xml;

import com.velsalix.app.avm.webservice.Parser;
import com.velsalix.app.avm.webservice.exceptions.ParsingException;

import org.simpleframework.xml.core.Persister;

/**
 * Parser response from server as Xml file format.
 */
public class XmlParser<Response> implements Parser<Response> {

	private Class<Response> clazz;
	/**
	 * False when the one-argument constructor is used; it is passed as the strict flag to
	 * Persister.read.
	 */
	private boolean isStrict;

	public XmlParser(Class<Response> clazz) {
		this.clazz = clazz;
	}
	
	public XmlParser(Class<Response> clazz, boolean isStrict) {
		this.clazz = clazz;
		this.isStrict = isStrict;
	}
	
	@Override
	public Response parse(String response) throws ParsingException {
		if (response != null) {
			// Surrounding whitespace is removed before parsing. A null response skips this step
			// and is passed to read as it is.
			response = response.trim();
		}
		try {
			Persister persister = new Persister();
			return persister.read(clazz, response, isStrict);
		} catch (Exception e) {
			// The error keeps the trimmed text alongside the cause.
			throw new ParsingException(e, response);
		}
	}
}
