// Stand-in for SmartRefreshLayout's RefreshLayout interface (outside library, not served by Maven Central):
// the type the refresh and load-more listeners receive.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
}
