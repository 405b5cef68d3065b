/*
 * Sends one synchronous GET or POST carrying the identity headers from HttpHeaders and returns the
 * status code with the body text. Get and Post differ only in method and body; both run
 * HttpAction. It encodes the current time as RequestTime with the same key choice as the other
 * headers, writes a body only for POST and reads the answer only on 200.
 */
package gree.phone.api;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HttpHelper {
    public static HttpResult Get (
            String url,
            HttpHeaders headers) throws Exception
    {
        return HttpAction(url,headers,"GET","");
    }

    public static HttpResult Post (
            String url,
            HttpHeaders headers,
            String postData) throws Exception
    {
        return HttpAction(url,headers,"POST",postData);
    }
    /**
     * http或https请求
     * @param url 请求地址
     * @param requestMethod GET、POST
     * @param postData POST才带的请求内容
     * @return HttpResult http响应对象
     * @throws Exception
     */
    private static HttpResult HttpAction(String url,
                                            HttpHeaders headers,
                                            String requestMethod,
                                            String postData) throws Exception {
        HttpResult result=new HttpResult();
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = sDateFormat.format(new Date());
        time = headers.isDeviceKey?
                EncryptionUtil.EncodeByDeviceKey(headers.encKey,time):
                EncryptionUtil.EncodeByCommonKey(time);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(requestMethod);
        connection.setRequestProperty("AppId", headers.appId);
        connection.setRequestProperty("AppKey", headers.appKey);
        connection.setRequestProperty("DeviceId", headers.deviceId);
        connection.setRequestProperty("DeviceType", headers.deviceType);
        connection.setRequestProperty("Token", headers.token);
        connection.setRequestProperty("RequestTime", time);
        connection.setConnectTimeout(10000);
        // Both connecting and reading are limited to ten seconds.
        connection.setReadTimeout(10000);
        // The logged id values are the encoded forms held in HttpHeaders, not the plain inputs.
        Log.i("HttpInfo",url+":"+headers.appId+":"+headers.deviceId+":"+headers.deviceType);
        connection.setRequestProperty("Timestamp", String.valueOf(System.currentTimeMillis()));
        // Upper-casing makes post count as POST too; GET sends no body.
        if (requestMethod.toUpperCase().equals("POST")) {
            connection.setDoOutput(true);
            PrintWriter pw = new PrintWriter(connection.getOutputStream(), true);
            // println adds a line separator after the body, and autoflush pushes it out at once.
            pw.println(postData);
        }
        // For GET this call sends the request; for both it waits for the status line.
        result.responseCode=connection.getResponseCode();
        if (result.responseCode == HttpURLConnection.HTTP_OK) {
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line = "";
            while ((line = in.readLine()) != null) {
                // Lines are joined without separators, since readLine drops them.
                result.responseString+=line;
            }
            in.close();
        }else{
            // A non-200 answer keeps only the status message, which CloudApi passes on without
            // decoding.
            result.responseString=connection.getResponseMessage();
        }
        connection.disconnect();
        return result;
    }
}
