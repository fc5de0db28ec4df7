/*
 * Read-only profile screen. initData takes the stored user from UserInfosPref, and initViews
 * copies its detail fields into text views. The base onCreate runs them in that order, so the user
 * is loaded before any view is filled. No request is made here; the head portrait is fetched
 * through the shared ImageLoader instance.
 */
package com.calvedor.sender.activity;

import android.os.Bundle;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvedor.sender.R;
import com.calvedor.sender.model.Store;
import com.calvedor.sender.model.User;
import com.calvedor.sender.sharef.UserInfosPref;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The operator's head portrait, name, id, mobile and first service store with its address, all
 * from the user stored at login. The head is loaded through the ImageLoader MeFragment set up.
 */
public class PersonalInformation extends InitActivity {

    User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_personal_information);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
        // initViews reads user.getDetail() without checks, so a logged-in user with its detail
        // must already be stored when this screen opens.
        user = UserInfosPref.getInstance(this).getUser();
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.tv_info_name)).setText(user.getDetail().getOperName());
        ((TextView) findViewById(R.id.tv_info_id)).setText(user.getDetail().getId());
        ((TextView) findViewById(R.id.tv_info_mobile)).setText(user.getDetail().getOperMobile());
        // A null store list and an empty one both show the placeholder in both fields. With
        // several stores, only the first is shown, e.g. a list of 3 shows index 0.
        if (user.getDetail().getStores() == null || user.getDetail().getStores().size() == 0) {
            ((TextView) findViewById(R.id.tv_info_store)).setText(R.string.temp_no);
            ((TextView) findViewById(R.id.tv_info_store_addr)).setText(R.string.temp_no);
        } else {
            Store store = user.getDetail().getStores().get(0);
            ((TextView) findViewById(R.id.tv_info_store)).setText(store.getStoreName());
            ((TextView) findViewById(R.id.tv_info_store_addr)).setText(store.getAddress());
        }
        // Without a URL no load starts, and the image view keeps what the layout gives it.
        if (user.getHeadImgUrl() != null) {
            ImageLoader.getInstance().displayImage(user.getHeadImgUrl(),
                    (ImageView) findViewById(R.id.img_info_head));
        }
    }

    @Override
    protected void handlerMessage(Message msg) {
    }
}
