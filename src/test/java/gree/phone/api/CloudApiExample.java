/*
 * Makes a short run of CloudApi calls against a live server and prints each answer's code and
 * text. It asserts nothing, so it only shows how the calls are made.
 */
package gree.phone.api;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's example: a few calls as an app makes them, against the server at -DdnsUrl, on the
 * device key given by -Dkey or else the common key. Run it with -Dtest=CloudApiExample.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudApiExample {

    @Test
    public void run() throws Exception {
        String key = System.getProperty("key");
        // The last argument is true only when -Dkey is given, so without it a null key goes in
        // with the flag false.
        CloudApi api = new CloudApi(System.getProperty("dnsUrl", "http://127.0.0.1:8080"),
                new ApiHeaders("exampleApp", "exampleAppKey", "device-1", ""), key, key != null);
        // Three arbitrary bytes give UploadBasicPhoto a real file to read; the temp file is not
        // deleted afterwards.
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        print("Test", api.Test());
        print("UserRegister", api.UserRegister("{\"MobilePhone\":\"13800000000\",\"Password\":\"secret\"}"));
        print("UserLogin", api.UserLogin("{\"MobilePhone\":\"13800000000\",\"Password\":\"secret\"}"));
        print("GetUserInfo", api.GetUserInfo("42"));
        print("UploadBasicPhoto", api.UploadBasicPhoto(photo.getPath(), "jpg"));
    }

    private static void print(String call, HttpResult result) {
        System.out.println(call + ": " + result.responseCode + " " + result.responseString);
    }
}
