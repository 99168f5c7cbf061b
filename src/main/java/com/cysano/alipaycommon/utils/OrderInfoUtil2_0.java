/*
 * Builds the parameters of an Alipay app-pay order and signs them. buildOrderParamMap fills an
 * insertion-ordered map with the fixed order fields and a JSON biz_content holding the price, the
 * subject and a generated trade number. buildOrderParam turns such a map into key=value pairs
 * joined by "&" with URL-encoded values. getSign instead sorts the keys, joins the raw values and
 * signs that text with an RSA private key, returning "sign=" and the URL-encoded Base64 signature.
 * Neither of the two changes the map it reads.
 */
package com.cysano.alipaycommon.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * @Package com.cysano.alipaycommon.utils
 * @Description: 构造支付宝订单参数及其签名
 */
public class OrderInfoUtil2_0 {

    /**
     * 构造订单参数
     */
    public static Map<String, String> buildOrderParamMap(String appId, boolean rsa2, String price, String timestamp, String subject) {
        // LinkedHashMap keeps the put order, so buildOrderParam writes the keys in exactly this
        // order.
        Map<String, String> keyValues = new LinkedHashMap<String, String>();
        keyValues.put("app_id", appId);
        // out_trade_no comes from getOutTradeNo on each call, so each built map carries its own
        // order number.
        keyValues.put("biz_content", "{\"timeout_express\":\"30m\",\"product_code\":\"QUICK_MSECURITY_PAY\",\"total_amount\":\""
                + price + "\",\"subject\":\"" + subject + "\",\"out_trade_no\":\"" + getOutTradeNo() + "\"}");
        keyValues.put("charset", "utf-8");
        keyValues.put("method", "alipay.trade.app.pay");
        // Pass the same rsa2 to getSign, which picks SHA256WithRSA or SHA1WithRSA from it, so the
        // declared sign_type matches the signature.
        keyValues.put("sign_type", rsa2 ? "RSA2" : "RSA");
        keyValues.put("timestamp", timestamp);
        keyValues.put("version", "1.0");
        return keyValues;
    }

    /**
     * 构造支付订单参数信息: key=value&key=value, value 经过 URL 编码
     */
    public static String buildOrderParam(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // The separator goes before every pair but the first, so an empty map gives "".
            if (sb.length() > 0) {
                sb.append("&");
            }
            // Only values are URL-encoded and keys are written as they are; for example subject "a
            // b" becomes subject=a+b.
            sb.append(entry.getKey()).append("=").append(encode(entry.getValue()));
        }
        return sb.toString();
    }

    /**
     * 对按 key 排序的参数签名, 返回 sign=签名
     */
    public static String getSign(Map<String, String> map, String rsaKey, boolean rsa2) {
        List<String> keys = new ArrayList<String>(map.keySet());
        // Keys are sorted in natural String order; the keys built above are already alphabetical,
        // so the order stays the same for them.
        Collections.sort(keys);
        StringBuilder content = new StringBuilder();
        for (String key : keys) {
            if (content.length() > 0) {
                content.append("&");
            }
            // The signed text uses the raw values, not the URL-encoded ones that buildOrderParam
            // writes.
            content.append(key).append("=").append(map.get(key));
        }
        String sign = "";
        try {
            // rsaKey is Base64 text of a PKCS#8 encoded private key, decoded here into a
            // PrivateKey.
            PrivateKey privateKey = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(rsaKey, Base64.DEFAULT)));
            Signature signature = Signature.getInstance(rsa2 ? "SHA256WithRSA" : "SHA1WithRSA");
            signature.initSign(privateKey);
            signature.update(content.toString().getBytes("UTF-8"));
            // NO_WRAP keeps the Base64 signature on one line, with no newline bytes.
            sign = Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            //没有可用的私钥, 订单不带签名
            e.printStackTrace();
        }
        // If any step above threw, sign is still "" and the result is just "sign=".
        return "sign=" + encode(sign);
    }

    /**
     * URL-encodes with UTF-8, returning the value unchanged if that encoding is reported as
     * unsupported.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    //商户订单号: 时间 + 随机数
    private static String getOutTradeNo() {
        // Ten digits of month, day and time are followed by an unpadded random 0 to 99999, e.g.
        // 0315142530 plus 42 gives 031514253042.
        String key = new SimpleDateFormat("MMddHHmmss", Locale.getDefault()).format(new Date());
        return key + new Random().nextInt(100000);
    }
}
