/*
 * Builds the chat input bar's emoji group from a fixed list of sixteen emoji characters, creating
 * new EaseEmojicon objects on each call.
 */
package com.bradanor.sjt.domain;

import com.easemob.easeui.domain.EaseEmojicon;
import com.easemob.easeui.domain.EaseEmojiconGroupEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天输入栏的表情组
 */
public class EmojiconExampleGroupData {
	private static final String[] emojis = {"😀", "😁", "😂", "😉", "😊", "😍", "😘", "😜", "😎", "😭", "😡", "👍", "👏", "🙏", "🌹", "🎉"};

	public static EaseEmojiconGroupEntity getData() {
		List<EaseEmojicon> list = new ArrayList<EaseEmojicon>();
		for (String emoji : emojis) {
			list.add(new EaseEmojicon(emoji));
		}
		return new EaseEmojiconGroupEntity(list);
	}
}
