/*
 * Collects bag tags in a TagsAdapter list, then hands them and the order id to FinshScanDialog;
 * the dialog's scanSucc callback closes the screen. The two static helpers, onTagEntered and
 * typedTag, hold the field handling that RewashActivity shares. onTagEntered turns Enter into a
 * single add. typedTag reads the typed code, clears the field and checks it against the list. Each
 * row's memo edits are written into the UploadTagno the adapter holds, so the list handed to the
 * dialog carries the memos.
 */
package com.calvedor.sender.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvedor.sender.R;
import com.calvedor.sender.dialog.FinshScanDialog;
import com.calvedor.sender.model.UploadTagno;
import com.calvedor.sender.model.UploadTagnos;
import com.calvedor.sender.view.OperationToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Bag tags of a paid order, typed into the field (a scanner that types lands there too) and
 * submitted through FinshScanDialog. The screen closes once the bags are saved.
 */
public class ScanTagnoActivity extends InitActivity implements View.OnClickListener, FinshScanDialog.ScanSuccListener {
    String orderId;
    EditText tagnoEdit;
    View addBtn;
    View commitBtn;
    TagsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_scan_tagno);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
        // The id is only passed on to the dialog; a missing extra gives null.
        orderId = getIntent().getStringExtra("order_id");
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.scan_fetch_tagno);
        findViewById(R.id.btn_left).setOnClickListener(this);
        tagnoEdit = (EditText) findViewById(R.id.et_tagno);
        onTagEntered(tagnoEdit, new Runnable() {
            @Override
            public void run() {
                addTag();
            }
        });
        addBtn = findViewById(R.id.btn_add_tag);
        addBtn.setOnClickListener(this);
        commitBtn = findViewById(R.id.btn_commit);
        commitBtn.setOnClickListener(this);
        // The adapter keeps this list itself and getUploadTagnos returns the same object, so later
        // reads see every add and delete.
        adapter = new TagsAdapter(this, new ArrayList<UploadTagno>());
        ((ListView) findViewById(R.id.lv_tags)).setAdapter(adapter);
    }

    private void addTag() {
        // typedTag rejects a duplicate with a toast, and addTags would skip one again, so a code
        // is listed once.
        UploadTagno tag = typedTag(tagnoEdit, adapter.getUploadTagnos());
        if (tag != null) {
            adapter.addTags(Collections.singletonList(tag));
        }
    }

    /**
     * Runs add once for each tag entered in the field: Enter from the keyboard or a scanner
     * reaches the listener twice (down and up), the IME action once.
     */
    static void onTagEntered(EditText edit, final Runnable add) {
        edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A null event means a keyboard action. For a key event only the down half runs
                // add, so one Enter press adds one tag, not two.
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    add.run();
                }
                // Returning true marks every editor action as handled, so the default handling,
                // such as moving focus, does not follow.
                return true;
            }
        });
    }

    /**
     * The tag typed into the field, which is then cleared; null for blank input, or for a tag
     * already listed, which is told to the user.
     */
    static UploadTagno typedTag(EditText edit, List<UploadTagno> listed) {
        // Trimming stores " A12 " as "A12". Whitespace-only input counts as blank and leaves the
        // field untouched.
        String code = edit.getText().toString().trim();
        if (code.length() == 0) {
            return null;
        }
        // Cleared before the duplicate check, so a repeated scan still empties the field, ready
        // for the next tag.
        edit.setText("");
        UploadTagno tag = new UploadTagno(code);
        // contains goes by UploadTagno.equals, the same test that addTags and the row's delete
        // use.
        if (listed.contains(tag)) {
            OperationToast.showOperationResult(edit.getContext(), "袋号已添加：" + code, Toast.LENGTH_SHORT);
            return null;
        }
        return tag;
    }

    @Override
    public void onClick(View v) {
        if (v == addBtn) {
            addTag();
        } else if (v == commitBtn) {
            // An empty list never reaches the dialog; the user is told to scan first.
            if (adapter.getUploadTagnos().isEmpty()) {
                OperationToast.showOperationResult(this, "请先扫描袋号", Toast.LENGTH_SHORT);
                return;
            }
            FinshScanDialog dialog = new FinshScanDialog(this).builder();
            dialog.setOrderId(orderId);
            // The dialog gets the adapter's current list wrapped in UploadTagnos, memos included.
            dialog.setTagnos(new UploadTagnos(adapter.getUploadTagnos()));
            dialog.setSanSuccListener(this);
            dialog.show();
        } else {
            // Any other click comes from the title's left button.
            finish();
        }
    }

    @Override
    public void scanSucc() {
        finish();
    }

    @Override
    protected void handlerMessage(Message msg) {
    }

    /**
     * The listed tags, one row each with its code, a memo switch (isShow opens the memo field)
     * and delete.
     */
    public static class TagsAdapter extends BaseAdapter {
        private Context context;
        /**
         * Owned through the caller's reference. setUploadTagnos swaps it without
         * notifyDataSetChanged, so the caller must refresh the rows afterwards.
         */
        private List<UploadTagno> uploadTagnos;

        public TagsAdapter(Context context, List<UploadTagno> uploadTagnos) {
            this.context = context;
            this.uploadTagnos = uploadTagnos;
        }

        public List<UploadTagno> getUploadTagnos() {
            return uploadTagnos;
        }

        public void setUploadTagnos(List<UploadTagno> uploadTagnos) {
            this.uploadTagnos = uploadTagnos;
        }

        /**
         * Appends the tags not listed yet (same bag code) and refreshes the rows.
         */
        public void addTags(List<UploadTagno> tags) {
            for (UploadTagno tag : tags) {
                if (!uploadTagnos.contains(tag)) {
                    uploadTagnos.add(tag);
                }
            }
            // Refreshes the rows even when every tag was already listed and nothing was added.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return uploadTagnos.size();
        }

        @Override
        public Object getItem(int position) {
            return uploadTagnos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled across positions, so the watcher is attached once per inflated
            // row. It finds its item through the field's tag instead of capturing one.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.scan_tag_item, null);
                final EditText memo = (EditText) convertView.findViewById(R.id.et_memo);
                memo.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // The field's tag is the row's current UploadTagno, null while rebinding.
                        if (memo.getTag() != null) {
                            ((UploadTagno) memo.getTag()).setMemo(s.toString());
                        }
                    }
                });
            }
            final UploadTagno tag = uploadTagnos.get(position);
            ((TextView) convertView.findViewById(R.id.tv_tagno)).setText(tag.getBagCode());
            EditText memo = (EditText) convertView.findViewById(R.id.et_memo);
            // setText fires the watcher. With the tag cleared first, a row recycled from tag A to
            // tag B does not write B's memo into A.
            memo.setTag(null);
            memo.setText(tag.getMemo());
            memo.setTag(tag);
            // The field's visibility follows the item's own flag, so a recycled row shows the
            // right state for its current item.
            memo.setVisibility(tag.isShow() ? View.VISIBLE : View.GONE);
            // Listeners are set again on every bind, so they always point at this position's item,
            // not an earlier one.
            convertView.findViewById(R.id.tv_memo_switch).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tag.setIsShow(!tag.isShow());
                    notifyDataSetChanged();
                }
            });
            convertView.findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the first entry equal to this item, then redraws so the positions
                    // close up.
                    uploadTagnos.remove(tag);
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }
}
