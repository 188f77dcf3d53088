// Stand-in for xUtils 2's BitmapDisplayConfig: the display settings handed to load callbacks (none are used here).
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {
}
