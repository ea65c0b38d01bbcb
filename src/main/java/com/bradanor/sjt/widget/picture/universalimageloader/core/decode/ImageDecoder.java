/*
 * Declares a single decoding step that turns an ImageDecodingInfo into a Bitmap, possibly throwing
 * IOException.
 */
package com.bradanor.sjt.widget.picture.universalimageloader.core.decode;

import android.graphics.Bitmap;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;

import java.io.IOException;

public interface ImageDecoder
{
  public Bitmap decode(ImageDecodingInfo decodingInfo)
    throws IOException;
}
