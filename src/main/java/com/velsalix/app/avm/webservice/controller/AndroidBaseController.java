/*
 * Controller base whose WebService sends requests through an AndroidHttpManager, created once per
 * controller instance.
 */
package com.velsalix.app.avm.webservice.controller;

import com.velsalix.app.avm.webservice.WebService;
import com.velsalix.app.avm.webservice.manager.AndroidHttpManager;

public abstract class AndroidBaseController extends BaseController {

	protected final WebService webService;
	
	public AndroidBaseController() {
		super();
		this.webService = new WebService(new AndroidHttpManager());
	}

}
