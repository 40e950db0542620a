/*
 * Builds a multipart POST that uploads one file together with plain text form fields.
 * getHttpUriRequest creates the HttpPost on its first call and then returns that same object until
 * setUrl clears it, so a new URL causes the whole body to be rebuilt. abort cancels the request
 * only if it has been built. getStringRequest gives a readable summary of the URL, the parameters,
 * and whether the file exists on disk.
 */
package com.velsalix.app.avm.webservice.method;

import com.google.common.base.Joiner;
import com.velsalix.app.avm.webservice.MimeType;
import com.velsalix.app.avm.webservice.exceptions.GenerateException;

import java.io.File;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class FileRequestMethod implements RequestMethod {

    private String url;
    /**
     * Cached request: null until the first getHttpUriRequest call, and set back to null by setUrl.
     */
    private HttpPost httpPost;

    private final SendingFile sendingFile;
    private final List<NameValuePair> parameters;

    public FileRequestMethod(String url, List<NameValuePair> parameters, SendingFile sendingFile) {
        this.url = url;
        this.parameters = parameters;
        this.sendingFile = sendingFile;
    }

    @Override
    public String getStringRequest() {
        // Parameters are joined with commas using each pair's toString. The file appears only as
        // "true" or "false" for whether it exists, not as its path.
        return String.format("Url: %s\n%s\nSending file: %s", url, Joiner.on(",").join(parameters.iterator()), String.valueOf(sendingFile.getFile().exists()));
    }

    @Override
    public HttpUriRequest getHttpUriRequest() throws GenerateException {
        try {
            // Because the request is cached, later calls return the same object, along with
            // anything already added to it, such as headers.
            if (httpPost == null) {
                httpPost = new HttpPost(url);
                MultipartEntity entity = new MultipartEntity();
                // The file part is added first, then one UTF-8 text part for each parameter, in
                // list order.
                entity.addPart(sendingFile.parameterName, sendingFile.getFileBody());
                for (NameValuePair parammeter : parameters) {
                    entity.addPart(parammeter.getName(), new StringBody(parammeter.getValue(), Charset.forName("UTF-8")));
                }
                httpPost.setEntity(entity);
            }
        } catch (Exception e) {
            // Any failure while building the body is wrapped, so callers only need to handle
            // GenerateException.
            throw new GenerateException(e);
        }
        return httpPost;
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
        // Dropping the cached request makes the next getHttpUriRequest build a new one against the
        // new URL.
        httpPost = null;
    }

    @Override
    public void abort() {
        if (httpPost != null) {
            httpPost.abort();
        }
    }

    public static class SendingFile {

        private String parameterName;
        private File file;
        private MimeType mimeType;

        public SendingFile(String parameterName, File file, MimeType mimeType) {
            this.parameterName = parameterName;
            this.file = file;
            this.mimeType = mimeType;
        }

        public String getParameterName() {
            return parameterName;
        }

        public File getFile() {
            return file;
        }

        public MimeType getMimeType() {
            return mimeType;
        }

        public FileBody getFileBody() {
            // A new FileBody is created on every call, with the content type taken from the
            // MimeType's type string.
            return new FileBody(file, mimeType.getType());
        }

    }
}
