package com.easemob.easeui.widget.emojicon;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.easemob.easeui.domain.EaseEmojicon;
import com.easemob.easeui.domain.EaseEmojiconGroupEntity;

/**
 * Stand-in for EaseUI's emoji menu (the library is not served by any registry): a grid of the emojis of the groups
 * added; a tap hands the emoji's text to the listener.
 */
public class EaseEmojiconMenu extends GridView {
	private final ArrayAdapter<String> emojis;

	public interface EaseEmojiconMenuListener {
		void onExpressionClicked(String emojiText);
	}

	public EaseEmojiconMenu(Context context, final EaseEmojiconMenuListener listener) {
		super(context);
		setNumColumns(8);
		emojis = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);
		setAdapter(emojis);
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listener.onExpressionClicked(emojis.getItem(position));
			}
		});
	}

	public void addEmojiconGroup(EaseEmojiconGroupEntity group) {
		for (EaseEmojicon emojicon : group.getEmojiconList()) {
			emojis.add(emojicon.getEmojiText());
		}
	}
}
