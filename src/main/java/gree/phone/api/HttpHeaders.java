/*
 * Holds request header values in the form they are sent. The constructor encodes appId, appKey,
 * deviceId and the default deviceType with the device key or the common key, but keeps the token
 * as given. isDeviceKey and encKey are stored so HttpHelper and FileTransfer can encode
 * RequestTime the same way.
 */
package gree.phone.api;

public class HttpHeaders {
    public HttpHeaders(){}
    public HttpHeaders(
            String appId,
            String appKey,
            String deviceId,
            String token,
            boolean isDeviceKey,
            String encKey) throws Exception {
        this.isDeviceKey=isDeviceKey;
        this.appId=isDeviceKey?
                EncryptionUtil.EncodeByDeviceKey(encKey,appId):
                EncryptionUtil.EncodeByCommonKey(appId);
        this.appKey=isDeviceKey?
                EncryptionUtil.EncodeByDeviceKey(encKey,appKey):
                EncryptionUtil.EncodeByCommonKey(appKey);
        this.deviceId=isDeviceKey?
                EncryptionUtil.EncodeByDeviceKey(encKey,deviceId):
                EncryptionUtil.EncodeByCommonKey(deviceId);
        this.token=token;
        // deviceType here is the field's initial value, Phone, since initializers run before this
        // body.
        this.deviceType =isDeviceKey?
                EncryptionUtil.EncodeByDeviceKey(encKey, deviceType):
                EncryptionUtil.EncodeByCommonKey(deviceType);
        this.encKey=encKey;
    }
    public String appId="";
    public String appKey="";
    public String deviceId="";
    public String token = "";
    public String deviceType ="Phone";
    public String dateTime="";
    public boolean isDeviceKey=false;
    public String encKey="";
}
