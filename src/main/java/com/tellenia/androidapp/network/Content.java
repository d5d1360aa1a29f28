/*
 * Static endpoint URL strings, most of them built by joining a base address with a path when the
 * class is first loaded.
 */
package com.tellenia.androidapp.network;

public class Content {
    /**
     * The fields are not final, but the derived URLs below are joined once at class load, so
     * assigning a new base later does not change them.
     */
    public static String BASE_URL="http://gzlss.hrssgz.gov.cn/gzlss_web";
    public static String WEB_URL="http://gzlss.hrssgz.gov.cn:8086/gzlss_mobile";

    /**
     * No other field in this class is built from this base.
     */
    public static String BASE_URL1="http://192.168.200.139:8090/test1";
    public static String GET_H5_URL=WEB_URL+"/weixin/external/getVerificationToken.xhtml";//获取链接
    public static String GET_getTyrzToken_URL=WEB_URL+"/mobile/getTyrzToken.xhtml";//获取tyrztoken
    public static String GET_redirect_uri_URL=WEB_URL+"/mobile/business/tomain/styzr.xhtml";
    /**
     * The string ends with the query key, so callers append the value directly.
     */
    public static String VERIFICATION_CODE=BASE_URL+"/validateCode/front.xhtml?uuid=";//验证码
    public static String USER_LOGIN=BASE_URL+"/weixin/external/login.xhtml";//用户登录
    public static String RESET_PASSWORD=BASE_URL+"/weixin/external/resetPassword.xhtml";//重置密码
    public static String FORGET_PASSWORD=BASE_URL+"/weixin/external/getPassword.xhtml";//忘记密码
    public static String MODIFY_CONTACTS=BASE_URL+"/weixin/external/updateUserInfo.xhtml";//修改联系方式
    public static String FIND_MENU=BASE_URL+"/weixin/external/getFunctionInfo.xhtml";
    /**
     * The query asks the service for its WSDL description, so this is a SOAP web-service address
     * rather than a page.
     */
    public static String GET_TOKEN=BASE_URL+"/ws/WBXT/ExternalLogin?wsdl";
    public static String UPLOAD_IMAGE=BASE_URL+"/weixin/external/uploadIcon.xhtml";
    public static String HEAD_IMAGE_URL=BASE_URL+"/weixin/external/downloadIcon.xhtml";
    public static String VERSION_UPDATE=BASE_URL+"/weixin/external/getVersion.xhtml";

}
