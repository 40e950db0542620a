/*
 * Rejects responses whose result block is missing or not marked succeeded.
 */
package com.velsalix.app.avm.webservice.checker;

import com.google.common.base.Joiner;
import com.velsalix.app.avm.webservice.exceptions.WebServiceException;

public class DefaultExceptionChecker<Response extends com.velsalix.app.avm.webservice.json.model.response.Response> implements ExceptionChecker<Response> {

	public void onCheckError(Response response) throws WebServiceException {
		if (response.getResult() == null) {
			throw new WebServiceException();
		}
		if (!response.getResult().isSucceeded()) {
			// Exception entries are joined by a comma and a space, so "a" and "b" give the message
			// "a, b"; a null or empty list leads to the no-argument WebServiceException.
			if (response.getResult().getExceptions() != null && !response.getResult().getExceptions().isEmpty()) {
				throw new WebServiceException(Joiner.on(", ").join(response.getResult().getExceptions()));
			}
			throw new WebServiceException();
		}
	}

}
