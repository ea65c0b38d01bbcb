/*
 * Reports load progress for a URI and view as current out of total.
 */
package com.bradanor.sjt.widget.picture.universalimageloader.core.listener;

import android.view.View;

public interface ImageLoadingProgressListener
{
  public void onProgressUpdate(String imageUri, View view, int current, int total);
}
