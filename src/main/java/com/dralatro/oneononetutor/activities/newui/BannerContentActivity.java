package com.dralatro.oneononetutor.activities.newui;

/**
 * Shows the page a banner links to (extra "url"). A banner has no message id, so nothing is
 * reported as read.
 */
public class BannerContentActivity extends MessageContentActivity {
}
