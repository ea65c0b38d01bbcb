package com.easemob.easeui.domain;

/**
 * Stand-in for EaseUI's emoji: the text it puts into a message.
 */
public class EaseEmojicon {
	private final String emojiText;

	public EaseEmojicon(String emojiText) {
		this.emojiText = emojiText;
	}

	public String getEmojiText() {
		return emojiText;
	}
}
