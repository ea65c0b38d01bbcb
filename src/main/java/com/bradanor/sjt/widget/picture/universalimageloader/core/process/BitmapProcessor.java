package com.bradanor.sjt.widget.picture.universalimageloader.core.process;

import android.graphics.Bitmap;

public abstract interface BitmapProcessor
{
  public abstract Bitmap process(Bitmap paramBitmap);
}
