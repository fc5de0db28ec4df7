package com.calvedor.sender.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import com.calvedor.sender.R;
import com.calvedor.sender.view.HistoryResultView;

import java.util.Calendar;

/**
 * Past work by day: the user picks a day and queries it; HistoryResultView
 * shows that day's pick-up and send-back counts and opens their lists.
 */
public class HistoryActivity extends InitActivity implements View.OnClickListener {

    Button btnQuery;
    DatePicker datePicker;
    HistoryResultView historyResultView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_history);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initViews() {
        // Today first.
        Calendar today = Calendar.getInstance();
        datePicker = (DatePicker) findViewById(R.id.dp_history_day);
        datePicker.init(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), null);
        btnQuery = (Button) findViewById(R.id.btn_history_query);
        btnQuery.setOnClickListener(this);
        historyResultView = (HistoryResultView) findViewById(R.id.view_history_result);
    }

    @Override
    protected void handlerMessage(Message msg) {
    }

    @Override
    public void onClick(View v) {
        if (v == btnQuery) {
            // yyyy-MM-dd, the form the lists use for their "day"; the picker's month counts from 0.
            String day = String.format("%04d-%02d-%02d", datePicker.getYear(),
                    datePicker.getMonth() + 1, datePicker.getDayOfMonth());
            historyResultView.setDateAndLoading(day, this);
        }
    }
}
