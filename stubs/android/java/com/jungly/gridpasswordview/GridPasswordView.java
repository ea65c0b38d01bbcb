package com.jungly.gridpasswordview;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Stand-in for GridPasswordView (not served by any registry): a box for a 6-digit password, hidden as typed.
 * The listener hears every change, and onMaxLength once the sixth digit is in.
 */
public class GridPasswordView extends LinearLayout {
	private static final int LENGTH = 6;
	private final EditText input;
	private OnPasswordChangedListener listener;

	public interface OnPasswordChangedListener {
		void onChanged(String psw);

		void onMaxLength(String psw);
	}

	public GridPasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		input = new EditText(context);
		input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		// Length is always six and attrs reach only LinearLayout, unlike GridPasswordView, which
		// reads its length and look from layout attributes and draws one cell per digit.
		input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
		input.setEms(LENGTH);
		input.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				if (listener != null) {
					listener.onChanged(s.toString());
					if (s.length() == LENGTH) {
						listener.onMaxLength(s.toString());
					}
				}
			}
		});
		addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public String getPassWord() {
		return input.getText().toString();
	}

	public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
		this.listener = listener;
	}
}
