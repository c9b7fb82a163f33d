/*
 * Dialog showing a grid of choices with one confirm button. Tapping a cell marks it in the
 * adapter, records its position and reports it to an optional pick listener. The confirm button
 * then passes the recorded position to the DialogClickListener's onSelect and dismisses.
 * setAdapter must be called before cells respond to taps, and build() before confirming, since
 * dismissal goes through self.
 */
package org.jz.virtual.dialog;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import org.elrerel.virtual.R;

public class GridChoiceDialog extends BaseDialog {
    private GridView gridView;
    private TextView positiveButton;
    private TextView titleView;

    private BaseListAdapter adapter;
    /**
     * Starts at 0 and has no setter, so confirming without tapping reports index 0.
     */
    private int selectedIndex;

    private View.OnClickListener positiveClickListener;
    private AdapterView.OnItemClickListener itemClickListener;
    private GridItemPickListener itemPickListener;

    protected View titleDivider;
    protected View gridContainer;
    protected View bottomDivider;

    public interface GridItemPickListener {
        public void onItemPick(AdapterView<?> parent, View view, int position, long id);
    }

    public GridChoiceDialog(Context context) {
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
                    // Example: tap cell 3, then confirm, and onSelect(3) is called; the dismiss
                    // follows whether or not a listener is set.
                    positiveListener.onSelect(selectedIndex);
                }
                self.dismiss();
            }
        };
        itemClickListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter highlight is updated and redrawn before the pick listener runs, so
                // the listener already sees the new selection.
                adapter.setSelectedPosition(position);
                adapter.notifyDataSetChanged();
                selectedIndex = position;
                if (itemPickListener != null) {
                    itemPickListener.onItemPick(parent, view, position, id);
                }
            }
        };
    }

    @Override
    public void findViews() {
        titleDivider = contentView.findViewById(R.id.dialog_title_divider);
        // Same id as gridView, so both fields hold the same view.
        gridContainer = contentView.findViewById(R.id.dialog_center_gridview);
        titleView = contentView.findViewById(R.id.dialog_title);
        positiveButton = contentView.findViewById(R.id.positive);
        gridView = contentView.findViewById(R.id.dialog_center_gridview);
        bottomDivider = contentView.findViewById(R.id.dialog_bottom_divider);

        positiveButton.setOnClickListener(positiveClickListener);
    }

    public void setAdapter(BaseListAdapter adapter) {
        this.adapter = adapter;
        gridView.setAdapter(adapter);
        // Item clicks are wired only here, so the grid ignores taps until an adapter is set.
        gridView.setOnItemClickListener(itemClickListener);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_gridview;
    }

    public void setOnItemPickListener(GridItemPickListener listener){
        this.itemPickListener=listener;
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
    }
}
