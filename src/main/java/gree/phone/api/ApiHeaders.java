/*
 * Holds the plain identity values a caller supplies; CloudApi copies appId, appKey, deviceId and
 * token into HttpHeaders, which encodes them before sending.
 */
package gree.phone.api;

public class ApiHeaders {

    public ApiHeaders(
            String appId,
            String appKey,
            String deviceId,
            String token) throws Exception {
        this.appId=appId;
        this.appKey=appKey;
        this.deviceId=deviceId;
        this.token=token;
        this.deviceType ="Phone";
    }
    public String appId="";
    public String appKey="";
    public String deviceId="";
    public String token = "";
    public String deviceType ="Phone";
}
