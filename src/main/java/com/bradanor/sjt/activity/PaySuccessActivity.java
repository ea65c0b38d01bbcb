/*
 * Shows the success screen after a payment, transfer or order submission. The "type" extra picks
 * the title and the "orderNo" extra is shown as the number. The return button, the title bar's
 * back area and the hardware back key all go through initFinish. It opens the screen matching the
 * type ("1" wallet, "2" remittance, "3" wallet balance) with FLAG_ACTIVITY_CLEAR_TOP, so an
 * existing instance of that screen is brought back to the top instead of a new one being stacked.
 */
package com.bradanor.sjt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bradanor.sjt.R;
import com.bradanor.sjt.ui.BaseActivity;
import com.easemob.easeui.widget.EaseTitleBar;

/**
 * 支付、转账、下单成功界面
 */
public class PaySuccessActivity extends BaseActivity {
    private EaseTitleBar titleBar;
    private Button btn_return;
    private TextView pay_number;
    /**
     * Read from the intent in onCreate and expected to be "1", "2" or "3"; any other value leaves
     * the title as the layout sets it and makes initFinish start nothing.
     */
    private String type = "";
    private String orderNo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sjt_recharg_sucess);
        type = getIntent().getExtras().getString("type");
        orderNo = getIntent().getExtras().getString("orderNo");
        Log.e("type", type);
        Log.e("orderNo", orderNo);
        // initView has to run before the title is set, because it is where titleBar is looked up.
        initView();//初始化
        if (type.equals("1")) {
            titleBar.setTitle(getResources().getString(R.string.tab_pay_success));
        } else if (type.equals("2")) {
            titleBar.setTitle(getResources().getString(R.string.tab_giro_success));
        }
        if (type.equals("3")) {
            titleBar.setTitle(getResources().getString(R.string.tab_order_submission_success));
        }
    }

    private void initView() {
        btn_return = (Button) findViewById(R.id.btn_success_submit);
        btn_return.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                initFinish();
            }
        });
        pay_number = (TextView) findViewById(R.id.pay_number);
        // orderNo is already read from the intent by this point, so the number shown is the one
        // passed in.
        pay_number.setText(orderNo);
        titleBar = (EaseTitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftImageResource(R.drawable.ease_mm_title_back);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initFinish();
            }
        });

    }


    /**
     * With CLEAR_TOP, when the target activity is already in the task, every activity above it is
     * finished, this screen included.
     */
    private void initFinish() {//结束
        if (type.equals("1")) {
            Intent intent = new Intent(PaySuccessActivity.this, WalletActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (type.equals("2")) {
            Intent intent = new Intent(PaySuccessActivity.this, RemitMoneyActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The remittance screen receives the marker value "isFinish" under the "username" key.
            intent.putExtra("username", "isFinish");
            startActivity(intent);
        } else if (type.equals("3")) {
            Intent intent = new Intent(PaySuccessActivity.this, WalletBalanceActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

    }

    /**
     * super is not called, so every key press lands here; back presses go to initFinish, and false
     * is returned for every key.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            initFinish();
        }
        return false;
    }

}
