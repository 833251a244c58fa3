/*
 * Fetches the ad configuration from a remote server on a background thread and hands the raw reply
 * to one SdkCallback on the handler's thread. requestConfig sets the shared loading flag and
 * callback, starts a 5-second timeout through scheduleTimeout, and POSTs a JSON body of app and
 * device fields. Each outcome is posted to handler as a Message: what 0 carries the body, and what
 * 1 carries an error code and text. The handler acts only while loading is true and clears it on
 * delivery. Whichever of reply, network error or timeout arrives first reaches the callback, and
 * later ones are dropped unless a new request has set loading again.
 */
package com.e.a.c;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ads.sdk.AdErrorInfo;
import com.e.a.SdkCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

import org.json.JSONObject;

public class AdConfigRequest {
    /**
     * Set by requestConfig and cleared by the handler on its first delivery. It gates every
     * callback.
     */
    protected static boolean loading;
    /**
     * A single shared slot, so a newer requestConfig call replaces the listener that receives any
     * pending message.
     */
    protected static SdkCallback callback;
    /**
     * Incremented by each scheduleTimeout. The handler compares a timeout message's arg1 against
     * the latest value, and volatile lets it see a write made on the calling thread.
     */
    private static volatile int timeoutSeq;
    /**
     * The no-argument Handler binds to the Looper of the thread that initializes this class. That
     * thread must have a Looper, or Handler construction throws.
     */
    protected final static Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // 网络请求成功
                case 0:

                    // What 0 carries the response body under "data" and is delivered only if no
                    // error or timeout got there first.
                    if (loading) {
                        loading = false;
                        Bundle data = msg.getData();
                        String result = data.getString("data");
                        callback.onSuccess(result);
                    }

                    break;
                case 1:

