package gree.phone.api;

import java.net.HttpURLConnection;

/**
 * Client for the account endpoints under dnsUrl. isDeviceKey picks the cipher for every request
 * body, decoded response and RequestTime: the device key held in key, or the common key. Headers
 * are built once here and cannot be replaced, so a new token needs a new instance.
 */
public class CloudApi {

    /**
     * dns 地址
     */
    private String dnsUrl;
    /**
     * 密钥
     */
    private String key;

    //默认值，true：密钥秘钥对，false：公共秘钥对
    private boolean isDeviceKey = true;
    /**
     * 请求头对象
     */
    private HttpHeaders headers = null;

    /**
     * 构造方法
     * @param dnsUrl dns服务器地址
     * @param apiHeaders 请求头参数对象
     * @param encKey 密钥
     * @param isDeviceKey 使用密钥加密，传 true，使用公钥加密，传 false
     * @throws Exception
     */
    public CloudApi(String dnsUrl, ApiHeaders apiHeaders, String encKey ,boolean isDeviceKey) throws Exception {
        this.dnsUrl = dnsUrl;
        // HttpHeaders encodes appId, appKey, deviceId and deviceType with the same key choice. The
        // token is stored as given.
        headers  = new HttpHeaders(apiHeaders.appId,apiHeaders.appKey,apiHeaders.deviceId,apiHeaders.token,isDeviceKey,encKey);
        this.isDeviceKey=isDeviceKey;
        this.key=encKey;
    }

    /**
     * 测试是否可访问url地址
     * @return HttpResult http响应对象
     * @throws Exception
     */
    public HttpResult Test() throws Exception
    {
        // The response is returned as received, without DecodeResultString, even on 200.
        return HttpHelper.Get(String.format("%s/test",dnsUrl), headers);
    }

    /*
    数据加解密
    * */
    public  String UnEncryptData(
            String code)throws Exception
    {
        // Uses the same key choice as request traffic, so it reads what this instance encodes.
        code=isDeviceKey?
                EncryptionUtil.DecodeByDeviceKey(key,code):
                EncryptionUtil.DecodeByCommonKey(code);
        return code;
    }
    public  String EncryptData(String data) throws Exception
    {
        data=isDeviceKey?
                EncryptionUtil.EncodeByDeviceKey(key,data):
                EncryptionUtil.EncodeByCommonKey(data);
        return data;
    }

    /**
     * 请求短信接口
     * @param phoneNumber 手机号码
     * @return HttpResult http响应对象
     * @throws Exception
     */
    public HttpResult ResquestSmsCode(String phoneNumber) throws Exception
    {
        // phoneNumber goes into the path as given, with no URL encoding. The same holds for userId
        // and gid in the methods below.
        return GetAction(String.format("%s/RequestSmsCode/%s",dnsUrl,phoneNumber));
    }

    /**
     * 查询手机号码是否已经注册
     * @param phoneNumber 手机号码
     * @return HttpResult http响应对象
     * @throws Exception
     */
    public HttpResult PhoneIsRegistered(String phoneNumber) throws Exception
    {
        return GetAction(String.format("%s/RequestSmsCode/IsExist/%s",dnsUrl,phoneNumber));
    }

    /**
     * 短信验证
     * @param postData JSON：UserId、MobilePhone、ValidationCode
     * @return HttpResult http响应对象
     * @throws Exception
     */
    public HttpResult VerifySmsCode(String postData) throws Exception
    {
        return PostAction(String.format("%s/VerifyMobilePhone",dnsUrl),postData);
    }

    /**
     * 用户注册
     * @param postData JSON：Platform、MobilePhone、CountryNumber、UserName、Email、Password、ValidationCode
     * @return HttpResult http响应对象
     * @throws Exception
     */
    public HttpResult UserRegister(String postData) throws Exception
    {
        return PostAction(String.format("%s/Users",dnsUrl),postData);
    }

    /**
     * 用户登录
     * @param postData JSON：EMail、MobilePhone、Password、Platform
     * @return HttpResult http响应对象
     * @throws Exception
     */
    public HttpResult UserLogin(String postData) throws Exception
    {
        return PostAction(String.format("%s/Login",dnsUrl),postData);
    }

    /**
     * 用户注销
     * @param postData JSON：UserId
     * @return HttpResult http响应对象
     * @throws Exception
     */
    public HttpResult UserLogout(String postData) throws Exception
    {
        return PostAction(String.format("%s/Logout",dnsUrl),postData);
    }

