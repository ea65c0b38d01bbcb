/*
 * Declares four callbacks, each keyed by image URI and view: load started, cancelled, failed with
 * a FailReason, and completed with the loaded Bitmap.
 */
package com.bradanor.sjt.widget.picture.universalimageloader.core.listener;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;

public interface ImageLoadingListener
{
  public void onLoadingCancelled(String imageUri, View view);

  public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

  public void onLoadingFailed(String imageUri, View view, FailReason failReason);

  public void onLoadingStarted(String imageUri, View view);
}
