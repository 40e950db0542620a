/*
 * Sends a RequestMethod over HTTP and returns the response body as text. sendRequest checks
 * connectivity and logs the request. It then takes a client from the subclass's getHttpClient,
 * executes the request and reads the body line by line in the given charset. A finally block
 * closes the stream and passes the client to the subclass's close. Timeouts and ports are parsed
 * from string resources once, when the class is initialized. A private splitter fills static song
 * and singer lists.
 */
package com.velsalix.app.avm.webservice.manager;

import android.os.AsyncTask;
import android.util.Log;

import com.velsalix.R;
import com.velsalix.app.avm.core.AVMApplication;
import com.velsalix.app.avm.core.BaseContext;
import com.velsalix.app.avm.webservice.exceptions.ConnectionException;
import com.velsalix.app.avm.webservice.exceptions.GenerateException;
import com.velsalix.app.avm.webservice.exceptions.ResponseException;
import com.velsalix.app.avm.webservice.method.RequestMethod;
import com.velsalix.app.database.DBHelperClass;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Manager base para enviar requests http.
 * 
 *
 * @param <HttpClient> tipo de cliente http usado
 */
public abstract class BaseHttpManager<HttpClient extends org.apache.http.client.HttpClient> {

    // Tiempo maximo (milisegundos) que se intenta conectar al host.
    public static final int connectionTimeOutDefault =
            Integer.valueOf(BaseContext.getContext().getString(R.string.service_connection_timeout));

    // Tiempo maximo (milisegundos) que el cliente espera entre paquetes de datos.
    public static final int socketTimeOutDefault =
            Integer.valueOf(AVMApplication.getInstance().getString(R.string.service_socket_timeout));

    /**
     * Like the timeouts above, the ports are parsed from string resources during class
     * initialization, so a non-numeric value makes class loading fail.
     */
    public static final int httpPortDefault =
            Integer.valueOf(AVMApplication.getInstance().getString(R.string.service_http_port));
    public static final int httpsPortDefault =
            Integer.valueOf(AVMApplication.getInstance().getString(R.string.service_https_port));

    protected static final AVMApplication application = AVMApplication.getInstance();


    private static final String TAG = BaseHttpManager.class.getName();
    protected static final String TAG_REQUEST = TAG + ".REQUEST";
    protected static final String TAG_RESPONSE = TAG + ".RESPONSE";
    protected static final String TAG_EMPTY_RESPONSE = TAG + ".EMPTY RESPONSE";

    private DBHelperClass dbHelperClass;

    /**
     * sendRequest calls getHttpClient once per request and passes that same client to close in its
     * finally block.
     */
    protected abstract HttpClient getHttpClient();
    protected abstract void close(HttpClient client);


    public String sendRequest(AsyncTask<?, ?, ?> task, RequestMethod requestMethod) throws ConnectionException, GenerateException, ResponseException {

        // Defaults the body decoding charset to UTF-8.
        return sendRequest(task, requestMethod, "UTF-8");
    }

    public String sendRequest(AsyncTask<?, ?, ?> task, RequestMethod requestMethod, String charset) throws ConnectionException, GenerateException, ResponseException {

        InputStream is = null;

        try {
            // When offline, this fails with ConnectionException before any request is generated or
            // any client is created.
            if(!application.isOnline()){
                throw new ConnectionException();
            }

            // This call sits outside the inner try, so a GenerateException from it reaches the
            // caller unwrapped. Logging calls getStringRequest twice, which generates the body
            // twice.
            Log.i(TAG_REQUEST, requestMethod.getStringRequest());
            Log.d("ClassicHits123", "BaseHttpManager sendRequest: "+ requestMethod.getStringRequest()+ "  charset: "+ charset);

            HttpClient httpClient = this.getHttpClient();
            try {
                // Unlike the logging calls, a GenerateException here is caught by the inner catch
                // and comes out as a ResponseException.
                HttpUriRequest request = requestMethod.getHttpUriRequest();
                HttpResponse httpResponse = httpClient.execute(request);

                Log.d("ClassicHits123", "BaseHttpManager sendRequest httpUriRequest: "+request+ " httpResponse: "+ httpResponse);

                // When the task is cancelled after execute returns, the body is not read and the
                // method falls through to return null.
                if(task == null || !task.isCancelled()){
                    HttpEntity entity = httpResponse.getEntity();
                    is = entity.getContent();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, Charset.forName(charset)));
                    Log.d("ClassicHits123", "BaseHttpManager sendRequest inputStream: "+is.toString()+ " bufferedReader: "+ reader.toString());

                    StringBuilder sb = new StringBuilder();

                    String line = null;
                    // Lines are rejoined with "\n", so a body "a\r\nb" becomes "a\nb\n". A
                    // cancellation noticed between lines returns null.
                    while ((line = reader.readLine()) != null) {
                        if(task != null && task.isCancelled())
                            return null;

                        sb.append(line).append("\n");
                    }
                    String response = sb.toString();
                    Log.d("ClassicHits123", "BaseHttpManager sendRequest response: "+response+" stringBuilder: "+sb+" Charset2: "+Charset.forName(charset));

                    // Only a body with no lines gives the empty string. A single blank line gives
                    // "\n" and is returned as a response.
                    if(!response.equals("")){
                        Log.i(TAG_RESPONSE, response);
                        return response;
                    }else{
                        Log.i(TAG_RESPONSE, TAG_EMPTY_RESPONSE);
                        throw new ResponseException();
                    }
                }
            }catch (Exception e) {
                Log.d("ClassicHits123", "BaseHttpManager sendRequest Exception: "+ e.getMessage());
                // Every failure in the inner block leaves as a ResponseException wrapping its
                // cause, including the empty-response ResponseException thrown above.
                throw new ResponseException(e);
            } finally {
                try {
                    if (is != null)
                        is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The stream is closed first, then the client, on success, failure and
                // cancellation alike.
                this.close(httpClient);
            }
        } catch (GenerateException e) {
            // These catches only rethrow the checked exceptions unchanged.
            throw e;
        } catch (ConnectionException e) {
            throw e;
        } catch (ResponseException e) {
            throw e;
        }
        // Reached only when the task was cancelled after the request executed.
        return null;
    }

    private  void splitFunction(String response_send){

        Log.d("ClassicHits123", "BaseHttpManager splitFunction response: "+response_send);

        // Tokens alternate singer and song. For example, "A | x | B | y" gives singers [A, B] and
        // songs [x, y]. A blank token is skipped, and the next token is then read as a singer. A
        // trailing singer without a song leaves the lists with different lengths.
        StringTokenizer st = new StringTokenizer(response_send, "|");

        // The lists are replaced on each call and are static, so every manager instance shares the
        // latest result.
        songList = new ArrayList<String>();
        singerList = new ArrayList<String>();

        while (st.hasMoreTokens()) {

            String singer = (st.nextToken().trim());
            if (!singer.equals("")) {
                singerList.add(singer);
                if (st.hasMoreTokens()) {
                    String song = st.nextToken().trim();
                    songList.add(song);

                }
            }

            Log.d("ClassicHits123", "BaseHttpManager splitFunction songList: "+songList+ " size: "+songList.size());
            Log.d("ClassicHits123", "BaseHttpManager splitFunction singerList: "+singerList+ " size_2: "+singerList.size());
        }
    }

    /**
     * Static results written by splitFunction.
     */
    public static ArrayList<String> songList;
    public static ArrayList<String> singerList;
}
