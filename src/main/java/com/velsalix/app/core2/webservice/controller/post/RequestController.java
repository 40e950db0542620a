/*
 * Submits two web forms by POST as asynchronous tasks: a song request and a contact message. Each
 * execute method cancels its previous task, turns the caller's fields into form parameters through
 * a request model, adds a browser User-Agent header, and starts webService.executeAsync with
 * RequestParser reading a RequestResponse. The background step reduces that response to one
 * String: the server's message when it has one, otherwise a fixed confirmation text. That String
 * matches the type of the ControllerHandler set through the setter, which should be set before
 * execute is called.
 */
package com.velsalix.app.core2.webservice.controller.post;

import android.os.AsyncTask;
import android.util.Log;

import com.velsalix.app.avm.webservice.ControllerHandler;
import com.velsalix.app.avm.webservice.WebServiceHandler;
import com.velsalix.app.avm.webservice.controller.AndroidBaseController;
import com.velsalix.app.avm.webservice.exceptions.GenerateException;
import com.velsalix.app.avm.webservice.method.PostRequestMethod;
import com.velsalix.app.core2.webservice.model.ContactUsRequest;
import com.velsalix.app.core2.webservice.model.RequestRequest;
import com.velsalix.app.core2.webservice.model.RequestResponse;
import com.velsalix.app.core2.webservice.parser.RequestParser;

public class RequestController extends AndroidBaseController {

    /**
     * Running song-request task; null when idle.
     */
    private AsyncTask<?, ?, ?> taskRequest;
    private ControllerHandler<String, Void> taskRequestHandler;

    public void setTaskRequestHandler(ControllerHandler<String, Void> taskRequestHandler) {
        this.taskRequestHandler = taskRequestHandler;
    }

    /**
     * Arguments go to RequestRequest in the order name, location, email, request, message, which
     * differs from the order in which the form parameters are emitted.
     */
    public void executeTaskRequest(String name, String location, String email, String request, String message) {
        cancelTaskRequest();
        RequestRequest requestRequest = new RequestRequest(name, location, email, request, message);
        // The body is RequestRequest's parameter list, with the form defaults first and the user
        // fields after.
        PostRequestMethod requestMethod = new PostRequestMethod("https://www.radiostation.example/requests/", requestRequest.getParameter());
        Log.d("ClassicHits123","RequestController executeTaskRequest requestMethod: "+requestMethod+" requestMethod2: "+requestMethod.getStringRequest());
        // addHeader can throw GenerateException; the error reaches the handler only when one is
        // set, and either way the method goes on to the executeAsync call below.
        try{
            requestMethod.addHeader("User-Agent","Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/31.0.1650.63 Safari/537.36");
        }catch (GenerateException e){
            e.printStackTrace();
            if(taskRequestHandler != null){
                taskRequestHandler.onError(e);
            }
        }
        // Reads the reply into RequestResponse; only its message is used below.
        RequestParser jsonParser = new RequestParser(RequestResponse.class);

        taskRequest = webService.executeAsync(requestMethod, jsonParser, taskRequestHandler, new WebServiceHandler<RequestResponse, String, Void>() {
            @Override
            protected String doInBackground(RequestResponse response) {
                Log.d("ClassicHits123","RequestController executeTaskRequest response: "+response);
                // A null response, a null message and an empty message all fall back to the fixed
                // confirmation, so this step always yields a non-null String.
                if(response != null && response.getMessage() != null && !response.getMessage().equals("")){
                    return response.getMessage();
                }else{
                    Log.d("ClassicHits123","RequestController executeTaskRequest response_2: "+response);
                    return "Your mail has been sent";
                }
            }
        });
    }

    /**
     * Cancels with interruption and clears the field; does nothing when no task is running.
     */
    public void cancelTaskRequest() {
        if (taskRequest != null) {
            taskRequest.cancel(true);
            taskRequest = null;
        }
    }

    /**
     * Running contact-message task; null when idle.
     */
    private AsyncTask<?, ?, ?> taskContactUs;
    private ControllerHandler<String, Void> taskContactUsHandler;

    public void setTaskContactUsHandler(ControllerHandler<String, Void> taskContactUsHandler) {
        this.taskContactUsHandler = taskContactUsHandler;
    }

    /**
     * Follows the same flow as executeTaskRequest, but with ContactUsRequest, a different endpoint
     * and the contact form's defaults.
     */
    public void executeTaskContactUs(String name, String email, String subject, String message) {
        cancelTaskContactUs();
        ContactUsRequest contactUsRequest = new ContactUsRequest(name, email, subject, message);
        String url = "https://radiostation.example/contact-us/";
        Log.d("ClassicHits123","RequestController setTaskContactUsHandler request: "+ contactUsRequest.getParameter()+" url: "+url);
        PostRequestMethod requestMethod = new PostRequestMethod(url, contactUsRequest.getParameter());
        Log.d("ClassicHits123","RequestController setTaskContactUsHandler requestMethod: "+requestMethod+" requestMethod2: "+requestMethod.getStringRequest());
        try {
            requestMethod.addHeader("User-Agent", "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/31.0.1650.63 Safari/537.36");
        } catch (GenerateException e) {
            Log.d("ClassicHits123","RequestController setTaskContactUsHandler GenerateException: "+e.getUserMessage());
            e.printStackTrace();
            if(taskContactUsHandler != null){
                taskContactUsHandler.onError(e);
            }
        }
        RequestParser jsonParser = new RequestParser(RequestResponse.class);
        Log.d("ClassicHits123","RequestController setTaskContactUsHandler requestMethod: "+requestMethod+" jsonParser: "+jsonParser+" taskContactUsHandler: "+taskContactUsHandler);
        // The handler passed here is whatever taskContactUsHandler holds at this moment; setting
        // it later does not reach this task.
        taskContactUs = webService.executeAsync(requestMethod, jsonParser, taskContactUsHandler, new WebServiceHandler<RequestResponse, String, Void>() {
            @Override
            protected String doInBackground(RequestResponse response) {
                Log.d("ClassicHits123","RequestController setTaskContactUsHandler response: "+(response != null ? response.getMessage() : null));
                // Same fallback rule as the song request: a missing or empty message yields the
                // fixed confirmation.
                if(response != null && response.getMessage() != null && !response.getMessage().equals("")){
                    return response.getMessage();
                }else{
                    Log.d("ClassicHits123","RequestController setTaskContactUsHandler response_2: "+response);
                    return "Your mail has been sent";
                }
            }
        });
    }

    public void cancelTaskContactUs() {
        if (taskContactUs != null) {
            taskContactUs.cancel(true);
            taskContactUs = null;
        }
    }

    @Override
    public void cancelAllTask() {
        cancelTaskRequest();
        cancelTaskContactUs();
    }
}
