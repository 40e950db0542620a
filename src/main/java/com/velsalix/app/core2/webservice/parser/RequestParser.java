/*
 * Parses JSON into the class given at construction, after deleting every literal <textarea> and
 * </textarea> tag from the text.
 */
package com.velsalix.app.core2.webservice.parser;

import com.velsalix.app.avm.webservice.exceptions.ParsingException;
import com.velsalix.app.avm.webservice.json.JsonParser;

public class RequestParser<Response> extends JsonParser<Response> {

    public RequestParser(Class<Response> clazz) {
        super(clazz);
    }

    @Override
    public Response parse(String content) throws ParsingException {
        // Both tags are removed wherever they occur, not only at the start or end.
        return super.parse(content
                .replace("<textarea>", "")
                .replace("</textarea>", "")
        );
    }

}
