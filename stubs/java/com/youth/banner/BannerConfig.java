// Stand-in for the Banner library's BannerConfig (outside library, not served by Maven Central): the style
// constant this app names. Style 0 is the default: dots under the pages when there is more than one.
package com.youth.banner;

public class BannerConfig {
    public static final int NOT_INDICATOR = -1;
}
