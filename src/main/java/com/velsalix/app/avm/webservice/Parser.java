/*
 * Converts a raw response string into a typed Response, signalling failure with ParsingException.
 */
package com.velsalix.app.avm.webservice;

import com.velsalix.app.avm.webservice.exceptions.ParsingException;

public interface Parser<Response> {

	public Response parse(String response) throws ParsingException;

}
