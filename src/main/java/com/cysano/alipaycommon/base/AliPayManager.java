/*
 * Drives an Alipay purchase of a VIP plan and keeps the resulting VIP state in the "user_info"
 * SharedPreferences. pay builds a subject and price from the plan key, signs the order through
 * OrderInfoUtil2_0, and runs PayTask on a new thread. The result comes back as a message with what
 * 1 to mHandler, which on status 9000 calls play to extend or set the deadline and then notifies
 * the stored PayCallBack. getIsVip later compares the stored deadline with the current time and
 * wipes the VIP keys once it has passed. pay and the handler share payCallBack, mActivity and
 * subType, so a second pay before the first result arrives replaces them.
 */
package com.cysano.alipaycommon.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.cysano.alipaycommon.utils.OrderInfoUtil2_0;
import com.cysano.alipaycommon.utils.PayResult;

import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/**
 * @Package com.cysano.alipaycommon.base
 */

public class AliPayManager {
    public static final AliPayManager sharedPayManager = new AliPayManager();
    public Activity mActivity;
    public PayCallBack payCallBack;
    String subType;
    /**
     * "0" marks that no deadline is stored, the same default that play and getDeadTime read back.
     */
    String deadtime = "0";
    private String flavorName;
    /**
     * Created without a Looper argument, so it is bound to the looper of the thread that first
     * initializes this class, and results are handled there rather than on the pay thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    payResult.getResult();// 同步返回需要验证的信息
                    // Only status 9000 counts as success; every other status goes to payFailure as
                    // the raw string.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        //改变用户VIP为有效
                        play();

                        // play runs first, so the callback already sees the new preferences, since
                        // apply updates the in-memory copy at once.
                        if (payCallBack != null) {
                            payCallBack.paySuccess();
                        }

                    } else {
                        if (payCallBack != null) {
                            payCallBack.payFailure(payResult.getResultStatus());
                        }
                    }
                    break;
                }
            }
        }
    };
    private String orderInformation = "";


    //调用支付
    public void pay(final String subtype, final Activity activity, PayCallBack payCallBack) {
        // A lifetime buyer gets only a toast, and no callback fires.
        if (getIsLifetime(activity)) {
            Toast.makeText(activity, "您已经是永久VIP用户,请不要重复购买", Toast.LENGTH_SHORT).show();
        } else {
            // mHandler and play read these later, needing the activity for preferences and subType
            // to pick the extension.
            this.payCallBack = payCallBack;
            this.mActivity = activity;//赋值
            this.subType = subtype;
            /**
             * 商品的标题/交易标题/订单标题/订单关键字等。 商品金额
             */
            String subject = orderInformation + " - VIP增值服务";
            double price;
            // An unknown plan key falls through to a price of 0.01 and a subject with no plan
            // suffix or flavor tag.
            switch (subType) {
                case AliPayCommonConfig.ONEMONTH:
                    subject += " (一个月)" + flavorName;
                    price = AliPayCommonConfig.sharedCommonConfig.ONEMONTH_PRICE;
                    break;
                case AliPayCommonConfig.THREEMONTH:
                    subject += " (三个月)" + flavorName;
                    price = AliPayCommonConfig.sharedCommonConfig.THREEMONTH_PRICE;
                    break;
                case AliPayCommonConfig.ONEYEAR:
                    subject += " (一年)" + flavorName;
                    price = AliPayCommonConfig.sharedCommonConfig.ONEYEAR_PRICE;
                    break;
                case AliPayCommonConfig.LIFETIME:
                    subject += " (永久)" + flavorName;
                    price = AliPayCommonConfig.sharedCommonConfig.LIFETIME_PRICE;
                    break;
                default:
                    price = 0.01;
                    break;
            }
            boolean rsa2 = (AliPayCommonConfig.RSA2_PRIVATE.length() > 0);
            // price + "" gives the decimal text of the double, so 6.99 becomes "6.99"; the current
            // time string goes in as the order time.
            Map<String, String> params = OrderInfoUtil2_0.buildOrderParamMap(AliPayCommonConfig.APPID, rsa2, price + "", AliPayCommonConfig.sharedCommonConfig.getCurrentTime(), subject);
            // With no parameters, pay stops without calling the callback.
            if (params == null) {
                return;
            }
            String orderParam = OrderInfoUtil2_0.buildOrderParam(params);

