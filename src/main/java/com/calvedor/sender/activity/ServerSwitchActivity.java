/*
 * Builds one radio button per server at runtime. Each button is labelled with its name and address
 * and tagged with the address. onClick hands that tag to Const.Request.setServer, then closes the
 * screen.
 */
package com.calvedor.sender.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.calvedor.sender.Const;
import com.calvedor.sender.R;

/**
 * Testers' server switch: lists the servers Const.Request names with the current one checked.
 * Choosing one points every request at it and closes the screen with RESULT_OK; the caller then
 * returns to login.
 */
public class ServerSwitchActivity extends InitActivity implements View.OnClickListener {

    /**
     * SERVERS and NAMES are parallel: index i of one goes with index i of the other, so both need
     * the same length and order.
     */
    static final String[] SERVERS = {Const.Request.WX_SERVER, Const.Request.WXDEV_SERVER,
            Const.Request.WXTEST_SERVER};
    static final int[] NAMES = {R.string.server_release, R.string.server_dev, R.string.server_test};

    RadioGroup serverGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_server_switch);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initViews() {
        serverGroup = (RadioGroup) findViewById(R.id.rg_servers);
        for (int i = 0; i < SERVERS.length; i++) {
            RadioButton button = (RadioButton) getLayoutInflater().inflate(R.layout.server_switch_item, serverGroup, false);
            button.setText(getString(NAMES[i]) + "\n" + SERVERS[i]);
            button.setTag(SERVERS[i]);
            // The current SERVER includes the "/ldj-clerk" path, so it is matched against each
            // base address plus that suffix. If none matches, no button starts checked.
            button.setChecked(Const.Request.SERVER.equals(SERVERS[i] + "/ldj-clerk"));
            button.setOnClickListener(this);
            serverGroup.addView(button);
        }
    }

    @Override
    protected void handlerMessage(Message msg) {
    }

    @Override
    public void onClick(View v) {
        // Every button carries its address as its tag, so any click here is a server choice.
        Const.Request.setServer((String) v.getTag());
        setResult(RESULT_OK);
        finish();
    }
}
