/*
 * Shows a modal drop-down of reason strings under an anchor view, with a footer that holds a
 * label, a text field and a submit button, and passes the chosen reason to a
 * CustomerServiceListener. show stores the anchor, the list and the listener in fields shared with
 * the adapter and the click handlers. It then builds the popup and swaps its adapter for a
 * HeaderViewListAdapter that adds the footer. Tapping a row records it in CSAdapter and updates
 * the footer label. The submit button reports the row text, or the typed text for the last row,
 * and then dismisses the popup.
 */
package com.calvedor.sender.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvedor.sender.R;
import com.mcxiaoke.popupmenu.ListPopupWindowCompat;

import java.util.ArrayList;

public class CustomerServiceWindow implements View.OnClickListener {
    private CustomerServiceListener listener;
    private Context context;
    private ListPopupWindowCompat mPopup;
    private View anchorView;

    /**
     * Created once with the window, so the selected index carries over between show calls; it
     * starts at 0, the first row.
     */
    private CSAdapter baseAdapter = new CSAdapter();
    private ArrayList<String> mLists;
    private String reason;
    EditText otherEdit;
    TextView otherText;

    public void show(View anchorView, ArrayList<String> submitLists, CustomerServiceListener listener) {
        this.listener = listener;
        // context must be an Activity, because the dimming steps below cast it to one.
        this.context = anchorView.getContext();
        this.anchorView = anchorView;
        this.mLists = submitLists;

        mPopup = new ListPopupWindowCompat(anchorView.getContext());
        mPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mPopup.setAnchorView(anchorView);
        mPopup.setModal(true);
        mPopup.setPromptPosition(ListPopupWindowCompat.POSITION_PROMPT_ABOVE);
        mPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                baseAdapter.setSelectedIndex(position);
                setreasonText(position);

            }
        });

        mPopup.setAdapter(baseAdapter);
        mPopup.setContentWidth(anchorView.getWidth());
        mPopup.setHeight(AbsListView.LayoutParams.WRAP_CONTENT);
        // The drop-down is built here so that getListView, used to create the footer's
        // FixedViewInfo, has a list to return.
        mPopup.buildDropDown();

        View footer = View.inflate(context, R.layout.sendback_spinner_footer, null);
        footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        ArrayList<ListView.FixedViewInfo> footerInfo = new ArrayList<>();
        ListView.FixedViewInfo info = mPopup.getListView().new FixedViewInfo();
        info.view = footer;
        footerInfo.add(info);

        // Uses no headers and one footer; the wrapper passes rows through to baseAdapter, adds the
        // footer after them, and replaces the adapter set before buildDropDown.
        HeaderViewListAdapter adapter = new HeaderViewListAdapter(null, footerInfo, baseAdapter);
        mPopup.setAdapter(adapter);
        mPopup.setListSelector(context.getResources().getDrawable(R.drawable.sendback_reason_bg));


        View submitView = footer.findViewById(R.id.button_customercenter);

        otherText = (TextView) footer.findViewById(R.id.tv_other);
        otherEdit = (EditText) footer.findViewById(R.id.et_edit);
        // Reads whatever text the newly inflated field starts with; the listener hears it now only
        // when it is not blank.
        reason = otherEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(reason))
            listener.onSubmit(reason);


        submitView.setOnClickListener(this);

        // Restores full opacity whenever the popup closes, however it is closed, undoing the
        // dimming applied after show.
        mPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (context != null) {
                    WindowManager.LayoutParams lp = ((Activity) context).getWindow()
                            .getAttributes();
                    lp.alpha = 1f;
                    ((Activity) context).getWindow().setAttributes(lp);
                }
            }
        });
        mPopup.show();

        // Dims the activity window to 0.8 alpha while the popup is open; the dismiss listener sets
        // it back to 1.
        if (context != null) {
            WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
            lp.alpha = 0.8f;
            ((Activity) context).getWindow().setAttributes(lp);
        }
    }


    /**
     * Rows 0 to 2 put a fixed text in the footer label and row 3 asks for input; other positions
     * leave the label as it was. These texts do not come from mLists.
     */
    private void setreasonText(int position) {
        if (position == 0) {
            otherText.setText("客户时间另约");
        } else if (position == 1) {
            otherText.setText("客户电话无法接通");
        } else if (position == 2) {
            otherText.setText("客户自取");
        } else if (position == 3) {
            otherText.setText("请输入原因:");
            // reason here holds the value last read, either in show or on a submit click, not the
            // field's current text.
            if (!TextUtils.isEmpty(reason))
                listener.onSubmit(reason);
        }

    }

    public void resetLocation() {

    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_customercenter) {
            if (listener != null) {
                // Since the index starts at 0, submitting without a tap sends the first entry.
                // With four entries, indices 0 to 2 send the mLists text and 3 sends the typed
                // text; with one entry, only typed text can be sent.
                int index = baseAdapter.getSelectedIndex();
                // List entries before the last one are submitted as they are; the last one asks
                // for a typed reason, which is submitted when there is one.
                reason = otherEdit.getText().toString().trim();
                if (index >= 0 && index < mLists.size() - 1) {
                    listener.onSubmit(mLists.get(index));
                } else if (!TextUtils.isEmpty(reason)) {
                    listener.onSubmit(reason);
                }
            }
            // The popup is dismissed even when nothing was submitted. Dropping it makes a later
            // show build a new one.
            if (mPopup != null) {
                mPopup.dismiss();
                mPopup = null;
            }
        }
    }

    public interface CustomerServiceListener {
        void onSubmit(String reason);
    }

    public static class Holder {
        public CheckedTextView tvTitle;
    }

    private class CSAdapter extends BaseAdapter {
        /**
         * Position of the checked row; setSelectedIndex redraws the rows so the check mark moves.
         */
        public int selectedIndex;

        public int getSelectedIndex() {
            return selectedIndex;
        }

        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mLists == null ? 0 : mLists.size();
        }

        @Override
        public Object getItem(int position) {
            return mLists == null ? null : mLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each new row view keeps a Holder in its tag, so reused views skip findViewById.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.sendback_spinner_item, null);
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                Holder holder = new Holder();
                holder.tvTitle = (CheckedTextView) convertView.findViewById(R.id.tv_title);
                convertView.setTag(holder);
            }

            Holder holder = (Holder) convertView.getTag();
            holder.tvTitle.setText(mLists.get(position));
            // Both checked and selected follow selectedIndex, so only the row at that index looks
            // chosen.
            holder.tvTitle.setChecked(position == getSelectedIndex());
            holder.tvTitle.setSelected(position == getSelectedIndex());

            return convertView;
        }
    }
}
