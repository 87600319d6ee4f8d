/*
 * Fetches a URL over HTTP with up to three attempts, hands the body to a subclass's parseResult
 * and reports each attempt's outcome to an optional callback. Stub stores the URL through its
 * constructor, and subclasses supply only parseResult. The no-argument constructor leaves the URL
 * null, so every attempt then fails in the catch.
 */
package com.quavatro.meelivevideo.device_adapt;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public interface IHttpHelper {
    void request();
    void parseResult(String result);
    void setEventCallback(IHttpEventCallback callback);

    abstract class Stub implements IHttpHelper{
        protected String requestUrl;
        private IHttpEventCallback mEventCallback;
        Stub(){ }
        Stub(String url){
            this.requestUrl = url;
        }

        @Override
        public void setEventCallback(IHttpEventCallback callback) {
            mEventCallback = callback;
        }

        @Override
        public void request(){
            // The post-decrement test runs the body for tryCount 3, 2 and 1, so there are three
            // attempts at most; a 200 breaks out at once.
            int tryCount = 3;
            int responseCode = 0;

            while(tryCount-- > 0 && responseCode != HttpURLConnection.HTTP_OK) {
                HttpURLConnection connection = null;
                BufferedReader reader = null;

                try {
                    URL url = new URL(requestUrl);
                    connection = (HttpURLConnection) url.openConnection();

                    connection.setConnectTimeout(5000);

                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        responseCode = HttpURLConnection.HTTP_OK;
                        reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                        StringBuilder response = new StringBuilder();
                        String buf;
                        // Lines are appended without separators, so a two-line body "a\nb" reaches
                        // both the callback and parseResult as "ab".
                        while ((buf = reader.readLine()) != null) {
                            response.append(buf);
                        }

                        // onSuccess receives the body before parseResult runs; the callback is
                        // optional and is null-checked on each use.
                        if (mEventCallback != null) mEventCallback.onSuccess(response +"");
                        parseResult(response.toString());
                        break;
                    } else {
                        responseCode = connection.getResponseCode();
                        // Every non-200 attempt and every exception fires onFailed, so a failing
                        // server can produce three failure callbacks; exceptions report code -1
                        // with their message.
                        if (mEventCallback != null) mEventCallback.onFailed(responseCode, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mEventCallback != null) mEventCallback.onFailed(-1, e.getMessage());
                } finally {
                    // The connection and reader are released after each attempt, whichever branch
                    // ran.
                    if (connection != null) {
                        connection.disconnect();
                    }
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }
}
