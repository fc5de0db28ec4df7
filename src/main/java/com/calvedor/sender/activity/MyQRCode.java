/*
 * Shows the signed-in operator's name and id together with a code image built by QrHelper from
 * that id and the app logo. initData reads both values from the user saved in UserInfosPref, so a
 * stored user with its detail must exist before this screen opens. initViews fills the texts,
 * decodes the logo and then calls setCode.
 */
package com.calvedor.sender.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvedor.sender.R;
import com.calvedor.sender.helper.QrHelper;
import com.calvedor.sender.sharef.UserInfosPref;
import com.google.zxing.BarcodeFormat;

public class MyQRCode extends InitActivity implements View.OnClickListener {

    Button btnLeft, btnRight;
    TextView textTitle, textName, textID;
    ImageView imgQRCode;

    UserInfosPref userInfos;
    String operID, name;
    Bitmap qrCode, logo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_qrcode);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
        userInfos = UserInfosPref.getInstance(this);
        // Needs getUser() and its getDetail() to be non-null.
        operID = userInfos.getUser().getDetail().getId();
        name = userInfos.getUser().getDetail().getOperName();
    }

    @Override
    protected void initViews() {
        btnLeft = (Button)findViewById(R.id.btn_left);
        btnRight = (Button)findViewById(R.id.btn_right);
        textTitle = (TextView)findViewById(R.id.tv_title);

        btnLeft.setVisibility(View.VISIBLE);
        btnLeft.setOnClickListener(this);
        btnRight.setVisibility(View.GONE);
        textTitle.setText(R.string.my_qrcode);

        textName = (TextView)findViewById(R.id.tv_qrcode_my_name);
        textID = (TextView)findViewById(R.id.tv_qrcode_my_id);
        imgQRCode = (ImageView)findViewById(R.id.img_my_qrcode);

        textName.setText(name);
        textID.setText(operID);

        logo = BitmapFactory.decodeResource(super.getResources(), R.mipmap.logo);
        setCode();
    }

    private void setCode(){

        // If createCode throws, the exception is dropped and qrCode keeps its earlier value, null
        // on the first call, so the image view then gets no bitmap.
        try {
            qrCode =  QrHelper.createCode(operID, logo, BarcodeFormat.QR_CODE);
        }catch (Exception e){
        }
        imgQRCode.setImageBitmap(qrCode);
    }

    @Override
    protected void handlerMessage(Message msg) {

    }

    @Override
    public void onClick(View v) {
        if (v == btnLeft) {
            finish();
        }
    }
}
