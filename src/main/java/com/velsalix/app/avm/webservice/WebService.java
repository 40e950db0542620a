/*
 * Runs HTTP requests through a BaseHttpManager, either synchronously via execute or on an
 * AsyncTask that executeAsync builds and starts. In the background it sends the request, parses
 * it, lets the WebServiceHandler check the response and build a Result, then optionally hands that
 * Result to a ControllerHandler, checking for cancellation between stages. On the main thread,
 * results, errors and cancellation reach the WebServiceHandler before the controller. A charset
 * set beforehand selects which sendRequest overload is used.
 */
package com.velsalix.app.avm.webservice;

import android.os.AsyncTask;
import android.util.Log;

import com.velsalix.app.avm.core.BaseException;
import com.velsalix.app.avm.core.TaskResult;
import com.velsalix.app.avm.webservice.manager.BaseHttpManager;
import com.velsalix.app.avm.webservice.method.RequestMethod;

public class WebService {

	private BaseHttpManager<?> httpManager;
	private String charset;
	
	public WebService(BaseHttpManager<?> httpManager) {
		super();
		this.httpManager = httpManager;
	}

	public <Response, Result, Update> AsyncTask<Void, Update, TaskResult<Result>> executeAsync(final RequestMethod requestMethod,
			final Parser<Response> parser, final WebServiceHandler<Response, Result, Update> webServiceHandler) {
		return executeAsync(requestMethod, parser, null, webServiceHandler);
	}
	
	public <Response, Result, Update> AsyncTask<Void, Update, TaskResult<Result>> executeAsync(final RequestMethod requestMethod,
			final Parser<Response> parser, final ControllerHandler<Result, Update> controllerHandler,
			final WebServiceHandler<Response, Result, Update> webServiceHandler) {
		AsyncTask<Void, Update, TaskResult<Result>> task = new AsyncTask<Void, Update, TaskResult<Result>>() {

			protected void onPreExecute() {
				// Both handlers report progress through this task
				WebService.AsyncTaskHandlerUpdate<Update> updater = new AsyncTaskHandlerUpdate<Update>() {

					@Override
					public void publishProgress(Update... values) {
						sendPublishProgress(values);
					}

				};
				webServiceHandler.setAsyncTaskHandlerUpdate(updater);
				if (controllerHandler != null) {
					controllerHandler.setAsyncTaskHandlerUpdate(updater);
					controllerHandler.onPreExecute();
				}
				webServiceHandler.onPreExecute();
			}

			protected TaskResult<Result> doInBackground(Void... params) {
				Log.d("ClassicHits123", "WebService executeAsync_fn doInBackground Enter");
				try {
					// execute returns null once the task is cancelled, so each later stage checks
					// isCancelled; AsyncTask then calls onCancelled instead of onPostExecute.
					Response response = WebService.this.execute(this, requestMethod, parser);
					Log.d("ClassicHits123", "WebService executeAsync_fn doInBackground response: " + response);
					if (isCancelled())
					{
						return null;
					}

					// Throws a BaseException when the checker rejects the response, which the
					// catch below turns into an error result.
					webServiceHandler.onCheckError(response);
					if (isCancelled())
					{
						return null;
					}

					Result result = webServiceHandler.doInBackground(response);
					Log.v("result", "webServiceHandler: " + webServiceHandler.doInBackground(response));
					Log.d("ClassicHits123", "WebService executeAsync_fn doInBackground result: " + result);
					if (isCancelled())
					{
						return null;
					}
					
					// The controller's default doInBackground returns its input unchanged, so
					// without an override the handler's result passes straight through.
					if (controllerHandler != null) {
						result = controllerHandler.doInBackground(result);
						Log.d("ClassicHits123", "WebService executeAsync_fn doInBackground result_2: " + result);
					}
					return new TaskResult<Result>(result);
				} catch (BaseException baseException) {
					baseException.printStackTrace();
					Log.d("ClassicHits123", "WebService executeAsync_fn doInBackground BaseException error: " + baseException.getMessage());
					return new TaskResult<Result>(baseException);
				}
			}

			// Needs its own name because inside the anonymous updater a bare publishProgress call
			// would resolve to the updater's own method and recurse.
			private void sendPublishProgress(Update... values) {
				publishProgress(values);
			}

			// The controller sees progress before the WebServiceHandler, the reverse of the order
			// used for results and errors.
			protected void onProgressUpdate(Update... values) {
				if (controllerHandler != null) {
					controllerHandler.onProgressUpdate(values);
				}
				webServiceHandler.onProgressUpdate(values);
			}

			protected void onPostExecute(TaskResult<Result> result) {
				Log.d("ClassicHits123", "WebService executeAsync_fn onPostExecute result: " + result.toString()
						+ " getResult: " + result.getResult() + " exception: " + result.getException());
				 if (result.getException() != null) {
					 BaseException baseException = result.getException();
					 webServiceHandler.onError(baseException);
					 if (controllerHandler != null) {
						 Log.d("ClassicHits123", "WebService executeAsync_fn onPostExecute BaseException error: " + baseException.getMessage());
						 controllerHandler.onError(baseException);
					 }
				 } else {
					 // The handler's onPostExecute may reshape the result before the controller
					 // receives it; by default it returns it unchanged.
					 Result handlerResult = webServiceHandler.onPostExecute(result.getResult());
					 Log.d("ClassicHits123", "WebService executeAsync_fn onPostExecute handlerResult: " + handlerResult);
					 if (controllerHandler != null) {
						 controllerHandler.onPostExecute(handlerResult);
					 }
				 }
				 
			}

			protected void onCancelled(TaskResult<Result> result) {
				onCancelled();
			}

			protected void onCancelled() {
				// Aborts the request method before notifying the handlers, WebServiceHandler
				// first.
				requestMethod.abort();
				webServiceHandler.onCancelled();
				if (controllerHandler != null) {
					controllerHandler.onCancelled();
				}
			}
		};
		task.execute();
		return task;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}
	
	/**
	 * Synchronous path usable without an AsyncTask: a null task skips the cancellation checks, so
	 * either the parsed response is returned or an exception is thrown.
	 */
	public <Response> Response execute(AsyncTask<?, ?, ?> task, RequestMethod requestMethod, Parser<Response> parser)
			throws BaseException {
		String stringResult;
		// A null charset, the default until setCharset is called, uses the manager's overload
		// without an encoding argument.
		if (charset == null) {
			stringResult = httpManager.sendRequest(task, requestMethod);
		} else {
			stringResult = httpManager.sendRequest(task, requestMethod, charset);
		}
		if (task != null && task.isCancelled())
		{
			return null;
		}
		Response response = parser.parse(stringResult);
		Log.d("ClassicHits123", "WebService Response_execute_fn doInBackground responseString: " + stringResult
				+ " response: " + response);
		if (task != null && task.isCancelled())
		{
			return null;
		}
		return response;
	}

	public static interface AsyncTaskHandlerUpdate<Update> {

		public void publishProgress(Update... values);

	}

}
