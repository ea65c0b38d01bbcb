/*
 * Empty class with no members; it only declares the type name here.
 */
package com.bradanor.sjt.widget.picture.universalimageloader;

public class PackageInfo {
}
