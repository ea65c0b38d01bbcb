package com.bradanor.sjt.widget.picture.universalimageloader.core.display;

import android.graphics.Bitmap;

import com.bradanor.sjt.widget.picture.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public abstract interface BitmapDisplayer
{
  public abstract void display(Bitmap paramBitmap, ImageAware paramImageAware, LoadedFrom paramLoadedFrom);
}
