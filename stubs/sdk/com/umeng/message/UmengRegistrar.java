/* Stand-in for the Umeng push SDK (not served by any registry here): a plain local push service; registration hands back an id, and a message is an Intent whose "body" extra is the push JSON. */
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {
    /** The id handed out at registration, or "" before the push agent is enabled. */
    public static String getRegistrationId(Context context) {
        PushAgent agent = PushAgent.getInstance(context);
        return agent.isEnabled() ? PushAgent.registrationId(context) : "";
    }
}
