package com.easemob.chat;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.UUID;

/**
 * Stand-in for the Easemob IM SDK's message (the SDK is not served by any registry): a text or file message with its
 * extension attributes; it travels to the IM part of the backend replacement, and between screens, as JSON.
 */
public class EMMessage implements Parcelable {
	public enum Type {
		TXT, VIDEO, FILE
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public Direct direct = Direct.SEND;
	private Type type;
	private String msgId = UUID.randomUUID().toString();
	private String from;
	private String to;
	private long msgTime = System.currentTimeMillis();
	private MessageBody body;
	private JSONObject attributes = new JSONObject();

	private EMMessage(Type type) {
		this.type = type;
	}

	public static EMMessage createSendMessage(Type type) {
		EMMessage message = new EMMessage(type);
		message.from = EMChatManager.getInstance().getCurrentUser();
		return message;
	}

	public Type getType() {
		return type;
	}

	public String getMsgId() {
		return msgId;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(long msgTime) {
		this.msgTime = msgTime;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	public void setAttribute(String key, String value) {
		put(key, value);
	}

	public void setAttribute(String key, boolean value) {
		put(key, value);
	}

	private void put(String key, Object value) {
		try {
			attributes.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public String getStringAttribute(String key, String def) {
		return attributes.has(key) ? attributes.optString(key) : def;
	}

	public boolean getBooleanAttribute(String key, boolean def) {
		return attributes.optBoolean(key, def);
	}

	/** The message as the IM server carries it. */
	JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject().put("msgId", msgId).put("type", type.name()).put("from", from).put("to", to)
				.put("msgTime", msgTime).put("attributes", attributes);
		if (body instanceof TextMessageBody) {
			json.put("text", ((TextMessageBody) body).getMessage());
		} else if (body instanceof NormalFileMessageBody) {
			// Only the file's local path goes into the JSON, so the receiver gets a path on the
			// sender's device, whereas the SDK uploads the attachment and sends its remote
			// address.
			json.put("file", ((NormalFileMessageBody) body).getLocalUrl());
		}
		return json;
	}

	static EMMessage fromJson(JSONObject json, Direct direct) throws JSONException {
		EMMessage message = new EMMessage(Type.valueOf(json.getString("type")));
		message.direct = direct;
		message.msgId = json.getString("msgId");
		message.from = json.getString("from");
		message.to = json.getString("to");
		message.msgTime = json.getLong("msgTime");
		message.attributes = json.getJSONObject("attributes");
		// Any message without a "text" field is rebuilt with a file body, VIDEO messages included,
		// while the SDK gives videos their own video body class.
		message.body = json.has("text") ? new TextMessageBody(json.getString("text")) : new NormalFileMessageBody(new File(json.getString("file")));
		return message;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		try {
			dest.writeString(toJson().toString());
			dest.writeString(direct.name());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public static final Creator<EMMessage> CREATOR = new Creator<EMMessage>() {
		@Override
		public EMMessage createFromParcel(Parcel source) {
			try {
				return fromJson(new JSONObject(source.readString()), Direct.valueOf(source.readString()));
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public EMMessage[] newArray(int size) {
			return new EMMessage[size];
		}
	};
}
