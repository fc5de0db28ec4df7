/*
 * Alert screen whose prompt text depends on the "type" extra. Both buttons end it, but only the go
 * button first brings MainActivity forward with operation 1.
 */
package com.calvedor.sender.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.calvedor.sender.R;

/**
 * Alert opened by NotifyService: "type" 1 means orders wait to be accepted, 2 means accepted
 * orders wait to be fetched. Its go button opens the pick-up tab of MainActivity.
 */
public class AcceptOrderActivity extends InitActivity implements View.OnClickListener {

    View goBtn;
    View closeBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before super.onCreate, because the base onCreate runs initViews,
        // which looks the views up.
        setContentView(R.layout.activity_accept_order);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initViews() {
        TextView prompt = (TextView) findViewById(R.id.tv_accept_prompt);
        // A missing extra defaults to 1, so any value other than 2 (for example 3) shows the
        // pre-order text.
        prompt.setText(getIntent().getIntExtra("type", 1) == 2 ? R.string.notice_fetch_order : R.string.notice_pre_order);
        goBtn = findViewById(R.id.btn_accept_go);
        closeBtn = findViewById(R.id.btn_accept_close);
        goBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
    }

    @Override
    protected void handlerMessage(Message msg) {
    }

    @Override
    public void onClick(View v) {
        if (v == goBtn) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("operation", 1);
            // CLEAR_TOP with SINGLE_TOP reuses a running MainActivity and clears the screens above
            // it, instead of stacking a new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        // Runs for either button, so the close button only dismisses the alert.
        finish();
    }
}
