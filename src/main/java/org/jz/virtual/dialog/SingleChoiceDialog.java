/*
 * List dialog for picking one item and confirming it. Tapping a row first notifies an optional
 * pick listener, then marks the row in the adapter and records its position. The confirm button
 * passes that position to onSelect and dismisses through self. show() calls applyTheme, which
 * colors the title, button and dividers and refreshes the adapter. So setAdapter must come before
 * show(), and build() before any tap on confirm.
 */
package org.jz.virtual.dialog;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.elrerel.virtual.R;

public class SingleChoiceDialog extends BaseDialog {
    private ListView listView;
    private TextView positiveButton;
    private TextView titleView;

    private BaseListAdapter adapter;
    /**
     * Reported on confirm; it stays 0 until a row is tapped or setSelectedIndex is called.
     */
    private int selectedIndex;

    private View.OnClickListener positiveClickListener;
    private AdapterView.OnItemClickListener itemClickListener;
    private ItemPickListener itemPickListener;

    protected View titleDivider;
    protected View listContainer;
    protected View bottomDivider;

    public interface ItemPickListener {
        public void onItemPick(AdapterView<?> parent, View view, int position,
                long id);
    }

    public SingleChoiceDialog(Context context) {
        super(context);
    }

     @Override
    public void setTitle(int titleResid) {
        titleView.setText(titleResid);
    }

     public void setPositiveButton(int titleResid,DialogClickListener listener){
        positiveButton.setText(titleResid);
        positiveListener=listener;
     }

    @Override
    public void initListeners() {
        positiveClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != positiveListener) {
                    // Example: setSelectedIndex(2) with no tap, then confirm, gives onSelect(2);
                    // after tapping row 4 it would give onSelect(4).
                    positiveListener.onSelect(selectedIndex);
                }
                self.dismiss();
            }
        };
        itemClickListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (itemPickListener != null) {
                    // Unlike the grid dialog, the pick listener runs before the adapter highlight
                    // and selectedIndex change, so it still sees the previous selection.
                    itemPickListener.onItemPick(parent, view, position, id);
                }
                adapter.setSelectedPosition(position);
                adapter.notifyDataSetChanged();
                selectedIndex = position;
            }
        };
    }

    @Override
    public void findViews() {
        titleDivider = contentView.findViewById(R.id.dialog_title_divider);
        titleView = contentView.findViewById(R.id.dialog_title);
        // Same id as listView; both fields hold one view.
        listContainer = contentView.findViewById(R.id.dialog_center_listview);
        bottomDivider = contentView.findViewById(R.id.dialog_bottom_divider);
        positiveButton = contentView.findViewById(R.id.positive);
        listView = contentView.findViewById(R.id.dialog_center_listview);

        positiveButton.setOnClickListener(positiveClickListener);
    }

    public void setAdapter(BaseListAdapter adapter) {
        this.adapter = adapter;
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    public void setSelectedIndex(int selectedIndex) {
        // Sets only the index reported on confirm and leaves the adapter's highlighted row
        // unchanged, so showing the same row as selected needs the adapter marked as well.
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_adapter;
    }

    public void setOnItemPickListener(ItemPickListener listener){
        this.itemPickListener=listener;
    }

    @Override
    public void applyTheme() {
        // As in MessageDialog, isThemeEnabled() is false, so the empty theme branches below never
        // run.
        super.applyTheme();
        applyTitleTheme();
        applyButtonTheme();
        applyTextColors();
        applyDividerColors();
        refreshAdapter();
    }

    private void applyTitleTheme() {
        if (isThemeEnabled()) {
        }
        titleView.setBackgroundResource(R.color.dialog_title_bgcolor);
        // applyButtonTheme runs next in applyTheme and replaces this background.
        positiveButton.setBackgroundResource(R.color.dialog_title_bgcolor);
    }

    private void applyButtonTheme() {
        if (isThemeEnabled()) {
        }
        positiveButton.setBackgroundResource(R.drawable.dialog_btn_bg_selector);
    }

    private void applyTextColors() {
        int title = getThemeColor(R.color.content_textcolor);
        int positive = getThemeColor(R.color.main_color);
        if (isThemeEnabled()) {
        }
        titleView.setTextColor(title);
        positiveButton.setTextColor(positive);
    }

    private void applyDividerColors() {
        if (isThemeEnabled()) {
        }
        titleDivider.setBackgroundResource(R.color.dialog_divider);
        bottomDivider.setBackgroundResource(R.color.dialog_divider);
    }


    private void refreshAdapter() {
        // Redraws the list after the theme is applied; it needs setAdapter to have run.
        adapter.notifyDataSetChanged();
    }

    private int getThemeColor(int resId) {
        return context.getResources().getColor(resId);
    }
}
