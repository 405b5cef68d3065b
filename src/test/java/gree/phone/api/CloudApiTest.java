/*
 * Starts one AccountServer on a free port over a temp folder with the common key, and shares one
 * CloudApi on that key across all tests. Each job is checked to reach its path, carry its body and
 * have its reply decoded. Most tests go through assertAnswer, which rebuilds the JSON the server
 * echoes. The later tests cover plain-text replies, file transfer, error codes, a key mismatch and
 * a missing upload file.
 */
package gree.phone.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import gree.phone.stub.AccountServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each job against the stand-in on the common key, then the error paths the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class CloudApiTest {

    /**
     * Exactly 16 ASCII characters, so it is a valid AES-128 key; the shared api passes it with
     * isDeviceKey false, and only clients built with true are meant to use it.
     */
    private static final String DEVICE_KEY = "DeviceKey0123456";
    /**
     * One body reused by every POST; its quotes are what assertAnswer escapes when predicting the
     * echoed JSON.
     */
    private static final String BODY = "{\"UserId\":\"7\",\"MobilePhone\":\"13800000000\"}";

    private static Path folder;
    private static AccountServer server;
    private static CloudApi api;

    @BeforeClass
    public static void startServer() throws Exception {
        folder = Files.createTempDirectory("files");
        // Port 0 lets the system pick a free port, read back through url(); the null key puts the
        // server on the common key, matching the shared api's isDeviceKey false.
        server = new AccountServer(0, folder, null);
        api = api(server.url(), false);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static CloudApi api(String dnsUrl, boolean isDeviceKey) throws Exception {
        return new CloudApi(dnsUrl, new ApiHeaders("app", "appKey", "device", "token"), DEVICE_KEY, isDeviceKey);
    }

    /** A 200 whose decoded JSON names the path and, for a POST (body not null), the body sent. */
    private static void assertAnswer(String path, String body, HttpResult result) {
        assertEquals(200, result.responseCode);
        // For path /Login and body {"a":1} the expected text is
        // {"path":"/Login","body":"{\"a\":1}"}, because the server quotes the decoded body as a
        // JSON string. The server sends it encoded, so a match also shows CloudApi decoded the
        // reply.
        String expected = "{\"path\":\"" + path + "\"";
        if (body != null) {
            expected += ",\"body\":\"" + body.replace("\"", "\\\"") + "\"";
        }
        assertEquals(expected + "}", result.responseString);
    }

    @Test
    public void testReturnsThePlainAnswer() throws Exception {
        HttpResult result = api.Test();
        assertEquals(200, result.responseCode);
        // The server answers /test with this text unencoded, and it comes back unchanged.
        assertEquals("Test OK", result.responseString);
    }

    @Test
    public void encryptDataRoundTripsWithDeviceKeyAndCommonKey() throws Exception {
        CloudApi device = api(server.url(), true);
        // The non-ASCII characters check that the UTF-8 conversion holds in both directions.
        String data = "{\"UserName\":\"张三\"}";
        String byDevice = device.EncryptData(data);
        String byCommon = api.EncryptData(data);
        // Different ciphertexts show that the two clients really encode with different keys.
        assertNotEquals(byDevice, byCommon);
        assertEquals(data, device.UnEncryptData(byDevice));
        assertEquals(data, api.UnEncryptData(byCommon));
    }

    @Test
    public void smsCodes() throws Exception {
        // The phone number becomes a path segment; neither lookup is a POST, so only the path is
        // echoed.
        assertAnswer("/RequestSmsCode/13800000000", null, api.ResquestSmsCode("13800000000"));
        assertAnswer("/RequestSmsCode/IsExist/13800000000", null, api.PhoneIsRegistered("13800000000"));
        assertAnswer("/VerifyMobilePhone", BODY, api.VerifySmsCode(BODY));
    }

    @Test
    public void signUpAndSignIn() throws Exception {
        assertAnswer("/Users", BODY, api.UserRegister(BODY));
        assertAnswer("/Login", BODY, api.UserLogin(BODY));
        assertAnswer("/Logout", BODY, api.UserLogout(BODY));
        assertAnswer("/Users/7/RefreshToken", BODY, api.RefreshToken("7", BODY));
    }

    @Test
    public void passwords() throws Exception {
        assertAnswer("/Users/7/UpdatePassword", BODY, api.UserResetPasswordByOldPwd("7", BODY));
        assertAnswer("/ResetPassword", BODY, api.UserResetPasswordByPhoneNumber(BODY));
        assertAnswer("/RequestPasswordReset", BODY, api.UserResetPasswordByEmail(BODY));
        // CheckPwd and BindMail put a literal 0 and lowercase users in the path, unlike the
        // Users/7 calls.
        assertAnswer("/users/0/checkpwd", BODY, api.CheckPwd(BODY));
    }

    @Test
    public void userProfile() throws Exception {
        assertAnswer("/Users/7", null, api.GetUserInfo("7"));
        assertAnswer("/Users/7", BODY, api.UpdateUserInfo("7", BODY));
        assertAnswer("/Users/7/resetPhone", BODY, api.ResetPhoneNum("7", BODY));
        assertAnswer("/users/0/bindmail", BODY, api.BindMail(BODY));
    }

    @Test
    public void basicInfoAndAddresses() throws Exception {
        assertAnswer("/UserBasicInfo", null, api.GetBasicInfo());
        assertAnswer("/UserBasicInfo/updateInfo", BODY, api.UpdateBaseInfo(BODY));
        assertAnswer("/UserBasicInfo/uploadaddress", BODY, api.UploadAddress(BODY));
        assertAnswer("/UserBasicInfo/updatelocation", BODY, api.UpdateLocation(BODY));
        // The address id ends the path, and the call is not a POST, so no body is echoed.
        assertAnswer("/UserBasicInfo/deleteaddress/g1", null, api.DeletAddress("g1"));
    }

    @Test
    public void photoUploadSendsTheFileAndItsType() throws Exception {
        File photo = folder.resolve("photo.png").toFile();
        Files.write(photo.toPath(), new byte[] {1, 2, 3, 4, 5});
        HttpResult result = api.UploadBasicPhoto(photo.getPath(), "png");
        assertEquals(200, result.responseCode);
        // 5 is the length of the file part's content inside the multipart body, and the file type
        // reaches the server as a FileType header.
        assertEquals("{\"path\":\"/UserBasicInfo/updatePhoto\",\"bytes\":5,\"FileType\":\"png\"}", result.responseString);
    }

    @Test
    public void fileDownloadWritesTheBytesOrGives404() throws Exception {
        byte[] bytes = {9, 8, 7, 0, 6};
        Files.write(folder.resolve("a.bin"), bytes);
        // The out folder does not exist yet, so the 200 case also shows that downloadFile creates
        // the parent folders.
        Path target = folder.resolve("out/a.bin");
        HttpResult result = FileTransfer.downloadFile(server.url() + "/files/a.bin", new HttpHeaders(), target.toString());
        assertEquals(200, result.responseCode);
        assertArrayEquals(bytes, Files.readAllBytes(target));

        // The same target is reused; the server's 404 body is the plain text Not Found, sent
        // unencoded.
        result = FileTransfer.downloadFile(server.url() + "/files/none.bin", new HttpHeaders(), target.toString());
        assertEquals(404, result.responseCode);
        assertEquals("Not Found", result.responseString);
    }

    @Test
    public void dispatchPhoneCheckSendsAndReturnsPlainText() throws Exception {
        // The server echoes this body raw, so matching BODY shows the call sends it unencoded and
        // returns the reply as plain text.
        HttpResult result = api.PaiGongVerifyPhone(BODY);
        assertEquals(200, result.responseCode);
        assertEquals("VerifyPhone received: " + BODY, result.responseString);
    }

    @Test
    public void devices() throws Exception {
        assertAnswer("/users/7/editdevname", BODY, api.ResetDeviceDisplayName("7", BODY));
        assertAnswer("/users/7/devicelogout", BODY, api.DeviceLogout("7", BODY));
    }

    @Test
    public void authorisations() throws Exception {
        assertAnswer("/cid", null, api.GetUserCID());
        assertAnswer("/cid/submitcid", BODY, api.SumbitUserCID(BODY));
    }

    @Test
    public void errorAnswersComeBackWithTheirReasonPhraseUndecoded() throws Exception {
        // An empty id gives /Users/, which needs at least one character after the slash to match
        // the server's patterns, hence 404.
        HttpResult notFound = api.GetUserInfo("");
        assertEquals(404, notFound.responseCode);
        assertEquals("Not Found", notFound.responseString);

        // This client encodes the body with DEVICE_KEY, which the common-key server fails to
        // decode, so it answers 400.
        HttpResult badRequest = api(server.url(), true).UserLogin(BODY);
        assertEquals(400, badRequest.responseCode);
        assertEquals("Bad Request", badRequest.responseString);
    }

    @Test
    public void answerThatDoesNotDecodeWithThisKeyThrows() throws Exception {
        try {
            // The server encodes the 200 reply with the common key, so decoding it with the device
            // key throws; the test expects the message to begin with decode data fail(.
            api(server.url(), true).GetUserInfo("7");
            fail("a 200 answer on the common key decoded with the device key");
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("decode data fail("));
        }
    }

    @Test
    public void missingUploadFileGives204WithoutARequest() throws Exception {
        // Nothing listens on port 1: a request would throw.
        HttpResult result = api("http://127.0.0.1:1", false).UploadBasicPhoto(folder.resolve("none.png").toString(), "png");
        // CloudApi itself returns this 204 and text when the file is missing, before any
        // connection is tried.
        assertEquals(204, result.responseCode);
        assertEquals("FilePath Error,Exception from Jar Library", result.responseString);
    }
}
