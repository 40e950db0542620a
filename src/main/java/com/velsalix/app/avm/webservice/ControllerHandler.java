/*
 * Defines the second, optional callback layer that WebService.executeAsync drives after the
 * WebServiceHandler. It receives that handler's result, may transform it on the worker thread, and
 * gets progress, error and cancellation callbacks. publishProgress forwards values only once the
 * task has installed its updater.
 */
package com.velsalix.app.avm.webservice;

import com.velsalix.app.avm.core.BaseException;

public abstract class ControllerHandler<Result, Update> {

	private WebService.AsyncTaskHandlerUpdate<Update> asyncTaskHandlerUpdate;

	public ControllerHandler() {
		super();
	}

	void setAsyncTaskHandlerUpdate(WebService.AsyncTaskHandlerUpdate<Update> asyncTaskHandlerUpdate) {
		this.asyncTaskHandlerUpdate = asyncTaskHandlerUpdate;
	}

	protected final void publishProgress(Update... values) {
		if (asyncTaskHandlerUpdate != null) {
			asyncTaskHandlerUpdate.publishProgress(values);
		}
	}

	protected void onPreExecute() {}

	protected void onProgressUpdate(Update... values) {}

	protected Result doInBackground(Result response) { return response; }

	protected abstract void onPostExecute(Result result);

	public void onError(BaseException exception) {}

	protected void onCancelled() {}

}
