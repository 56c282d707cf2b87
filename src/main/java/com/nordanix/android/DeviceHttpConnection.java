package com.nordanix.android;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP requests of the shell.
 */
public class DeviceHttpConnection {

    /**
     * POSTs data to url with the given request properties ({name, value} pairs) and returns the
     * response code, or -1 when the request fails.
     */
    public static int makeHttpPostRequest(String url, String[][] props, byte[] data, boolean useCaches) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setUseCaches(useCaches);
            for(int i = 0; i < props.length; i++) {
                connection.setRequestProperty(props[i][0], props[i][1]);
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(data);
            }
            int code = connection.getResponseCode();
            connection.disconnect();
            return code;
        } catch(Exception e) {
            Debug.log("POST to " + url + " failed: " + e);
            return -1;
        }
    }
}
