/*
 * Signs a user in against the server and remembers the credentials and the push-registration
 * token. onCreate may start an update check and, if no token is stored, asks the push library for
 * one, polling through the activity handler until it appears. login validates the two fields and
 * posts name, password, device type and token through loginVolley, whose success and failure codes
 * come back to handlerMessage. On success the reply's user is stored in UserInfosPref,
 * MainActivity is started and this screen finishes; any other outcome shows a toast.
 */
package com.calvedor.sender.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.calvedor.sender.Const;
import com.calvedor.sender.R;
import com.calvedor.sender.SenderApplication;
import com.calvedor.sender.helper.ApkUpdateHelper2;
import com.calvedor.sender.model.User;
import com.calvedor.sender.net.MyVolley;
import com.calvedor.sender.resp.LoginResp;
import com.calvedor.sender.sharef.UserInfosPref;
import com.calvedor.sender.util.JsonParser;
import com.calvedor.sender.util.NetworkUtil;
import com.calvedor.sender.view.OperationToast;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

/**
 * Sign-in screen. A successful reply stores the entered name, the password when the save box is
 * checked, and the returned user profile, then hands over to MainActivity.
 */
public class LoginActivity extends InitActivity implements View.OnClickListener {

    LinearLayout loginBtn;
    EditText userNameEdit;
    EditText pwdEdit;
    CheckBox saveInfosBox;
    LinearLayout saveInfosLay;

    /**
     * Bound to MSG_LOGIN_SUCC and MSG_LOGIN_FAIL in initData; those are the message codes the
     * login reply arrives under in handlerMessage.
     */
    MyVolley loginVolley;

    /**
     * Filled from the trimmed fields in login and read again in handlerMessage, so the name and
     * password saved are exactly the ones that were sent.
     */
    String userName;
    String pwd;
    /**
     * Sent as the deviceType request parameter; nothing in this class changes it from 1.
     */
    int deviceType = 1;
    UserInfosPref userInfos;
    ApkUpdateHelper2 updateHelper;
    SenderApplication senderApplication;

