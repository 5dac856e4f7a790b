// Stand-in for xUtils 2 (com.lidroid.xutils), not served by any registry: display options handed to BitmapLoadCallBack (none used).
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {
}
