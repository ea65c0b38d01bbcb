package com.bradanor.sjt.widget.picture.universalimageloader.cache.memory;

import android.graphics.Bitmap;

import java.util.Collection;

/**
 * Bitmap cache keyed by string. Callers must treat null from get as a miss, and put may refuse a
 * value by returning false.
 */
public interface MemoryCache {
	/**
	 * Puts value into cache by key
	 * 相当于记载，存图片到内存上
	 * @return <b>true</b> - if value was put into cache successfully, <b>false</b> - if value was<br/>
	 *  not put into cache
	 */
	boolean put(String key, Bitmap value);

	/** Returns value by key. If there is no value for key then null will be returned. */
	// 通过KEY获取缓存
	Bitmap get(String key);

	/** Removes item by key */
	// 通过KEY移除缓存
	Bitmap remove(String key);

	/** Returns all keys of cache */
	// 获取KEY描述,因为这个可能获取的多，所以用集合类型接收
	Collection<String> keys();

	/** Remove all items from cache */
	// 执行删除命令的时候都是删除所有的缓存
	void clear();
}
