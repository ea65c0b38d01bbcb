package com.bradanor.sjt.widget.picture.universalimageloader.core.decode;

import android.graphics.Bitmap;

import java.io.IOException;

public abstract interface ImageDecoder
{
  public abstract Bitmap decode(ImageDecodingInfo paramImageDecodingInfo)
    throws IOException;
}
