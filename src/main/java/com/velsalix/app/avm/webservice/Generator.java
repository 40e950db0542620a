/*
 * Declares a source of request text whose production may fail with GenerateException.
 */
package com.velsalix.app.avm.webservice;

import com.velsalix.app.avm.webservice.exceptions.GenerateException;

public interface Generator {

	public String generate() throws GenerateException;

}