                    // Network errors post arg1 0, so they pass whenever loading is set. A timeout
                    // passes only if it is the newest. Example: two requests schedule seq 1 and 2,
                    // and when the first timeout arrives with arg1 1 while timeoutSeq is 2, it is
                    // ignored.
                    if (loading && (msg.arg1 == 0 || msg.arg1 == timeoutSeq)) {
                        loading = false;
                        Bundle data = msg.getData();
                        int code = data.getInt("code");
                        String errMsg = data.getString("errMsg");
                        AdErrorInfo errorInfo = new AdErrorInfo(code, errMsg);
                        callback.onError(errorInfo);
                    }
                    break;
            }

        }
    };

    /**
     * Posts error 905 after 5 seconds. It is never cancelled; if the request has already finished
     * or a newer timeout has been scheduled, the handler ignores it.
     */
    public static void scheduleTimeout() {
        // The sequence number is taken on the calling thread before the sleeper starts, so each
        // timeout knows which schedule it belongs to.
        final int seq = ++timeoutSeq;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(5 * 1000);

                    Message message = new Message();
                    message.what = 1;
                    message.arg1 = seq;
                    Bundle data = new Bundle();
                    data.putInt("code", 905);
                    data.putString("errMsg", "mos MosNet DNS  requestTimeOut  1122 ");
                    message.setData(data);
                    handler.sendMessage(message);
                } catch (InterruptedException e) {
                    // An interrupted sleep posts nothing, and that request then has no timeout.
                    Log.d("AdsLog","MosNet requestTimeOut  DNS 异常 InterruptedException e:" + e.getMessage());
                }
            }
        }).start();

    }

    public static void requestConfig(final String appid, final String channelId, final String versionCode, final String bundleId, final String secretKey, SdkCallback listener) {
        // Loading is set before the timeout and the worker thread start, so no message they post
        // can find it false and be dropped. The callback is assigned here too, before this method
        // returns.
        loading = true;

        scheduleTimeout();

        callback = listener;
        new Thread(new Runnable() {

            @Override
            public void run() {

                HttpURLConnection httpsURLConnection = null;
                try {
                    // The config server comes from the "mosads.config.url" setting.
                    URL url = new URL(System.getProperty("mosads.config.url", "https://adapi.example/v4"));
                    httpsURLConnection = (HttpURLConnection) url.openConnection();
                    //设置请求方法
                    httpsURLConnection.setRequestMethod("POST");
                    //设置读取服务器响应数据连接超时,单位ms
                    httpsURLConnection.setConnectTimeout(2000);
                    //设置从服务器读取数据超时,单位ms
                    httpsURLConnection.setReadTimeout(2000);
                    // JSONObject.put with a null value removes the key, so any null device field
                    // is left out of the body rather than sent as null.
                    JSONObject jsonPostParam = new JSONObject();
                    jsonPostParam.put("channelId", channelId);
                    jsonPostParam.put("versionCode", versionCode);
                    jsonPostParam.put("packageName", bundleId);
                    jsonPostParam.put("appId", appid);
                    jsonPostParam.put("secretkey", secretKey);
                    jsonPostParam.put("utdid", MsdkManager.deviceUuid);
                    jsonPostParam.put("IMEI", MsdkManager.imei);
                    jsonPostParam.put("serialNumber", MsdkManager.serialNumber);
                    jsonPostParam.put("androidID", MsdkManager.androidId);
                    jsonPostParam.put("mobilemodel", MsdkManager.deviceModel);
                    jsonPostParam.put("mobilecarrier", MsdkManager.deviceManufacturer);
                    jsonPostParam.put("MobileSysVer", MsdkManager.sdkInt);

                    String params = jsonPostParam.toString();


                    byte[] requestData;
                    // getBytes uses the platform charset, and Content-Length below counts bytes,
                    // not characters. A Chinese character counts as 3 bytes in UTF-8, for example.
                    requestData = params.getBytes();

                    //设置请求的头
                    httpsURLConnection.setRequestProperty("Content-Length", String.valueOf(requestData.length));
                    //设置请求的头
                    httpsURLConnection.setRequestProperty("Content-Type", " application/json");
                    //设置写入流操作可用
                    httpsURLConnection.setDoOutput(true);

                    //写入请求参数 requestData
                    OutputStream outputStream = httpsURLConnection.getOutputStream();
                    try {
                        outputStream.write(requestData);
                    } finally {
                        outputStream.close();
                    }
                    // getResponseCode sends the request and blocks until the status line arrives
                    // or the 2-second read timeout throws.
                    int responseCode = httpsURLConnection.getResponseCode();

                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        String result = readStreamOrThrow(httpsURLConnection.getInputStream());
                        if(MsdkManager.debugMode)
                            System.out.println("=========服务器返回的信息：：" + result);

                        Log.d("AdsLog","返回 服务器返回的信息 result len：" + result.length() +", result:" + result);

                        // Long bodies are logged shortened to their first 70 and last 30
                        // characters. Example: a 200-character body logs characters 0–69 and
                        // 170–199. The 110 threshold keeps those two slices from overlapping.
                        if (result.length() > 110) {

                            int tmpLen = 70;
                            String subresult = result.substring(0, tmpLen) + "-*******-" + result.substring(result.length() - 30, result.length());
                            Log.d("AdsLog","返回11 result len：" + result.length() +", subresult:" + subresult);
                        } else {
                            Log.d("AdsLog","返回22 result len：" + result.length() + ", result:" + result);
                        }

                        Message message = new Message();
                        message.what = 0;
                        Bundle data = new Bundle();
                        data.putString("data", result);
                        message.setData(data);
                        handler.sendMessage(message);


                    } else {
                        Log.d("AdsLog","返回33 网络失败  code：" + responseCode);
                        Message message = new Message();
                        message.what = 1;
                        Bundle data = new Bundle();
                        // Any non-200 status is passed through as the error code, for example 404
                        // reaches onError as code 404.
                        data.putInt("code", responseCode);
                        data.putString("errMsg", "mos 网络失败");
                        message.setData(data);
                        handler.sendMessage(message);
                    }

                    httpsURLConnection.disconnect();

                } catch (SocketTimeoutException e) {
                    Message message = new Message();
                    message.what = 1;
                    Bundle data = new Bundle();
                    data.putInt("code", 900);
                    data.putString("errMsg", "mos 网络失败 网络超时异常请，检查网络！ SocketTimeoutException ");
                    message.setData(data);
                    handler.sendMessage(message);
                    e.printStackTrace();
                } catch (UnknownHostException e) {
                    Message message = new Message();
                    message.what = 1;
                    Bundle data = new Bundle();
                    data.putInt("code", 901);
                    data.putString("errMsg", "mos 网络失败 网址解析异常，请检查网络！ UnknownHostException ");
                    message.setData(data);
                    handler.sendMessage(message);
                    e.printStackTrace();
                } catch (Exception e) {

                    Log.d("AdsLog","44 Exception 网络失败");

                    Message message = new Message();
                    message.what = 1;
                    Bundle data = new Bundle();
                    data.putInt("code", 910);
                    data.putString("errMsg", "mos 网络失败 报错 Exception ");
                    message.setData(data);
                    handler.sendMessage(message);

                    e.printStackTrace();
                } finally {
                    // Releases the connection on the exception paths as well, since those skip the
                    // disconnect above.
                    if (httpsURLConnection != null) {
                        httpsURLConnection.disconnect();
                    }
                }
            }
        }).start();
    }


    /**
     * Reads the stream line by line until end of stream. readLine strips line breaks, so a
     * multi-line body comes back joined without separators. Closing the reader also closes the
     * underlying stream.
     */
    private static String readStreamOrThrow(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        try {
            StringBuffer stringBuffer = new StringBuffer();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuffer.append(line);
            }
            return stringBuffer.toString();
        } finally {
            bufferedReader.close();
        }
    }

    /**
     * Same as readStreamOrThrow, but an IOException is printed and "" is returned instead of being
     * thrown.
     */
    public static String readStream(InputStream inputStream) {
        String result = "";
        try {
            result = readStreamOrThrow(inputStream);
        } catch (IOException e) {
            e.printStackTrace();

            System.out.println("========服务器返回的信息：inputStream2String：解析失败");

        }

        return result;
    }
}
