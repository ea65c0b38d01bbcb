/*
 * File name is the URI's decimal hashCode, possibly negative; distinct URIs may collide.
 */
package com.bradanor.sjt.widget.picture.universalimageloader.cache.disc.naming;

/**
 * 为每一张图片生成哈希编码文件名
 */
public class HashCodeFileNameGenerator implements FileNameGenerator {

	@Override
	public String generate(String imageUri) {
		return String.valueOf(imageUri.hashCode());
	}

}
