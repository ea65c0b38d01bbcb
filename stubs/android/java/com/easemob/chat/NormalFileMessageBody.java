package com.easemob.chat;

import java.io.File;

/**
 * Stand-in for the Easemob IM SDK's file body (files and videos): the stand-in sends the file's name and local path,
 * not its bytes.
 */
public class NormalFileMessageBody extends MessageBody {
	private final File file;

	public NormalFileMessageBody(File file) {
		this.file = file;
	}

	public String getFileName() {
		return file.getName();
	}

	public String getLocalUrl() {
		return file.getPath();
	}
}
