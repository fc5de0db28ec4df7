/*
 * Keeps the operator's login state in the private "user_infos" SharedPreferences file, one key per
 * value. getInstance hands out one shared object per application context. The logged-in User is
 * stored as Gson JSON under "user", so getUser and getOperId parse the stored text again on every
 * call. Every setter writes with commit(), which blocks the calling thread until the value is on
 * disk.
 */
package com.calvedor.sender.sharef;

import android.content.Context;
import android.content.SharedPreferences;

import com.calvedor.sender.model.User;
import com.calvedor.sender.util.JsonParser;

/**
 * The operator's stored login: name, password, the logged-in user (null when logged out), the
 * push token and the update-check and exit flags.
 */
public class UserInfosPref {
    private static UserInfosPref instance;
    private final Context appContext;
    private final SharedPreferences prefs;

    private UserInfosPref(Context appContext) {
        this.appContext = appContext;
        prefs = appContext.getSharedPreferences("user_infos", Context.MODE_PRIVATE);
    }

    public static synchronized UserInfosPref getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // Any context is reduced to its application context first, and a different application
        // context replaces the held object, so the instance never outlives the context it reads
        // from.
        if (instance == null || instance.appContext != appContext) {
            instance = new UserInfosPref(appContext);
        }
        return instance;
    }

    public User getUser() {
        // A missing key gives null text, which Gson turns into null; text that fails to parse also
        // gives null because jsonToObject catches the exception.
        return JsonParser.jsonToObject(prefs.getString("user", null), User.class);
    }

    public void saveUser(User user) {
        // Saving null puts a null string, which SharedPreferences treats as removing the key, so
        // getUser then returns null and getOperId returns "".
        prefs.edit().putString("user", user == null ? null : JsonParser.ObjectToJsonStr(user)).commit();
    }

    /**
     * The operator id of the stored user, or "" when logged out.
     */
    public String getOperId() {
        User user = getUser();
        return user == null || user.getDetail() == null ? "" : user.getDetail().getId();
    }

    public String getUserName() {
        return prefs.getString("user_name", "");
    }

    public void saveUserName(String userName) {
        prefs.edit().putString("user_name", userName).commit();
    }

    public String getPwd() {
        return prefs.getString("pwd", "");
    }

    public void savePwd(String pwd) {
        prefs.edit().putString("pwd", pwd).commit();
    }

    public boolean isSavePwd() {
        return prefs.getBoolean("save_pwd", false);
    }

    public void setSavePwd(boolean savePwd) {
        prefs.edit().putBoolean("save_pwd", savePwd).commit();
    }

    public String getUmengToken() {
        return prefs.getString("umeng_token", "");
    }

    public void setUmengToken(String token) {
        prefs.edit().putString("umeng_token", token).commit();
    }

    public boolean isUpdateCheck() {
        // The default is true, so the update check stays on until setUpdateCheck(false) has been
        // stored.
        return prefs.getBoolean("update_check", true);
    }

    public void setUpdateCheck(boolean check) {
        prefs.edit().putBoolean("update_check", check).commit();
    }

    public void setExit(boolean exit) {
        prefs.edit().putBoolean("exit", exit).commit();
    }
}
