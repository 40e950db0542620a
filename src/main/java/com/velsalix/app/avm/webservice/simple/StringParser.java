package com.velsalix.app.avm.webservice.simple;

import com.velsalix.app.avm.webservice.Parser;
import com.velsalix.app.avm.webservice.exceptions.ParsingException;

/**
 * Parser request with only String body request. (Show result as String)
 */
public class StringParser implements Parser<String> {

	@Override
	public String parse(String response) throws ParsingException {
		// The response is returned unchanged, including null.
		return response;
	}
	
}
