package com.bradanor.sjt.widget.picture.universalimageloader.core.assist;

/**
 *  任务队列处理类型
 */
public enum QueueProcessingType {

	/** 先进先出 */
	FIFO,
	/** 后进先出 */
	LIFO
}
