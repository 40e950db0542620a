/*
 * First callback layer of WebService.executeAsync. It converts the parsed response into a Result
 * on the worker thread, can reshape that Result on the main thread, and gets progress, error and
 * cancellation callbacks before any ControllerHandler.
 */
package com.velsalix.app.avm.webservice;

import com.velsalix.app.avm.core.BaseException;
import com.velsalix.app.avm.webservice.checker.ExceptionChecker;

public abstract class WebServiceHandler<Response, Result, Update> {

	private WebService.AsyncTaskHandlerUpdate<Update> asyncTaskHandlerUpdate;

	private ExceptionChecker<Response> exceptionChecker;

	public WebServiceHandler() {
		super();
	}

	public WebServiceHandler(ExceptionChecker<Response> exceptionChecker) {
		super();
		this.exceptionChecker = exceptionChecker;
	}

	void setAsyncTaskHandlerUpdate(WebService.AsyncTaskHandlerUpdate<Update> asyncTaskHandlerUpdate) {
		this.asyncTaskHandlerUpdate = asyncTaskHandlerUpdate;
	}

    /**
     * Without a checker every response is accepted; with one, a thrown BaseException aborts the
     * pipeline and reaches onError.
     */
    void onCheckError(Response response) throws BaseException {
		if (exceptionChecker != null) {
			exceptionChecker.onCheckError(response);
		}
	}

	protected final void publishProgress(Update... values) {
		if (asyncTaskHandlerUpdate != null) {
			asyncTaskHandlerUpdate.publishProgress(values);
		}
	}

	protected void onPreExecute() {}

	protected void onProgressUpdate(Update... values) {}

	protected abstract Result doInBackground(Response response);

	protected Result onPostExecute(Result result) {
		return result;
	}

	protected void onError(BaseException exception) {}

	protected void onCancelled() {}

}