    /**
     * Empty until the push library has registered the device; once non-empty it is written to
     * userInfos so later logins read it from there.
     */
    String deviceToken;
    PushAgent mPushAgent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login);
        super.onCreate(savedInstanceState);
        // The update check passes false here, while MainActivity makes the same check with true.
        if (UserInfosPref.getInstance(this).isUpdateCheck()) {
            updateHelper = new ApkUpdateHelper2(this);
            updateHelper.check(false);
        }
        senderApplication = (SenderApplication) getApplication();
        mPushAgent = senderApplication.getPushAgent();

        // userInfos is only assigned in initData, so this line needs initData to have run during
        // super.onCreate.
        deviceToken = userInfos.getUmengToken();
        if (TextUtils.isEmpty(deviceToken)) {
            deviceToken = UmengRegistrar.getRegistrationId(this);
            // Called after a fresh lookup, so an id that is already available is saved at once and
            // only a still-missing one starts polling.
            getDeviceToke();
        }
    }

    /**
     * 若友盟deviceToken尚未就绪，通过handler轮询获取，否则直接保存.
     */
    private void getDeviceToke() {
        // The first poll message goes out without delay; retries are delayed in handlerMessage.
        if (TextUtils.isEmpty(deviceToken)) {
            getHandler().obtainMessage(Const.Message.MSG_GET_DEVICE_TOKEN).sendToTarget();
        } else {
            userInfos.setUmengToken(deviceToken);
        }
    }

    @Override
    protected void initData() {
        userInfos = UserInfosPref.getInstance(this);
        loginVolley = new MyVolley(this, Const.Message.MSG_LOGIN_SUCC, Const.Message.MSG_LOGIN_FAIL);
    }

    @Override
    protected void initViews() {
        loginBtn = (LinearLayout) findViewById(R.id.btn_login);
        userNameEdit = (EditText) findViewById(R.id.et_login_username);
        pwdEdit = (EditText) findViewById(R.id.et_login_pwd);
        saveInfosBox = (CheckBox) findViewById(R.id.cb_save_login);
        // The box starts from the saved flag, and the listener below writes every later change
        // back, so the two stay in step.
        saveInfosBox.setChecked(userInfos.isSavePwd());
        saveInfosLay = (LinearLayout) findViewById(R.id.ll_save_login);
        saveInfosLay.setOnClickListener(this);

        userNameEdit.setText(userInfos.getUserName());
        if (userInfos.isSavePwd()) {
            pwdEdit.setText(userInfos.getPwd());
        }

        saveInfosBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                userInfos.setSavePwd(checked);
            }
        });
        loginBtn.setOnClickListener(this);
    }

    @Override
    protected void handlerMessage(Message msg) {
        switch (msg.what) {
            case Const.Message.MSG_LOGIN_SUCC:
                // Any other arg1 means the server answered but refused; msg.obj then holds text
                // that is shown as is.
                if (msg.arg1 == Const.Request.REQUEST_SUCC) {
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    // The name is saved on every successful login; the password only when the save
                    // box is checked, else the stored one is cleared.
                    userInfos.saveUserName(userName);
                    userInfos.savePwd(saveInfosBox.isChecked() ? pwd : "");
                    // The reply body is parsed into LoginResp and its data saved as the current
                    // user, which MyQRCode later reads back through UserInfosPref.
                    LoginResp respSucc = JsonParser.jsonToObject("" + msg.obj, LoginResp.class);
                    User detail = respSucc.getData();
                    userInfos.saveUser(detail);
                    finish();
                } else {
                    OperationToast.showOperationResult(LoginActivity.this, "" + msg.obj, Toast.LENGTH_SHORT);
                }
                break;
            case Const.Message.MSG_LOGIN_FAIL:
                OperationToast.showOperationResult(LoginActivity.this, getResources().getString(R.string.login_fail_network), Toast.LENGTH_SHORT);
                break;
            // Retries every 200 ms until the push library returns a non-empty id; for example, if
            // the id appears on the third try it is stored about 400 ms after the first message.
            case Const.Message.MSG_GET_DEVICE_TOKEN:
                deviceToken = UmengRegistrar.getRegistrationId(this);
                if (TextUtils.isEmpty(deviceToken)) {
                    Message msgGetToken = getHandler().obtainMessage(Const.Message.MSG_GET_DEVICE_TOKEN);
                    getHandler().sendMessageDelayed(msgGetToken, 200);
                } else {
                    userInfos.setUmengToken(deviceToken);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is consumed and does nothing.
        if (item.getItemId() == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        if (view == loginBtn) {
            login();
        } else if (view == saveInfosLay) {
            saveInfosBox.setChecked(!saveInfosBox.isChecked());
        }
    }

    private void login() {
        // Without a network no request is built and the fields are not even read.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            showMessageToast(getResources().getString(R.string.login_fail_network));
        } else {
            deviceToken = userInfos.getUmengToken();
            if (TextUtils.isEmpty(deviceToken)) {
                // When no token has been stored yet, the request still goes out carrying a fixed
                // literal as the token.
                deviceToken = "sunway";
            }
            Log.e("--------------------", "device token:" + deviceToken);
            userName = userNameEdit.getText().toString().trim();
            pwd = pwdEdit.getText().toString().trim();
            // The name is checked before the password, so at most one hint toast appears per tap
            // and the request is skipped.
            if (TextUtils.isEmpty(userName)) {
                showMessageToast(getResources().getString(R.string.edit_username));
                return;
            }
            if (TextUtils.isEmpty(pwd)) {
                showMessageToast(getResources().getString(R.string.edit_pwd));
                return;
            }
            // Parameters are added to the same loginVolley object on every tap before posting.
            loginVolley.addParams("userName", userName);
            loginVolley.addParams("password", pwd);
            loginVolley.addParams("deviceType", deviceType);
            loginVolley.addParams("deviceToken", deviceToken);
            loginVolley.requestPost(Const.Request.login
                    , getLoadingDialog(getResources().getString(R.string.loading))
                    , getHandler());
        }
    }
}