    /**
     * 通过旧密码修改用户密码
     * @param userId 用户Id
     * @param postData JSON：Password、NewPassword
     * @return HttpResult http响应对象
     * @throws Exception
     */
    public HttpResult UserResetPasswordByOldPwd(String userId,String postData) throws Exception
    {
        return PostAction(String.format("%s/Users/%s/UpdatePassword",dnsUrl,userId),postData);
    }

    /**
     * 根据手机号码重置密码
     * @param postData JSON：UserId、MobilePhone、NewPassword、ValidationCode
     * @return HttpResult http响应对象
     * @throws Exception
     */
    public HttpResult UserResetPasswordByPhoneNumber(String postData) throws Exception
    {
        return PostAction(String.format("%s/ResetPassword",dnsUrl),postData);
    }

    /**
     * 根据邮箱重置密码
     * @param postData JSON：Email
     * @return HttpResult http响应对象
     * @throws Exception
     */
    public HttpResult UserResetPasswordByEmail(String postData) throws Exception
    {
        return PostAction(String.format("%s/RequestPasswordReset",dnsUrl),postData);
    }

    /**
     * 获取用户信息
     * @param userId 用户Id
     * @return HttpResult http响应对象
     * @throws Exception
     */
    public HttpResult GetUserInfo(String userId) throws Exception
    {
        return GetAction(String.format("%s/Users/%s",dnsUrl,userId));
    }

    /**
     * 更新用户信息
     * @param userId 用户Id
     * @param postData JSON：UserName、Gender、Birthday
     * @return HttpResult http响应对象
     * @throws Exception
     */
    public HttpResult UpdateUserInfo(String userId,String postData) throws Exception
    {
        return PostAction(String.format("%s/Users/%s",dnsUrl,userId),postData);
    }

    /**
     * 派工验证
     * @param postData JSON：Authorization、AppId、UserId
     * @return HttpResult http响应对象
     * @throws Exception
     */
    public HttpResult PaiGongVerifyPhone(String postData) throws Exception
    {
        // Unlike PostAction, the body is sent unencoded and the response is returned without
        // decoding.
        return HttpHelper.Post(String.format("%s/PaiGong/VerifyPhone",dnsUrl),headers,postData);
    }

    /**
     * 获取用户基础资料
     * @return HttpResult http响应对象
     * @throws Exception
     */
    public HttpResult GetBasicInfo() throws Exception
    {
        return GetAction(String.format("%s/UserBasicInfo",dnsUrl));
    }

    /**
     * 修改用户基础资料
     * @param postData JSON：UserName、BuerType、Gender、IDType、IDNumber、Birthday、BuerIntroDuction、MobilePhone
     * @return HttpResult http响应对象
     * @throws Exception
     */
    public HttpResult UpdateBaseInfo(String postData) throws Exception
    {
        return PostAction(String.format("%s/UserBasicInfo/updateInfo",dnsUrl),postData);
    }

    /**
     * 地址上传
     * @param postData JSON：UserID、Address（Code、Province、City、Detail）
     * @return HttpResult http响应对象
     * @throws Exception
     */
    public HttpResult UploadAddress(String postData) throws Exception
    {
        return PostAction(String.format("%s/UserBasicInfo/uploadaddress",dnsUrl),postData);
    }

    /**
     * 更新定位信息地址
     * @param postData JSON：UserID、latitude、longitude
     * @return HttpResult http响应对象
     * @throws Exception
     */
    public HttpResult UpdateLocation(String postData) throws Exception
    {
        return PostAction(String.format("%s/UserBasicInfo/updatelocation",dnsUrl),postData);
    }

    /**
     * 删除地址
     * @param gid 地址标识
     * @return HttpResult http响应对象
     * @throws Exception
     */
    public HttpResult DeletAddress(String gid) throws Exception
    {
        // Deletion goes through GET, so its response is decoded like any other GET.
        return GetAction(String.format("%s/UserBasicInfo/deleteaddress/%s",dnsUrl,gid));
    }

    /**
     * 上传用户头像
     * @param photoPath 文件路径
     * @param fileType 文件类型
     * @return HttpResult http响应对象
     * @throws Exception
     */
    public HttpResult UploadBasicPhoto(String photoPath,String fileType) throws Exception
    {
        // fileType travels in the FileType request header, not in the body.
        return PostFile(String.format("%s/UserBasicInfo/updatePhoto",dnsUrl),photoPath,fileType);
    }

