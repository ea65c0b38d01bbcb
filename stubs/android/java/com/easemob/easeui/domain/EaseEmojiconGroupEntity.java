package com.easemob.easeui.domain;

import java.util.List;

/**
 * Stand-in for EaseUI's emoji group: the emojis one page of the emoji menu offers.
 */
public class EaseEmojiconGroupEntity {
	private final List<EaseEmojicon> emojiconList;

	public EaseEmojiconGroupEntity(List<EaseEmojicon> emojiconList) {
		this.emojiconList = emojiconList;
	}

	public List<EaseEmojicon> getEmojiconList() {
		return emojiconList;
	}
}
