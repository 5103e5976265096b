/*
 * Streams one multipart/form-data POST straight into an HttpURLConnection rather than building the
 * body in memory. The constructor sets every header and opens the output stream, so parts go out
 * in the order they are added, each as a delimiter line, its headers, a blank line and its
 * content. finish comes last: it writes the closing delimiter, closes the stream, reads the status
 * and body, and disconnects.
 */
package com.velvovik.library.util;

import android.os.Bundle;

import com.velvovik.library.net.NetConnection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Sends a multipart/form-data POST: the constructor opens the connection, addFormField and
 * addFilePart write parts, finish ends the body and returns the answer as a Bundle with "code"
 * (HTTP status) and "response" (body text), the same keys NetConnection uses.
 */
public class MsMultiPartFormData {
    private static final String LINE_END = "\r\n";
    private static final int TIMEOUT_MILLIS = 60 * 1000;

    private final String mBoundary;
    private final String mCharset;
    private final HttpURLConnection mConnection;
    private final OutputStream mOutputStream;

    public MsMultiPartFormData(String requestUrl, String charset) throws IOException {
        mCharset = charset;
        // The same boundary goes into the Content-Type header and into every delimiter line, which
        // is how a receiver splits the body into parts.
        mBoundary = "----MsMultiPartFormData" + System.currentTimeMillis();
        mConnection = (HttpURLConnection) new URL(requestUrl).openConnection();
        mConnection.setConnectTimeout(TIMEOUT_MILLIS);
        mConnection.setReadTimeout(TIMEOUT_MILLIS);
        mConnection.setUseCaches(false);
        mConnection.setDoOutput(true);
        mConnection.setDoInput(true);
        mConnection.setRequestMethod("POST");
        mConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + mBoundary);
        mConnection.setRequestProperty("User-Agent", NetConnection.USER_AGENT);
        // Opening the output stream starts the request, so the timeouts, method and request
        // properties all have to be set above this line.
        mOutputStream = mConnection.getOutputStream();
    }

    public void addFormField(String name, String value) throws IOException {
        write("--" + mBoundary + LINE_END);
        write("Content-Disposition: form-data; name=\"" + name + "\"" + LINE_END);
        write("Content-Type: text/plain; charset=" + mCharset + LINE_END);
        write(LINE_END);
        write(value + LINE_END);
    }

    /**
     * Writes the stream as a file part. The stream is read to its end but not closed.
     */
    public void addFilePart(String fieldName, InputStream inputStream, String fileName) throws IOException {
        write("--" + mBoundary + LINE_END);
        write("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName + "\"" + LINE_END);
        // The type is guessed from the file name's extension, so "a.png" gives "image/png"; an
        // unknown extension gives null, and the part falls back to application/octet-stream.
        String contentType = URLConnection.guessContentTypeFromName(fileName);
        write("Content-Type: " + (contentType != null ? contentType : "application/octet-stream") + LINE_END);
        write("Content-Transfer-Encoding: binary" + LINE_END);
        write(LINE_END);
        byte[] buffer = new byte[8192];
        int len;
        // File bytes are copied raw, with no charset conversion, unlike the header text sent
        // through write.
        while ((len = inputStream.read(buffer)) != -1) {
            mOutputStream.write(buffer, 0, len);
        }
        write(LINE_END);
    }

    public Bundle finish() throws IOException {
        // The extra "--" after the boundary marks this as the last delimiter.
        write("--" + mBoundary + "--" + LINE_END);
        mOutputStream.flush();
        mOutputStream.close();

        Bundle bundle = new Bundle();
        try {
            int code = mConnection.getResponseCode();
            // A status of 400 or more has its body on the error stream, which can be null; then
            // response stays "" and only the code shows the failure.
            InputStream in = code >= 400 ? mConnection.getErrorStream() : mConnection.getInputStream();
            String response = "";
            if (in != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                in.close();
                response = out.toString(mCharset);
            }
            bundle.putInt("code", code);
            bundle.putString("response", response);
        } finally {
            // Runs even when reading fails, so the connection is released while the IOException
            // still reaches the caller.
            mConnection.disconnect();
        }
        return bundle;
    }

    private void write(String text) throws IOException {
        mOutputStream.write(text.getBytes(mCharset));
    }
}
