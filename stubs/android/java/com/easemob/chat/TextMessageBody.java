package com.easemob.chat;

/**
 * Stand-in for the Easemob IM SDK's text body.
 */
public class TextMessageBody extends MessageBody {
	private final String message;

	public TextMessageBody(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
