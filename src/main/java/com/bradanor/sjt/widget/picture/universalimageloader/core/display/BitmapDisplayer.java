/*
 * Declares one callback that shows a loaded Bitmap in an ImageAware target, told its source
 * through LoadedFrom.
 */
package com.bradanor.sjt.widget.picture.universalimageloader.core.display;

import android.graphics.Bitmap;

import com.bradanor.sjt.widget.picture.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public interface BitmapDisplayer
{
  public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom);
}
