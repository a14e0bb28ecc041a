/*
 * Holds the merchant settings for Alipay and WeChat Pay as public static string constants, along
 * with the string Alipay returns as its success status, so payment code reads them from one place
 * without creating an instance.
 */
package com.cyberia.saascustomer.pay;

public class PayConstants {

    /*******************
     *******支付宝信息*******
     *******************/
    //商户PID
    public static final String ALIPAY_PARTNER = "YOUR_ALIPAY_PARTNER_ID";
    //商户私有Key，PKCS8格式
    public static final String ALIPAY_PRIVATE = "YOUR_ALIPAY_PRIVATE_KEY";
    //支付宝公钥
    public static final String ALIPAY_PUBLIC = "YOUR_ALIPAY_PUBLIC_KEY";

    //支付宝接口参数
    public static final String ALIPAY_RESULT_CODE_OK = "9000";    //支付宝接口返回状态 OK

    /*******************微信支付信息********************/
    public static final String WX_API_KEY = "YOUR_WX_API_KEY";
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    public static final String WX_MCH_ID = "YOUR_WX_MCH_ID";


}