            String privateKey = AliPayCommonConfig.RSA2_PRIVATE;
            String sign = OrderInfoUtil2_0.getSign(params, privateKey, rsa2);
            // Parameters and signature are joined by & into the single string that payV2 receives.
            final String orderInfo = orderParam + "&" + sign;

            Runnable payRunnable = new Runnable() {

                @Override
                public void run() {
                    PayTask alipay = new PayTask(activity);
                    Map<String, String> result = alipay.payV2(orderInfo, true);
                    Log.i("msp", result.toString());

                    // What 1 is the only case mHandler acts on.
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            };

            // 必须异步调用
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        }

    }

    /**
     * Returns at once, and netTime changes whenever the fetch finishes, so callers in the same
     * moment still read the earlier value.
     */
    public void currentTime() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                /*
                 *
                 * 当前的时间
                 */
                getNetTime();
            }
        }).start();
    }


    private void getNetTime() {
        try {
            URL url = new URL("http://www.baidu.com");
            URLConnection uc = url.openConnection();// 生成连接对象
            uc.connect(); // 发出连接
            // getDate gives the response Date header in milliseconds, or 0 when the header is
            // missing, in which case local time is used.
            long ld = uc.getDate(); // 取得网站日期时间
            if (ld == 0) {
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                df.setTimeZone(java.util.TimeZone.getTimeZone("GMT+08"));
                AliPayCommonConfig.sharedCommonConfig.netTime = df.format(new Date());
            } else {
                // Formats in the device's default time zone; only the fallback branches set GMT+8.
                DateFormat formatter = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(ld);

                String format = formatter.format(calendar.getTime());
                AliPayCommonConfig.sharedCommonConfig.netTime = format;
            }
        } catch (Exception e) {

            e.printStackTrace();
            //如果网络时间不可用，获取出现错误的时候，获取本地时间
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            df.setTimeZone(java.util.TimeZone.getTimeZone("GMT+08"));
            AliPayCommonConfig.sharedCommonConfig.netTime = df.format(new Date());
        }

    }

    /**
     * Parses only the leading yyyy-MM-dd of each string, so any time of day is ignored, and
     * returns true when date2 falls on or after date1. For example, a deadline equal to today's
     * date gives 0 days and true, while one a day earlier gives -1 and false. A string that does
     * not parse gives false.
     */
    public boolean timeCompare(String date1, String date2) {
        boolean yes = false;
        // 使其格式可以把年月日分开
        SimpleDateFormat CurrentTime = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date beginTime = CurrentTime.parse(date1);
            Date endTime = CurrentTime.parse(date2);// 把输入的时间赋值给beginTime和endTime
            long mBeginLongTime = beginTime.getTime();
            long mEndLongTime = endTime.getTime();// 将转换为Long型的时间

            // 两个相差的毫秒数
            long mReturnLongTime = (mEndLongTime - mBeginLongTime);
            long mReturnIntTime = mReturnLongTime / (24 * 3600 * 1000);
            if (mReturnIntTime >= 0) {
                yes = true;

            }
        } catch (ParseException e) {

            e.printStackTrace();
        }

        return yes;
    }

    /**
     * Sets only isVIP and leaves deadtime as stored, so getIsVip still checks whatever deadline is
     * there.
     */
    public void setVipShareprence(Context context) {
        SharedPreferences user = context.getSharedPreferences("user_info", 0);
        SharedPreferences.Editor editor = user.edit();
        editor.putBoolean("isVIP", true);
        editor.apply();

    }


    /**
     * Extends from the stored deadline when there is one, so a month bought while a plan is active
     * adds 30 days to its end rather than to today. With "0" stored, it starts from the current
     * time string.
     */
    private void play() {

        SharedPreferences user = mActivity.getSharedPreferences("user_info", 0);
        SharedPreferences.Editor editor = user.edit();
        deadtime = user.getString("deadtime", "0");

        if (deadtime.equals("0")) {
            deadtime = AliPayCommonConfig.sharedCommonConfig.getCurrentTime();
        }

        // An unknown plan gets grade -1, which leaves the deadline unchanged but still marks the
        // user VIP below.
        int grade;
        switch (subType) {
            case AliPayCommonConfig.ONEMONTH:
                grade = 0;
                break;
            case AliPayCommonConfig.THREEMONTH:
                grade = 1;
                break;
            case AliPayCommonConfig.ONEYEAR:
                grade = 2;
                break;
            case AliPayCommonConfig.LIFETIME:
                grade = 3;
                break;
            default:
                grade = -1;
                break;
        }


        switch (grade) {
            case 0:
                deadtime = addtime(deadtime, 30);
                break;
            case 1:
                deadtime = addtime(deadtime, 30 * 3);
                break;
            case 2:
                deadtime = addtime(deadtime, 365);

                break;
            // Lifetime stores 永久 as the deadline; getIsVip checks isLifetime first, so this text
            // never reaches timeCompare.
            case 3:
                editor.putBoolean("isLifetime", true);
                deadtime = "永久";
                break;
            default:
                break;
        }
        //设置为VIP用户
        editor.putBoolean("isVIP", true);
        editor.putString("grade", subType);
        editor.putString("starttime", AliPayCommonConfig.sharedCommonConfig.getCurrentTime());
        editor.putString("deadtime", deadtime);
        editor.putBoolean("isfrist", true);
        editor.apply();
    }

    /**
     * dayAddNum is a long, so the product stays in long arithmetic: 365 days is 31,536,000,000 ms,
     * beyond int range. Only the date part of day is parsed, so a full time string comes back as a
     * bare yyyy-MM-dd date.
     */
    private String addtime(String day, long dayAddNum) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Date nowDate = null;
        try {
            nowDate = df.parse(day);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Date newDate2 = new Date(nowDate.getTime() + dayAddNum * 24 * 60 * 60 * 1000);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String dateOk = simpleDateFormat.format(newDate2);
        return dateOk;
    }

    public String getDeadTime(Context context) {
        SharedPreferences user = context.getSharedPreferences("user_info", 0);
        return user.getString("deadtime", "0");
    }


    /**
     * Resets the purchase keys to their non-VIP defaults and leaves isLifetime and isfrist as they
     * are.
     */
    public void setInitSharePrefence(Context context) {
        SharedPreferences user = context.getSharedPreferences("user_info", 0);
        SharedPreferences.Editor editor = user.edit();
        editor.putBoolean("isVIP", false);
        editor.putString("grade", "0");
        editor.putString("starttime", "0");
        editor.putString("deadtime", "0");
        editor.apply();
    }

    /**
     * Lifetime buyers are VIP with no date check. Others are VIP while today is not past deadtime,
     * and an expired entry is reset so later calls return false at once. shouldNoPay then forces
     * true, though any reset above has already run.
     */
    public boolean getIsVip(Context context) {

        boolean isVIP = context.getSharedPreferences("user_info", Context.MODE_PRIVATE).getBoolean("isVIP", false);
        if (isVIP) {
            //判断截止时间
            String currenttime = AliPayCommonConfig.sharedCommonConfig.getCurrentTime();
            String deadtime = getDeadTime(context);
            if (getIsLifetime(context)) {
                isVIP = true;
            } else {
                isVIP = timeCompare(currenttime, deadtime);
                if (!isVIP) {
                    setInitSharePrefence(context);

                }
            }

        }
        if (AliPayCommonConfig.sharedCommonConfig.shouldNoPay) {
            isVIP = true;
        }
        return isVIP;
    }

    public void setOrderInformation(String orderInformation,String flavorName) {
        // A name longer than two characters shrinks to its uppercased first letter, so "huawei"
        // gives "  -H"; shorter names are kept whole. pay appends this after the plan part of the
        // subject.
        this.flavorName = "  -" + (flavorName!=null&&flavorName.length()>2 ? flavorName.substring(0,1).toUpperCase():flavorName);
        this.orderInformation = orderInformation;
    }

    public boolean getIsLifetime(Context context) {
        return context.getSharedPreferences("user_info", Context.MODE_PRIVATE).getBoolean("isLifetime", false);
    }
}
