/*
 * Shows the subscription screen: the membership deadline, four plan buttons with their prices, and
 * a status line for payment failures. onCreate sets the order information on the shared
 * AliPayCommonConfig before initUI runs, so every pay call started from a plan button works
 * against that configured instance. Tapping a plan clears the status line and starts payment with
 * a callback. On success the screen sets RESULT_OK for its caller and closes. On failure it stays
 * open and shows the returned status both in the status line and in a toast.
 */
package com.garteto.videocropped.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cysano.alipaycommon.base.AliPayCommonConfig;
import com.cysano.alipaycommon.base.PayCallBack;
import com.cysano.common.ad.adapter.splashad.Rxk;
import com.cysano.common.base.BaseActivity;
import com.garteto.videocropped.R;
import com.garteto.videocropped.utils.LogUtil;

/**
 * VIP订阅：四种套餐，支付宝支付
 */
public class DingyueActivity extends BaseActivity {
    private static final String TAG = DingyueActivity.class.getCanonicalName();

    private TextView deadlineText;
    private TextView statusText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dingyue);
        // The order information is set on each creation of the screen, before any plan can be
        // tapped, with the app name as its first argument and an empty second argument.
        AliPayCommonConfig.sharedCommonConfig.setOrderInformation(getString(R.string.app_name), "");
        initUI();
    }

    private void initUI() {
        AliPayCommonConfig config = AliPayCommonConfig.sharedCommonConfig;
        deadlineText = findViewById(R.id.dingyue_deadline);
        statusText = findViewById(R.id.dingyue_status);

        //过期的VIP在这里被重置
        boolean isVip = config.getProductIsValid(this);
        // A deadline of "0" counts as no membership even when getProductIsValid reports true, so
        // both cases show the no-VIP text.
        String deadTime = config.getDeadTime(this);
        if (!isVip || "0".equals(deadTime)) {
            deadlineText.setText(getString(R.string.dingyue_noVip));
        } else {
            deadlineText.setText(getString(R.string.dingyue_deadline, deadTime));
        }

        // Each call pairs a view id, the plan key later passed to pay, a display name and a price
        // from the config. For example, a price of 6.0 shows as the name, two spaces and "¥6.0".
        initPlan(R.id.dingyue_oneMonth, AliPayCommonConfig.ONEMONTH, getString(R.string.dingyue_oneMonth), config.ONEMONTH_PRICE);
        initPlan(R.id.dingyue_threeMonth, AliPayCommonConfig.THREEMONTH, getString(R.string.dingyue_threeMonth), config.THREEMONTH_PRICE);
        initPlan(R.id.dingyue_oneYear, AliPayCommonConfig.ONEYEAR, getString(R.string.dingyue_oneYear), config.ONEYEAR_PRICE);
        initPlan(R.id.dingyue_lifetime, AliPayCommonConfig.LIFETIME, getString(R.string.dingyue_lifetime), config.LIFETIME_PRICE);

        findViewById(R.id.dingyue_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * plan is final so the click listener and the nested pay callback can both capture it, for
     * logging and for the pay call.
     */
    private void initPlan(int viewId, final String plan, String planName, Double price) {
        TextView planView = findViewById(viewId);
        planView.setText(planName + "  ¥" + price);
        planView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.showLogD(TAG, "购买 " + plan);
                // Clearing first stops the failure text of an earlier attempt from staying on
                // screen while a new payment runs.
                statusText.setText("");
                AliPayCommonConfig.sharedCommonConfig.pay(plan, DingyueActivity.this, new PayCallBack() {
                    @Override
                    public void paySuccess() {
                        LogUtil.showLogD(TAG, "支付成功 " + plan);
                        // RESULT_OK is set only on success. Leaving by the back view finishes
                        // without a result.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void payFailure(String resultStatus) {
                        LogUtil.showLogD(TAG, "支付失败 " + resultStatus);
                        // The failure text is built from the status string given to payFailure and
                        // is shown twice: it stays in statusText and also appears briefly as a
                        // toast.
                        String status = getString(R.string.dingyue_payFailure, resultStatus);
                        statusText.setText(status);
                        Toast.makeText(DingyueActivity.this, status, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        Rxk.b(this, 1);
    }
}
