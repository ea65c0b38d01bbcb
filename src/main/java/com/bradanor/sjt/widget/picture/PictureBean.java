/*
 * Holds one picture of the browser: its address, plus the marker telling whether it is the current
 * picture.
 */
package com.bradanor.sjt.widget.picture;

/**
 * 图片浏览的一张图：图片地址，fileName 标记是否为当前图（"checked" / "unChecked"）
 */
public class PictureBean {
	private String filePath;
	private String fileName;

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
