/*
 * Holds app-wide purchase settings (plan keys, prices, app id, signing key and a cached time
 * string) and forwards pay, VIP-status, deadline and order-label calls to the shared
 * AliPayManager, which reads these fields back when it builds an order.
 */
package com.cysano.alipaycommon.base;

import android.app.Activity;
import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @Package com.cysano.alipaycommon.base
 * @Description: 支付宝公共配置
 */

public class AliPayCommonConfig {
    /**
     * Plan keys passed as subType to pay; AliPayManager switches on them to choose the subject
     * suffix, price and length of VIP time.
     */
    public static final String ONEMONTH = "oneMonth";
    public static final String THREEMONTH = "threeMonth";
    public static final String ONEYEAR = "oneYear";
    public static final String LIFETIME = "lifetime";
    public static final AliPayCommonConfig sharedCommonConfig = new AliPayCommonConfig();
    public static String APPID = "";
    /**
     * An empty key makes AliPayManager pass rsa2 as false to the order and signing helpers; any
     * non-empty value makes it true.
     */
    public static String RSA2_PRIVATE = "";
    public String netTime;
    public String feedbackEmail = "feedback@mail.example";
    public Double ONEMONTH_PRICE = 6.99;
    public Double THREEMONTH_PRICE = 16.99;
    public Double ONEYEAR_PRICE = 60.99;
    public Double LIFETIME_PRICE = 60.99;
    /**
     * When true, getProductIsValid reports VIP whatever the stored purchase state is.
     */
    public boolean shouldNoPay = false;

    //支付
    public void pay(String subType, Activity activity, PayCallBack payCallBack) {
        AliPayManager.sharedPayManager.pay(subType, activity, payCallBack);
    }

    //获取当前购买VIP是否有效
    public boolean getProductIsValid(Context context) {

        return AliPayManager.sharedPayManager.getIsVip(context);

    }

    /**
     * Starts a background network-time fetch that fills netTime later, then returns netTime, or
     * local time formatted for GMT+8 if netTime is still null.
     */
    public String getCurrentTime() {
        AliPayManager.sharedPayManager.currentTime();
        if (netTime == null) {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            df.setTimeZone(java.util.TimeZone.getTimeZone("GMT+08"));
            netTime = df.format(new Date());
        }
        return netTime;
    }

    public void setVipSharePreence(Context context) {
        AliPayManager.sharedPayManager.setVipShareprence(context);
    }

    public String getDeadTime(Context context) {
        return AliPayManager.sharedPayManager.getDeadTime(context);
    }

    public void setOrderInformation(String orderInformation,String flavorName){
        AliPayManager.sharedPayManager.setOrderInformation(orderInformation,flavorName);
    }


}
