/*
 * Downloads the text at one URL on a background-priority thread and passes the HTTP status and
 * body to a callback, which runs on that same thread. run() parses the URL, opens and connects,
 * reads the body only for status 200, then disconnects. Any failure before a status is known
 * reports -1 with empty text, and a non-200 status is reported with empty text.
 */
package com.draveto.module.remoteconfig;

import android.os.Process;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ReadRemoteTextThread extends Thread {

    private final String mUrl;
    private final CallBack mCallBack;

    public ReadRemoteTextThread(String url, CallBack callBack) {
        mUrl = url;
        mCallBack = callBack;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // With no callback there is nobody to report to, so nothing is fetched.
        if (mCallBack == null) {
            return;
        }

        int responseCode;
        String respTxt = "";
        URL url;
        try {
            url = new URL(mUrl);
        } catch (MalformedURLException e) {
            mCallBack.onTaskDone(-1, "");
            return;
        }

        HttpURLConnection conn;
        try {
            conn = (HttpURLConnection) url.openConnection();
        } catch (IOException e) {
            mCallBack.onTaskDone(-1, "");
            return;
        }

        conn.setRequestProperty("Keep-Alive", "300");
        conn.setRequestProperty("Connection", "keep-alive");
        // 120 * 1000 / 6 gives 20000 ms for both the connect and the read timeout.
        conn.setConnectTimeout(120 * 1000 / 6);
        conn.setReadTimeout(120 * 1000 / 6);

        try {
            conn.connect();
        } catch (Exception e) {
            mCallBack.onTaskDone(-1, "");
            return;
        }

        try {
            responseCode = conn.getResponseCode();
        } catch (IOException e) {
            responseCode = -1;
        }

        if (responseCode == HttpURLConnection.HTTP_OK) {
            // Lines are re-joined with '\n', so "a\r\nb" comes back as "a\nb\n". If reading
            // throws, respTxt stays empty because it is only assigned after the loop ends.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                StringBuilder builder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line).append('\n');
                }
                respTxt = builder.toString();
            } catch (Exception ignore) {
            }
        }

        conn.disconnect();

        // Reached once per run, so code 200 with empty text means the body was empty or failed to
        // read.
        mCallBack.onTaskDone(responseCode, respTxt);
    }

    public interface CallBack {
        void onTaskDone(int code, String text);
    }

}
