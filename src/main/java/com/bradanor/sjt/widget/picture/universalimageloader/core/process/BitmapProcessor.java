/*
 * Declares one step that maps a Bitmap to a Bitmap.
 */
package com.bradanor.sjt.widget.picture.universalimageloader.core.process;

import android.graphics.Bitmap;

public interface BitmapProcessor
{
  public Bitmap process(Bitmap bitmap);
}
