/*
 * Shows a list of strings in which one row at a time is highlighted as selected. bindView tags
 * each row view with its position and attaches one shared click listener. A click reads that tag,
 * stores it as the selection, redraws the list so the highlight moves, and then tells the optional
 * ItemClickListener. A text size set before binding overrides the layout's own size.
 */
package com.jaltatia.mf.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.fast.cloudrouter.R;

import java.util.List;

public class DeviceGroupAdapter extends BaseListAdapter<String> {

    /**
     * Selected row index; -1 matches no row, so nothing is highlighted until a selection is made.
     */
    private int selectedPosition = -1;

     /**
      * Text size in sp; 0 leaves the layout's own size in place.
      */
     private float textSize;

        public DeviceGroupAdapter(Context context, List<String> items) {
            super(context, items, R.layout.view_device_group_popuwindow_item);
            // Runs in the constructor so that clickListener exists before bindView first attaches
            // it.
            initClickListener();
        }

        public void setTextSize(float textSize) {
            this.textSize = textSize;
        }

        public void setSelectedPosition(int position) {
            // A position at or past the list size is ignored; any smaller value, including -1 to
            // clear the highlight, is stored and the list redraws.
            if (null != items && position < items.size()) {
                selectedPosition = position;
                notifyDataSetChanged();
            }
        }

        private View.OnClickListener clickListener;
        private ItemClickListener itemClickListener;

        private void initClickListener() {
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag was set in bindView, so it is the row's position at its last bind.
                    selectedPosition = (int) v.getTag(R.id.position);
                    // The redraw comes before the callback, so the listener sees the highlight
                    // already moved.
                    setSelectedPosition(selectedPosition);
                    if (null != itemClickListener) {
                        itemClickListener.onItemClick(v, selectedPosition);
                    }
                }
            };
        }

        public void setItemClickListener(ItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        @Override
        public void bindView(ViewHolder holder, String item, int position) {
            final View view = holder.getRootView();
            final TextView tvContent = holder.findView(R.id.tvContent);

            view.setTag(R.id.position, position);

            tvContent.setText(item);

            if (0 != textSize) {
                tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            }

            Resources resources;
            int colorRes;
            // The selected row gets text_color_type_3 and all others get text_color_type_5; both
            // branches set a color, so recycled rows never keep a stale highlight.
            if (selectedPosition == position) {
                resources = context.getResources();
                colorRes = R.color.text_color_type_3;
            } else {
                resources = context.getResources();
                colorRes = R.color.text_color_type_5;
            }
            tvContent.setTextColor(resources.getColorStateList(colorRes));

            view.setOnClickListener(clickListener);
        }

        public interface ItemClickListener {
            public void onItemClick(View view, int position);
        }
}
