package com.easemob.easeui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradanor.sjt.R;
import com.easemob.easeui.widget.emojicon.EaseEmojiconMenu;

/**
 * Stand-in for EaseUI's chat input bar (the library is not served by any registry): an emoji button, the text box
 * (id et_sendmessage), "+" (id btn_more) and send (id btn_send) in one row; below it the emoji menu, or the extend menu
 * of the items the chat registers (each item's view tagged with its id).
 */
public class EaseChatInputMenu extends LinearLayout {
	private final EditText editText;
	private final LinearLayout extendMenu;
	private final EaseEmojiconMenu emojiconMenu;
	private ChatInputMenuListener listener;

	public interface ChatInputMenuListener {
		void onSendMessage(String content);

		void onTextChanged(String content);
	}

	public interface EaseChatExtendMenuItemClickListener {
		void onClick(int itemId, View view);
	}

	/**
	 * The bar is built in code with no voice-recording button, and send stays visible at all
	 * times. EaseUI's primary menu also offers voice input and swaps send with "+" as text is
	 * typed.
	 */
	public EaseChatInputMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LinearLayout bar = new LinearLayout(context);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		addView(bar);
		Button face = button(bar, "☺", 0);
		editText = new EditText(context);
		editText.setId(R.id.et_sendmessage);
		bar.addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		Button more = button(bar, "+", R.id.btn_more);
		Button send = button(bar, context.getString(R.string.text_send), R.id.btn_send);
		emojiconMenu = new EaseEmojiconMenu(context, new EaseEmojiconMenu.EaseEmojiconMenuListener() {
			@Override
			public void onExpressionClicked(String emojiText) {
				insertText(emojiText);
			}
		});
		emojiconMenu.setVisibility(GONE);
		addView(emojiconMenu);
		extendMenu = new LinearLayout(context);
		extendMenu.setVisibility(GONE);
		addView(extendMenu);
		face.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				extendMenu.setVisibility(GONE);
				emojiconMenu.setVisibility(emojiconMenu.getVisibility() == VISIBLE ? GONE : VISIBLE);
			}
		});
		more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				emojiconMenu.setVisibility(GONE);
				extendMenu.setVisibility(extendMenu.getVisibility() == VISIBLE ? GONE : VISIBLE);
			}
		});
		send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = editText.getText().toString();
				if (content.length() > 0 && listener != null) {
					editText.setText("");
					listener.onSendMessage(content);
				}
			}
		});
		editText.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (listener != null) {
					listener.onTextChanged(s.toString());
				}
			}

			public void afterTextChanged(Editable s) {
			}
		});
	}

	private Button button(LinearLayout bar, String text, int id) {
		Button b = new Button(getContext());
		b.setText(text);
		if (id != 0) {
			b.setId(id);
		}
		bar.addView(b, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		return b;
	}

	public void setChatInputMenuListener(ChatInputMenuListener listener) {
		this.listener = listener;
	}

	/** Adds an item (its name under its picture) to the extend menu. */
	public void registerExtendMenuItem(String name, int drawableRes, final int itemId, final EaseChatExtendMenuItemClickListener listener) {
		TextView item = new TextView(getContext());
		item.setText(name);
		item.setGravity(Gravity.CENTER);
		item.setCompoundDrawablesWithIntrinsicBounds(0, drawableRes, 0, 0);
		item.setPadding(16, 16, 16, 16);
		item.setTag(itemId);
		item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(itemId, v);
			}
		});
		extendMenu.addView(item);
	}

	public EaseEmojiconMenu getEmojiconMenu() {
		return emojiconMenu;
	}

	public void hideExtendMenuContainer() {
		extendMenu.setVisibility(GONE);
		emojiconMenu.setVisibility(GONE);
	}

	/** The text typed so far. */
	public String onGetEditTextEvent() {
		return editText.getText().toString();
	}

	/** Puts the text in at the cursor. */
	public void insertText(String text) {
		editText.getText().insert(Math.max(0, editText.getSelectionStart()), text);
	}
}
