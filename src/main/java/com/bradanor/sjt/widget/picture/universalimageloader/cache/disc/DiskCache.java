package com.bradanor.sjt.widget.picture.universalimageloader.cache.disc;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 *
 *硬盘缓存接口
 */
public interface DiskCache {
    /**
     * Returns root directory of disk cache
     * 返回硬盘缓存的根目录
     * @return Root directory of disk cache
     */
    File getDirectory();

    /**
     * Returns file of cached image
     *返回缓存图片文件
     * @param imageUri original image URI
     * @return File of cached image or null if image wasn't cached
     */
    File get(String imageUri);

    /**
     * Saves image stream in disk cache.
     * Incoming image stream shouldn't be closed in this method.
     *把输入流保存到硬盘缓存上面，保存时要传入URI
     * @param imageUri    Original image URI
     * @param imageStream Input stream of image (shouldn't be closed in this method)
     * @param listener    Listener for saving progress, will be notified about each loaded byte to estimate total
     *                    length of stream
     * @return <b>true</b> - if image was saved successfully; <b>false</b> - if image wasn't saved in disk cache.
     * @throws IOException
     */
    boolean save(String imageUri, InputStream imageStream, IoUtils.CopyListener listener) throws IOException;

    /**
     * Saves bitmap in disk cache.
     *保存图片到硬盘上
     * @param imageUri Original image URI  传入图片URI
     * @param bitmap   Image bitmap			图片位图
     * @return <b>true</b> - if image was saved successfully; <b>false</b> - if image wasn't saved in disk cache.
     * @throws IOException
     */
    boolean save(String imageUri, Bitmap bitmap) throws IOException;

    /**
     * Removes image file associated with incoming URI
     * 通过URI移除硬盘上的缓存
     * @param imageUri Original image URI
     * @return <b>true</b> - if image file is deleted successfully; otherwise <b>false</b>
     */
    boolean remove(String imageUri);

    /**
     * Closes disk cache, releases resources or clears internal cache
     * 关闭硬盘缓存，并且清除缓存内容
     */
    void close();

    /**
     * Cleans directory of disk cache
     * 清除硬盘缓存
     */
    void clear();
}
