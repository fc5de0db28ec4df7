/* Stand-in for the Umeng push SDK (not served by any registry here): a plain local push service; registration hands back an id, and a message is an Intent whose "body" extra is the push JSON. */
package com.umeng.message;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class UmengBaseIntentService extends IntentService {
    public UmengBaseIntentService() {
        super("UmengBaseIntentService");
    }

    /** A start carrying a "body" extra is a delivered message; other starts only keep the service up. */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && intent.hasExtra("body")) {
            onMessage(this, intent);
        }
    }

    protected void onMessage(Context context, Intent intent) {
    }
}
