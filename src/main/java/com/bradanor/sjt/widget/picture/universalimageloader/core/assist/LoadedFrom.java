/*
 * Three-way tag for where an image came from: network, disk or memory.
 */
package com.bradanor.sjt.widget.picture.universalimageloader.core.assist;

/**
 * 是理解图片是否是从内存或者从硬盘上加载的
 */
public enum LoadedFrom {

	NETWORK, DISC_CACHE, MEMORY_CACHE;
}
