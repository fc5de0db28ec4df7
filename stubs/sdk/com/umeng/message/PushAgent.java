/* Stand-in for the Umeng push SDK (not served by any registry here): a plain local push service; registration hands back an id, and a message is an Intent whose "body" extra is the push JSON. */
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushAgent {
    private static PushAgent instance;
    private final Context context;
    private boolean enabled;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    /** Registers this device and hands its id to the callback. */
    public void enable(IUmengRegisterCallback callback) {
        enable();
        if (callback != null) {
            callback.onRegistered(registrationId(context));
        }
    }

    public void enable() {
        enabled = true;
        registrationId(context);
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** The service is declared in the app's manifest; pushes are Intents sent to it directly. */
    public <U extends UmengBaseIntentService> void setPushIntentServiceClass(Class<U> clz) {
    }

    /** The device's id, made once and kept. */
    static String registrationId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("push_standin", Context.MODE_PRIVATE);
        String id = prefs.getString("registration_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("registration_id", id).commit();
        }
        return id;
    }
}
