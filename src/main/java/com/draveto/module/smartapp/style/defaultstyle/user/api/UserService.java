/*
 * Declares the Retrofit endpoints for the user and payment server. Each method maps to one
 * form-url-encoded POST, and its relative path is resolved against the base URL of the Retrofit
 * instance that builds the implementation. Each method returns a Call that sends nothing until it
 * is executed or enqueued. Every request carries package_name as its first field. The phone flow
 * uses send_sms_verify_code and login, whose verify_code field takes the SMS code. The payment
 * flow first fetches Alipay or WeChat Pay parameters and later posts the Alipay outcome through
 * alipay_sync_notify.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.api;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface UserService {

    //发送手机短信验证码
    //args: package_name, //包名
    // phone_num, //手机号
    @FormUrlEncoded
    @POST("api/user/send_sms_verify_code/")
    Call<GetVerifyCodeResult> send_sms_verify_code(@Field("package_name") String package_name,
                                                   @Field("phone_num") String phone_num);

    //注册或登陆时预检查手机号
//args: package_name, //包名
// phone_num, //手机号
    @FormUrlEncoded
    @POST("api/user/pre_check/")
    Call<PreCheckResult> pre_check(@Field("package_name") String package_name,
                                   @Field("phone_num") String phone_num);

    //手机号登录(注册)
    //args: package_name, //包名
    // phone_num, //手机号
    // password, //密码
    // device_uuid, //设备ID
    // device_platform, //设备平台
    // device_model, //设备型号
    // verify_code, //验证码
    @FormUrlEncoded
    @POST("api/user/login/")
    Call<LoginResult> login(@Field("package_name") String package_name,
                            @Field("phone_num") String phone_num,
                            @Field("password") String password,
                            @Field("device_uuid") String device_uuid,
                            @Field("device_platform") String device_platform,
                            @Field("device_model") String device_model,
                            @Field("verify_code") String verify_code);

    //微信登录
    //args: package_name, //包名
    // code, //微信授权后返回的code
    // device_uuid, //设备ID
    // device_platform, //设备平台
    // device_model, //设备型号
    @FormUrlEncoded
    @POST("api/user/wechat_login/")
    Call<WechatLoginResult> wechat_login(@Field("package_name") String package_name,
                                         @Field("code") String code,
                                         @Field("device_uuid") String device_uuid,
                                         @Field("device_platform") String device_platform,
                                         @Field("device_model") String device_model);


    //登出
    //args: package_name, //包名
    @FormUrlEncoded
    @POST("api/user/logout/")
    Call<LogoutResult> logout(@Field("package_name") String package_name);

    //重置密码
    //args: package_name, //包名
    // phone_num, //手机号
    // password, //密码
    // verify_code, //验证码
    @FormUrlEncoded
    @POST("api/user/reset_password/")
    Call<ResetPasswordResult> reset_password(@Field("package_name") String package_name,
                                             @Field("phone_num") String phone_num,
                                             @Field("password") String password,
                                             @Field("verify_code") String verify_code);

    //删除用户
//args: package_name, //包名
    @FormUrlEncoded
    @POST("api/user/delete/")
    Call<DeleteUserResult> delete(@Field("package_name") String package_name);

    //查询用户支付信息
//args: package_name, //包名
    @FormUrlEncoded
    @POST("api/user/query_user_bl_pay_info/")
    Call<QueryUserInfoResult> query_user_bl_pay_info(@Field("package_name") String package_name);

    //请求支付宝支付参数信息
    //args: package_name, //包名
    // recharge_type, //充值方式
    // recharge_name, //充值名称
    // recharge_days, //充值时长
    // recharge_price, //充值金额
    @FormUrlEncoded
    @POST("api/pay/app_bl_choose_recharge_type/")
    Call<GetAliPayDataResult> app_bl_choose_recharge_type(@Field("package_name") String package_name,
                                                          @Field("recharge_type") String recharge_type,
                                                          @Field("recharge_name") String recharge_name,
                                                          @Field("recharge_days") String recharge_days,
                                                          @Field("recharge_price") String recharge_price);

    //请求微信支付参数信息
    //args: package_name, //包名
    // recharge_type, //充值方式
    // recharge_name, //充值名称
    // recharge_days, //充值时长
    // recharge_price, //充值金额
    @FormUrlEncoded
    @POST("api/pay/app_bl_wechat_choose_recharge_type/")
    Call<GetWeChatPayDataResult> app_bl_wechat_choose_recharge_type(@Field("package_name") String package_name,
                                                                    @Field("recharge_type") String recharge_type,
                                                                    @Field("recharge_name") String recharge_name,
                                                                    @Field("recharge_days") String recharge_days,
                                                                    @Field("recharge_price") String recharge_price);

    //支付结果同步到服务器
    //args: package_name, //包名
    // alipay_result, //支付结果
    @FormUrlEncoded
    @POST("api/pay/alipay_sync_notify/")
    Call<AlipaySyncNotifyResult> alipay_sync_notify(@Field("package_name") String package_name,
                                                    @Field("alipay_result") String alipay_result);

    //查询当前软件包的微信配置相关信息
    //args: package_name, //包名
    @FormUrlEncoded
    @POST("api/user/query_wechat_config/")
    Call<QueryWechatConfigResult> query_wechat_config(@Field("package_name") String package_name);

}
