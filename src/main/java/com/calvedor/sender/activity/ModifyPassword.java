/*
 * Changes the signed-in user's password. onClick checks the three fields in turn and stops at the
 * first problem with a toast; only when all checks pass does modifyPassword post mobile, old and
 * new password through changePasswordVolley. The reply arrives in handlerMessage under the success
 * or failure code given to that volley in initData: success shows a toast and closes the screen, a
 * refused request shows the server's text, and a failed request shows a network message.
 */
package com.calvedor.sender.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calvedor.sender.Const;
import com.calvedor.sender.R;
import com.calvedor.sender.net.MyVolley;
import com.calvedor.sender.resp.ChangePasswordResp;
import com.calvedor.sender.sharef.UserInfosPref;
import com.calvedor.sender.util.JsonParser;
import com.calvedor.sender.view.OperationToast;

public class ModifyPassword extends InitActivity implements View.OnClickListener {

    Button btnLeft, btnRight, btnConfirm;
    TextView textTitle;
    UserInfosPref userInfos;

    EditText editTextOld, editTextNew, editTextConfirm;
    /**
     * All four are read again on each confirm tap, so earlier values never carry over.
     */
    String mobile, oldPassword, newPassword, confirmPassword;

    MyVolley changePasswordVolley;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_modify_password);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        btnLeft = (Button)findViewById(R.id.btn_left);
        btnRight = (Button)findViewById(R.id.btn_right);
        textTitle = (TextView)findViewById(R.id.tv_title);

        btnLeft.setVisibility(View.VISIBLE);
        btnLeft.setOnClickListener(this);
        btnRight.setVisibility(View.GONE);
        textTitle.setText(R.string.password_modify);

        editTextOld = (EditText)findViewById(R.id.et_password_now);
        editTextNew = (EditText)findViewById(R.id.et_password_new);
        editTextConfirm = (EditText)findViewById(R.id.et_password_confirm);

        btnConfirm = (Button)findViewById(R.id.btn_password_modify);
        btnConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == btnLeft){
            finish();
        }else if (v == btnConfirm){
            oldPassword = editTextOld.getText().toString().trim();
            newPassword = editTextNew.getText().toString().trim();
            confirmPassword = editTextConfirm.getText().toString().trim();
            // The account sent as "mobile" is the user name saved in UserInfosPref at login.
            mobile = userInfos.getUserName();

                // Checks run in this order: old password present, new one at least 6 characters,
                // confirmation present, then new equals confirmation. Values are trimmed first, so
                // "abc12" with surrounding spaces is still 5 characters and rejected before the
                // confirmation is looked at.
                if (TextUtils.isEmpty(oldPassword)) {
                    Toast.makeText(getApplicationContext(), "请输入当前密码", Toast.LENGTH_SHORT).show();
                } else {
                    if (TextUtils.isEmpty(newPassword) || newPassword.length() < 6) {
                        Toast.makeText(getApplicationContext(), "请输入6~20位新密码", Toast.LENGTH_SHORT).show();
                    } else {
                        if (TextUtils.isEmpty(confirmPassword)) {
                            Toast.makeText(getApplicationContext(), "请再次确认新密码", Toast.LENGTH_SHORT).show();
                        } else {
                            if (!newPassword.equals(confirmPassword)) {
                                Toast.makeText(getApplicationContext(), "新密码和确认密码不一致", Toast.LENGTH_SHORT).show();
                            } else {
                                modifyPassword();
                            }
                        }
                    }
                }
        }
    }

    private void modifyPassword() {

        // The same changePasswordVolley object is used for every request.
        changePasswordVolley.addParams("mobile", mobile);
        changePasswordVolley.addParams("oldPassword", oldPassword);
        changePasswordVolley.addParams("newPassword", newPassword);
        changePasswordVolley.requestPost(Const.Request.changePassword
                , getLoadingDialog(getResources().getString(R.string.loading))
                , getHandler());
    }

    @Override
    protected void initData() {
        userInfos = UserInfosPref.getInstance(this);
        changePasswordVolley = new MyVolley(this, Const.Message.MSG_CHANGE_PASSWORD_SUCC, Const.Message.MSG_CHANGE_PASSWORD_FAIL);
    }

    @Override
    protected void handlerMessage(Message msg) {
        switch (msg.what) {
            case Const.Message.MSG_CHANGE_PASSWORD_SUCC:
                // Any other arg1 means the server refused; msg.obj then holds text that is shown
                // as is and the screen stays open.
                if (msg.arg1 == Const.Request.REQUEST_SUCC) {
                    ChangePasswordResp respSucc = JsonParser.jsonToObject("" + msg.obj, ChangePasswordResp.class);
                    Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    OperationToast.showOperationResult(ModifyPassword.this, "" + msg.obj, Toast.LENGTH_SHORT);
                }
                break;
            case Const.Message.MSG_CHANGE_PASSWORD_FAIL:
                OperationToast.showOperationResult(ModifyPassword.this, getResources().getString(R.string.change_fail_network), Toast.LENGTH_SHORT);
                break;
        }
    }
}
