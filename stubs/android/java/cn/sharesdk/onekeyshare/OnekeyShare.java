package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Stand-in for ShareSDK's one-key share (social sharing; not served by any registry): show opens a plain dialog with
 * what would be shared, the title, the text, the link and the image link.
 */
public class OnekeyShare {
	private String title;
	private String titleUrl;
	private String text;
	private String imageUrl;
	private String url;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void show(Context context) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(text + "\n" + (url != null ? url : titleUrl) + "\n" + imageUrl)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
