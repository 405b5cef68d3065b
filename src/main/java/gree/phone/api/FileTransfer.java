/*
 * Uploads a local file as one multipart/form-data part, or downloads a response body into a local
 * file, over HttpURLConnection. Both public methods call one private routine. It encodes the
 * current time with the key choice held in HttpHeaders, sets the identity headers HttpHelper also
 * sends, then branches on a purpose string. The result holds the status code plus either the
 * joined response lines or the server's status message.
 */
package gree.phone.api;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileTransfer {

    /**
     * Ten seconds, used only as the connect timeout; no read timeout is set here.
     */
    private static final int timeOut = 10 * 1000; //超时时间

    /**
     * 上传文件
     * @param url 目标地址
     * @param headers 请求头信息
     * @param filePath 文件路径
     * @param fileType 文件类型
     * @return HttpResult http响应对象
     * @throws Exception
     */
    public static HttpResult PostFile(String url,HttpHeaders headers,String filePath,String ...fileType) throws Exception
    {
        // Only the first fileType element, when present, is sent as the FileType header.
        return HttpAction(url,headers,"POST",filePath, "Upload", fileType);
    }

    /**
     * 下载文件
     * @param url 目标地址
     * @param headers 请求头信息
     * @param filePath 文件路径
     * @return  HttpResult http响应对象
     * @throws Exception
     */
    public static HttpResult downloadFile(String url, HttpHeaders headers, String filePath) throws Exception{
        // Passes no fileType, so the array is empty and no FileType header is set.
        return HttpAction(url,headers,"GET",filePath, "Download");
    }

    /**
     * 发起Http网络请求
     * @param url 目标地址
     * @param headers 请求头信息
     * @param requestMethod 请求方式
     * @param filePath 文件路径
     * @param purpose 文件用途
     * @param fileType 文件类型
     * @return HttpResult http响应对象
     * @throws Exception
     */
    private static HttpResult HttpAction(String url,HttpHeaders headers,String requestMethod,String filePath, String purpose, String ...fileType)throws Exception
    {
        HttpResult result = new HttpResult();
        byte[] buffer = new byte[1024];
        // The same marker must appear in Content-type and in both framing lines of the body.
        final String boundary="***GREEU9EC4U8D1E***";
        URL uri = new URL(url);
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = sDateFormat.format(new Date());
        // RequestTime is the local time as yyyy-MM-dd HH:mm:ss, encoded with the device key or the
        // common key, the same choice used for the other header values.
        time = headers.isDeviceKey?
                EncryptionUtil.EncodeByDeviceKey(headers.encKey,time):
                EncryptionUtil.EncodeByCommonKey(time);
        // openConnection does not connect, so headers can still be set until the output stream or
        // response code is first requested.
        HttpURLConnection connection = (HttpURLConnection) uri.openConnection();
        connection.setConnectTimeout(timeOut);
        connection.setRequestMethod(requestMethod);

        //设置请求头信息
        connection.setRequestProperty("AppId", headers.appId);
        connection.setRequestProperty("AppKey", headers.appKey);
        connection.setRequestProperty("DeviceId", headers.deviceId);
        connection.setRequestProperty("DeviceType", headers.deviceType);
        connection.setRequestProperty("Token", headers.token);
        connection.setRequestProperty("RequestTime", time);
        connection.setRequestProperty("Timestamp", String.valueOf(System.currentTimeMillis()));
        if(fileType != null && fileType.length > 0) {
            connection.setRequestProperty("FileType", fileType[0]);
        }

        // A purpose other than Upload or Download sends nothing and returns code 0.
        if("Upload".equals(purpose)){
            File file = new File(filePath);
            if (file.exists()) {
                // Set before getOutputStream, because once that call connects the request headers
                // can no longer change.
                connection.setRequestProperty("Content-type", "multipart/form-data;boundary=" + boundary);
                connection.setDoOutput(true);
                DataOutputStream ds = new DataOutputStream(connection.getOutputStream());
                FileInputStream fis = new FileInputStream(file);
                // One file part, framed by the boundary named in Content-type.
                ds.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                        + file.getName() + "\"\r\n\r\n").getBytes("UTF-8"));
                int length = -1;
                // length keeps stale bytes of a partly filled buffer from being written.
                while ((length = fis.read(buffer)) != -1) {
                    ds.write(buffer, 0, length);
                }
                // The trailing two dashes mark the closing boundary and end the multipart body.
                ds.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
                fis.close();
                ds.flush();
                // Completes the request and blocks until the status line arrives.
                result.responseCode = connection.getResponseCode();
                if (result.responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    String line = "";
                    while ((line = in.readLine()) != null) {
                        // readLine strips line breaks, so a multi-line body is joined with no
                        // separator.
                        result.responseString+=line;
                    }
                    in.close();
                }else{
                    result.responseString=connection.getResponseMessage();
                }
                ds.close();
            }else{
                // 204 stands for the missing file, and no request is sent; CloudApi decodes only
                // 200 answers, so this message reaches the caller unchanged.
                result.responseCode = HttpURLConnection.HTTP_NO_CONTENT;
                result.responseString = "FilePath Error,Exception from Jar Library";
            }
        }else if("Download".equals(purpose)){
            File file = new File(filePath);
            // Parent folders and an empty file are created before the request, so the path exists
            // even when the server answers with an error.
            file.getParentFile().mkdirs();
            if (!file.exists()){
                file.createNewFile();
            }

            result.responseCode = connection.getResponseCode();
            if (result.responseCode == HttpURLConnection.HTTP_OK) {
                // Opened only on 200, so an error answer leaves an existing file as it was.
                FileOutputStream fileStream = new FileOutputStream(file);
                InputStream input = connection.getInputStream();
                int length = -1;
                while((length = input.read(buffer)) != -1){
                    fileStream.write(buffer, 0, length);
                }
                fileStream.flush();
                fileStream.close();
                input.close();
            }else{
                result.responseString=connection.getResponseMessage();
            }
        }
        connection.disconnect();
        return result;
    }
}
