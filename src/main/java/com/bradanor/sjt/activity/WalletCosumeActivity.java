/*
 * Shows the bank card detail layout and answers a tap on the delete row with a short toast from
 * the error_delete_bankcard string.
 */
package com.bradanor.sjt.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bradanor.sjt.R;
import com.bradanor.sjt.ui.BaseActivity;

public class WalletCosumeActivity extends BaseActivity {

	private LinearLayout Btn_DleteCard;
	private LinearLayout layoutBank;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sjt_bank_card_data);
		Btn_DleteCard = (LinearLayout) findViewById(R.id.btn_bank_delete);
		layoutBank = (LinearLayout) findViewById(R.id.layout_bank_c);
		Btn_DleteCard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The application context is used for the toast, so the toast is not bound to this
				// activity's window.
				Toast.makeText(getApplicationContext(),getResources().getString(R.string.error_delete_bankcard),
						Toast.LENGTH_SHORT).show();
			}
		});
	}
}
