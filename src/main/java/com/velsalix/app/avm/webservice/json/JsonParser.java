/*
 * Turns a JSON response into an instance of the given class with Gson, first unwrapping a
 * top-level response envelope. Any failure becomes a ParsingException that holds the raw text.
 */
package com.velsalix.app.avm.webservice.json;

import com.google.gson.Gson;
import com.velsalix.app.avm.webservice.Parser;
import com.velsalix.app.avm.webservice.exceptions.ParsingException;

/**
 * This class parses a JSON string into an instance of the given response class.
 */
public class JsonParser<Response> implements Parser<Response> {

    private Class<Response> clazz;

    public JsonParser(Class<Response> clazz) {
        this.clazz = clazz;
    }

    @Override
    public Response parse(String response) throws ParsingException {
        try {
            return new Gson().fromJson(checkResponseString(response), clazz);
        } catch (Exception e) {
            throw new ParsingException(e, response);
        }
    }

    protected String checkResponseString(String input) {
        // This needs an exact prefix match with no whitespace. Example: {"response":{"a":1}} loses
        // the prefix to give {"a":1}}, then is cut before the last brace to give {"a":1}.
        if (input.startsWith("{\"response\":")) {
            input = input.substring("{\"response\":".length());
            input = input.substring(0, input.lastIndexOf("}"));
            return input;
        } else {
            return input;
        }
    }

    protected Class<Response> getClazz() {
        return clazz;
    }
}
