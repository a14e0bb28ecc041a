/*
 * Gathers int codes on an enum with one constant, each code labelled in its doc comment with a
 * server action such as login, order lists, payment or address editing. Callers read the codes as
 * static fields through the type name. Because they are constant variables, they are inlined into
 * those callers at compile time. Most codes fall in the 9000 range, while login, registration,
 * SMS, password and order-change codes use five-digit values starting with 900.
 */
package com.cyberia.common;

/**
 * As an enum it cannot be instantiated or subclassed elsewhere. The codes are not declared in
 * numeric order, for example 9007 follows 9025 and the five-digit codes are mixed, so choosing a
 * new value needs a scan of the whole list.
 */
public enum ServiceDefine {
    /**
     * The single enum constant. Nothing in this type reads it, since every code is static and
     * reachable without it.
     */
    instance;
    /**
     * 操作失败
     */
    public static final int SERVICE_FAILED = 9000;
    /**
     * 修改昵称
     */
    public static final int SERVICE_EDITNICK = 9003;
    /**
     * 发货人信息录入
     */
    public static final int SERVICE_ADDRESS_ADD = 9004;
    /**
     * 地址列表
     */
    public static final int SERVICE_ADDRESS_RECEIVER_LIST = 9005;
    /**
     * 查询是否可预约，可预约的先关信息
     */
    public static final int SERVICE_SALE_FLIGHT = 9006;
    /**
     * 根据选择的航班支付定金
     */
    public static final int SERVICE_PAY_DEPOSIT_READY = 9008;
    /**
     * 支付定金
     */
    public static final int SERVICE_PAY_DEPOSIT = 9009;
    /**
     * 订单数字
     */
    public static final int SERVICE_ORDERS_NUM = 9010;
    /**
     * 待付定金
     */
    public static final int SERVICE_ORDERS_LISTDFDJ = 9011;
    /**
     * 取消发货
     */
    public static final int SERVICE_ORDERS_CANCEL = 9012;
    /**
     * 待付运费
     */
    public static final int SERVICE_ORDERS_LISTDFYF = 9013;
    /**
     * 待发货
     */
    public static final int SERVICE_ORDERS_LISTDFH = 9014;
    /**
     * 待签收
     */
    public static final int SERVICE_ORDERS_LISTDQS = 9015;
    /**
     * 修改昵称
     */
    public static final int SERVICE_SETUP_MODIFY_NICK = 9016;
    /**
     * 订单详情
     */
    public static final int SERVICE_ORDERS_DETAIL = 9017;
    /**
     * 物流
     */
    public static final int SERVICE_ORDERS_LOGISTICS = 9018;
    /**
     * 手动支付尾款 支付
     */
    public static final int SERVICE_PAY_TAIL_READY = 9019;

    /**
     * 支付尾款（银联，微信，支付宝，）
     */
    public static final int SERVICE_PAY_TAIL = 9020;
    /**
     * 航班价格
     */
    public static final int SERVICE_FLIGHT_PRICE = 9022;
    /**
     * 版本更新
     */
    public static final int SERVICE_VERSION_UPDATE = 9025;
    /**
     * 已取消和已收货订单
     */
    public static final int SERVICE_ORDERS_LIST_HISTORY = 9025;
    /**
     * 提交订单
     */
    public static final int SERVICE_ORDER_ADD = 9007;
    /**
     * 发货人默认地址
     */
    public static final int SERVICE_SENDER_DEFAULT_ADDRESS = 9026;
    /**
     * 删除发货人地址
     */
    public static final int SERVICE_ADDRESS_DELETE = 9024;
    /**
     * 查询费用
     */
    public static final int SERVICE_VIEW_FLIGHT_PRICE = 9023;
    /**
     * 编辑地址
     */
    public static final int SERVICE_ADDRESS_EDIT = 9027;
    /**
     * 更新用户信息
     */
    public static final int SERVICE_EDIT_USER_BASE_INFO = 9028;
    /**
     * 登陆
     */
    public static final int SERVICE_LOGIN = 90021;
    /**
     * 注册短信验证
     */
    public static final int SERVICE_REG_SMS_AUTH_CODE = 90012;
    /**
     * 找回密码短信验证
     */
    public static final int SERVICE_FIND_PWD_SMS_AUTH_CODE = 90013;
    /**
     * 修改订单
     */
    public static final int SERVICE_MODIFY_ORDER = 90211;
    /**
     * 短信验证码
     */
    public static final int SERVICE_AUTHCODE = 90011;
    /**
     * 找回密码
     */
    public static final int SERVICE_RECOVER_PWD = 90023;
    /**
     * 注册
     */
    public static final int SERVICE_REG = 90022;

    /**
     * 上报 client ID
     */
    public static final int SERVICE_MODIFY_CLIENT_ID = 9901;

    /**
     * 取件后修改订单
     */
    public static final int SERVICE_MODIFY_ORDER_AFTER_START_PICKUP = 90212;
}
