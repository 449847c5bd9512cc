/*
 * Holds the views of one task row, looked up once when the row is inflated and kept as the row's
 * tag so recycled rows reuse them.
 */
package com.telvelin.everytask.adapter;

import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

class ViewHolder {
	        public TextView groupHeaderView;
	        public LinearLayout detailRow;
	        public LinearLayout itemRow;
	        public TextView nameView;
	        public TextView dueDateView;
	        public TextView contextView;
	        public TextView projectView;
	        public TextView priorityBar;
	        public CheckBox checkBox;
	        public TextView activeIndicator;
}
