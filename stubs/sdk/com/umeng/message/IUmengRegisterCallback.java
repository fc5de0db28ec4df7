/* Stand-in for the Umeng push SDK (not served by any registry here): a plain local push service; registration hands back an id, and a message is an Intent whose "body" extra is the push JSON. */
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onRegistered(String registrationId);
}
