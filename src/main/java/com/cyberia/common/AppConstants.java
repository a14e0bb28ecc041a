/*
 * Holds compile-time constants shared by other classes: int outcome codes, key names for JSON
 * response fields, string status codes, names for stored values, payment-type and yes/no codes,
 * and numeric limits. They are static final primitives and strings, so they are inlined into the
 * classes that read them. A changed value therefore only takes effect in classes recompiled
 * against it. Many codes are kept as strings, and several share the same text, such as 1 for
 * IS_OK, PAY_STYLE_ALIPAY, IS_P_YES and PAY_STATUS_1. Comparing a value against the wrong constant
 * can still match, so pick the constant by meaning, not by text.
 */
package com.cyberia.common;

/**
 * App 常量
 */
public class AppConstants {
    /**
     * json 请求成功
     */
    public static final int JSON_SUCCESS = 0;
    /**
     * json token无效
     */
    public static final int JSON_FAIL_TOKEN = 1;
    /**
     * json 其他异常
     */
    public static final int JSON_FAIL_OTHER = 2;
    /**
     * json 返回 status
     */
    public static final String JSON_STATUS = "status";
    /**
     * json 返回 status 为0
     */
    public static final String JSON_STATUS_CODE_0 = "0";
    /**
     * json 返回 status 为30020
     */
    public static final String JSON_STATUS_CODE_30020 = "30020";
    /**
     * json 返回 status 为30025
     */
    public static final String JSON_STATUS_CODE_30025 = "30025";
    /**
     * json 返回 msg
     */
    public static final String JSON_STATUS_MSG = "msg";
    /**
     * json 返回 data
     */
    public static final String JSON_DATA = "data";
    /**
     * json 返回 workStatus 与 workMsg
     */
    public static final String JSON_WORK_STATUS = "workStatus";
    /**
     * Key for the message that goes with the value under JSON_WORK_STATUS. The doc comment above
     * that field is the only one for both keys, so keep the two in step.
     */
    public static final String JSON_WORK_STATUS_MSG = "workMsg";
    /**
     * 存储文件名称
     */
    public static final String SHARE_FILE_NAME = "zhihuiwuliu";
    /**
     * 存储发货信息文件
     */
    public static final String SHARE_SENDER_FILE_NAME = "senderInfo";
    /**
     * 存储的token key值
     */
    public static final String ACCESS_TOKEN = "accessToken";
    /**
     * 用户 id
     */
    public static final String USER_ID = "userId";
    /**
     * 昵称
     */
    public static final String NICK = "nick";
    /**
     * 电话
     */
    public static final String PHONE = "phone";
    /**
     * 头像
     */
    public static final String AVATAR = "avatar";
    /**
     * VIP_LEVEL
     */
    public static final String VIP_LEVEL = "vipLevel";
    /**
     * 数据库名
     */
    public static final String DB_NAME = "fanaer56.db";
    /**
     * The key text equals the constant's own upper-case name, unlike the lower-camel keys around
     * it. Renaming the field does not change the string it holds, and it has no doc comment.
     */
    public static final String CITY_STYLE = "CITY_STYLE";
    /**
     * 用户key
     */
    public static final String USER_SECRET_KEY = "secretKey";
    /**
     * 是否是第一次运行软件
     */
    public static final String IS_FIRST_RUN = "isFirstRun";
    /**
     * 是否可以超重发货
     */
    public static final String IS_CAN_FREIGHT_COLLECT_OVERCHARGE = "isCanFreightCollectOvercharge";
    /**
     * 当前版本
     */
    public static final String VERSION_CODE = "versionCode";
    /**
     * DES 密钥
     */
    public static final String DES_SECRET_KEY = "DES_SECRET_KEY_PLACEHOLDER";
    /**
     * 支付类型：支付宝
     */
    public static final String PAY_STYLE_ALIPAY = "1";
    /**
     * 支付类型：微信
     */
    public static final String PAY_STYLE_WX = "2";
    /**
     * 支付类型：银联
     */
    public static final String PAY_STYLE_UNIONPAY = "3";
    /**
     * 保险最大金额
     */
    public static final int INSURED_MAX_VALUE = 30000;
    /**
     * 保险最小金额
     */
    public static final int INSURED_MIN_VALUE = 1500;
    /**
     * 是
     */
    public static final String IS_OK = "1";
    /**
     * 否
     */
    public static final String IS_NO = "0";
    /**
     * 服务商代码
     */
    public static final String ADDRESS_CODE = "addressCode";
    /**
     * 发货人记录标示 ID
     */
    public static final String DELIVER_ID = "id";
    /**
     * 发货人省代码
     */
    public static final String DELIVER_PROVINCE_CODE = "deliverProvinceCode";
    /**
     * 发货人省名字
     */
    public static final String DELIVER_PROVINCE_TEXT = "deliverProvinceText";
    /**
     * 发货人市代码
     */
    public static final String DELIVER_CITY_CODE = "deliverCityCode";
    /**
     * 发货人市名字
     */
    public static final String DELIVER_CITY_TEXT = "deliverCityText";
    /**
     * 发货人区县代码
     */
    public static final String DELIVER_COUNTY_CODE = "deliverCountyCode";
    /**
     * 发货人区县名字
     */
    public static final String DELIVER_COUNTY_TEXT = "deliverCountyText";
    /**
     * 发货人详细地址
     */
    public static final String DELIVER_DETAIL_ADDRESS_TEXT = "deliverDetailAddressText";
    /**
     * 发货人完整地址
     */
    public static final String DELIVER_ALL_ADDRESS_TEXT = "deliverALLAddressText";
    /**
     * 发货人名字
     */
    public static final String DELIVER_NAME = "deliverName";
    /**
     * 发货人电话
     */
    public static final String DELIVER_PHONE = "deliverPhone";
    /**
     * IS_P
     */
    public static final String IS_P = "IS_P";
    /**
     * 支付状态：支付定金
     */
    public static final String IS_P_YES = "1";
    /**
     * 支付状态：不支付定金
     */
    public static final String IS_P_NO = "0";
    /**
     * IS_D
     */
    public static final String IS_D = "IS_D";
    /**
     * 支付状态：支付尾款
     */
    public static final String IS_D_YES = "1";
    /**
     * 支付状态：不支付尾款
     */
    public static final String IS_D_NO = "0";
    /**
     * 支付状态：已付定金
     */
    public static final String PAY_STATUS_1 = "1";
    /**
     * 支付状态：未付定金
     */
    public static final String PAY_STATUS_2 = "2";
    /**
     * 支付状态：已付尾款
     */
    public static final String PAY_STATUS_3 = "3";
    /**
     * 支付状态：未付尾款
     */
    public static final String PAY_STATUS_4 = "4";
    /**
     * 返回 referralCode 邀请码
     */
    public static final String REFERRAL_CODE = "referralCode";
    /**
     * 每次下载单子最大值为999
     */
    public static final int ORDER_MAX_NUM = 999;
    /**
     * WEB 服务器返回数据的 key
     */
    public static final String WEB_DATA_KEY = "domain";
    /**
     * Differs from WEB_DATA_KEY only by a trailing s, so swapping the two still compiles but reads
     * a different field.
     */
    public static final String WEB_DATAS_KEY = "domains";
    /**
     * Belongs to the web server key group that begins at WEB_DATA_KEY. That field's doc comment is
     * the only one for these four fields.
     */
    public static final String WEB_CODE_KEY = "success";
    /**
     * A string, not an int, so a check must compare text with equals. It holds the same 0 as
     * IS_NO, IS_P_NO, IS_D_NO and JSON_STATUS_CODE_0 but is a separate constant.
     */
    public static final String WEB_CODE_FAIL = "0";
}
