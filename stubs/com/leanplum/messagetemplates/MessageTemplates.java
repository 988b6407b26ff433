package com.leanplum.messagetemplates;

import android.content.Context;

/**
 * Stand-in for Leanplum's message templates (their renderer is not rebuilt): there is nothing to
 * draw here, so registering them leaves Leanplum.showMessage as it is.
 */
public class MessageTemplates {
    public static void register(Context context) {
    }
}
