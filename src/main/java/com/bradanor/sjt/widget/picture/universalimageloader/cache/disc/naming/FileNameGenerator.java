package com.bradanor.sjt.widget.picture.universalimageloader.cache.disc.naming;

/**
 * 为每一张图片生成一个独立的文件名，被生成的文件名应该是独一无二的，因为不同名称的视图图片配置文件在硬盘存储器
 */
public interface FileNameGenerator {

	/** Generates unique file name for image defined by URI
	 * 文件名的生成，保持独一无二*/
	String generate(String imageUri);
}
