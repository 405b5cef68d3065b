package gree.phone.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CloudApiTest {

    private static final String DEVICE_KEY = "DeviceKey0123456";

    private static CloudApi api(String dnsUrl, boolean isDeviceKey) throws Exception {
        return new CloudApi(dnsUrl, new ApiHeaders("app", "appKey", "device", "token"), DEVICE_KEY, isDeviceKey);
    }

    @Test
    public void encryptDataRoundTripsWithDeviceKeyAndCommonKey() throws Exception {
        CloudApi device = api("http://127.0.0.1:1", true);
        CloudApi common = api("http://127.0.0.1:1", false);
        String data = "{\"UserName\":\"张三\"}";
        String byDevice = device.EncryptData(data);
        String byCommon = common.EncryptData(data);
        assertNotEquals(byDevice, byCommon);
        assertEquals(data, device.UnEncryptData(byDevice));
        assertEquals(data, common.UnEncryptData(byCommon));
    }
}