    /**
     * 刷新Token
     * @param userId 用户Id
     * @param postData JSON：Authorization、RefreshToken、UserId、AppId
     * @return HttpResult http响应对象
     * @throws Exception
     */
    public HttpResult RefreshToken(String userId,String postData) throws Exception
    {
        return PostAction(String.format("%s/Users/%s/RefreshToken",dnsUrl,userId),postData);
    }

    public HttpResult ResetPhoneNum(String userId,String postData) throws Exception
    {
        return PostAction(String.format("%s/Users/%s/resetPhone",dnsUrl,userId),postData);
    }

    public HttpResult BindMail(String postData)throws Exception
    {
        // The path carries a literal 0 in the user id position and a lowercase "users" segment.
        return PostAction(String.format("%s/users/0/bindmail",dnsUrl),postData);
    }

    public HttpResult CheckPwd(String postData)throws Exception
    {
        // Same literal 0 user id position as BindMail.
        return PostAction(String.format("%s/users/0/checkpwd",dnsUrl),postData);
    }

    //修改设备显示名称
    public HttpResult ResetDeviceDisplayName(String userId, String postData) throws Exception
    {
        return PostAction(String.format("%s/users/%s/editdevname",dnsUrl,userId),postData);
    }

    //远程注销用户登录设备
    public HttpResult DeviceLogout(String userId, String postData) throws Exception
    {
        return PostAction(String.format("%s/users/%s/devicelogout",dnsUrl,userId),postData);
    }

    /**
     * 获取用户授权数据列表
     * @return HttpResult http响应对象
     * @throws Exception
     */
    public HttpResult GetUserCID() throws Exception
    {
        return GetAction(String.format("%s/cid",dnsUrl));
    }

    /**
     * 用户授权
     * @param postData JSON：MobilePhone、TempId、Auth（以逗号分隔的cid值）
     * @return HttpResult http响应对象
     * @throws Exception
     */
    public HttpResult SumbitUserCID(String postData) throws Exception
    {
        return  PostAction(String.format("%s/cid/submitcid",dnsUrl),postData);
    }

    /**
     * 发起Get同步请求
     * @param url 目标url地址
     * @return 返回HttpResult http响应对象
     * @throws Exception
     */
    private HttpResult GetAction(String url)throws Exception
    {
        // A GET has no body to encode. Only the response is decoded.
        HttpResult result=HttpHelper.Get(
                url,
                headers);
        return DecodeResultString(result);
    }

    /**
     * 发起Post同步请求
     * @param url 目标url地址
     * @param postData 请求实体数据
     * @return 返回HttpResult http响应对象
     * @throws Exception
     */
    private HttpResult PostAction(String url,String postData)throws Exception
    {

        // The whole JSON string is encoded before sending, so the body on the wire is not readable
        // JSON.
        postData=isDeviceKey?
                EncryptionUtil.EncodeByDeviceKey(key,postData):
                EncryptionUtil.EncodeByCommonKey(postData);

        HttpResult result=HttpHelper.Post(
                url,
                headers,
                postData);
        return DecodeResultString(result);
    }

    /**
     * 解码HttpResult响应对象
     * @param result HttpResult响应对象
     * @return 解码后的HttpResult响应对象
     * @throws Exception
     */
    private HttpResult DecodeResultString(HttpResult result) throws Exception {
        try{
            // Only a 200 body is decoded. Any other code keeps the plain HTTP reason phrase, or
            // FileTransfer's 204 message, unchanged.
            result.responseString=result.responseCode==HttpURLConnection.HTTP_OK?
                    isDeviceKey?
                            EncryptionUtil.DecodeByDeviceKey(key,result.responseString):
                            EncryptionUtil.DecodeByCommonKey(result.responseString):
                    result.responseString;
            return result;
        }catch (Exception e)
        {
            // A decode failure is rethrown as a plain Exception with only the message. The
            // original exception type and stack trace are not kept.
            throw  new Exception(String.format("decode data fail(%s)",e.getMessage()));
        }
    }

    /**
     * 发起Post file网络请求
     * @param url 目标url地址
     * @param filePath 上传的文件的地址
     * @return 返回HttpResult http响应对象
     * @throws Exception
     */
    private HttpResult PostFile(String url,String filePath,String fileType)throws Exception
    {
        // A missing file yields 204 without any request. Since 204 is not 200, its message passes
        // through undecoded.
        HttpResult result=FileTransfer.PostFile(
                url,
                headers,
                filePath,fileType);
        return DecodeResultString(result);
    }
}
