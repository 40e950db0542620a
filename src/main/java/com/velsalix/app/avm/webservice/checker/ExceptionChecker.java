/*
 * Validates a parsed response, throwing BaseException to reject it.
 */
package com.velsalix.app.avm.webservice.checker;

import com.velsalix.app.avm.core.BaseException;

public interface ExceptionChecker<Response> {

	public void onCheckError(Response response) throws BaseException;

}
