package com.leanplum.callbacks;

import android.content.Context;

/**
 * Handles embedded Url inside In-App Messages. Return true if the url has been
 * intercepted and handled. Return false if the app should handle this like a
 * normal url.
 */
 public abstract class EmbeddedHTMLUrlCallback {
    public abstract boolean onEmbeddedUrl(Context context, String Url);
}
