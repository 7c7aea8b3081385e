package com.umeng.update;

/**
 * Stand-in for the Umeng update SDK's download listener (not served by any registry). The app only
 * passes it through, and the stand-in never downloads, so it declares nothing.
 */
public interface UmengDownloadListener {
}
