/*
 * Base class with a public BrowserActivity field that starts null.
 */
package listener;

import app.browser.BrowserActivity;

// The download listener: the activity whose download panel shows the task
public class DownloadCallback {
    public BrowserActivity activity;
}
