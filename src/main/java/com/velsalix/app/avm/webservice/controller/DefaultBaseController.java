/*
 * Controller base whose WebService sends requests through a DefaultHttpManager, created once per
 * controller instance.
 */
package com.velsalix.app.avm.webservice.controller;

import com.velsalix.app.avm.webservice.WebService;
import com.velsalix.app.avm.webservice.manager.DefaultHttpManager;

public abstract class DefaultBaseController extends BaseController {

	protected final WebService webService;
	
	public DefaultBaseController() {
		super();
		this.webService = new WebService(new DefaultHttpManager());
	}

}
