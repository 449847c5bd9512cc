/*
 * Adapter for the navigation drawer menu that draws MenuEntry items as two kinds of row: headers
 * inflated from slide_menu_header, and icon rows inflated from slide_menu_row. getItemViewType
 * maps header entries to 0 and all other entries to 1, and getViewTypeCount reports 2, so the list
 * only recycles a view into a row of the same kind. Each new row keeps its looked-up child views
 * in a MenuRowHolder set as the view tag, which later calls read back.
 */
package com.telvelin.everytask.ui.lists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvelin.everytask.R;

public class MenuAdapter extends ArrayAdapter {

    final NavigationDrawerFragment fragment;
    private LayoutInflater inflater;

    public MenuAdapter(NavigationDrawerFragment fragment, Context context) {
        // Resource 0 is passed as the layout because getView inflates its own layouts and never
        // calls the base class version.
        super(context, 0);

        this.fragment = fragment;

        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MenuRowHolder menuRowHolder;
        View rowView = convertView;
        int type = getItemViewType(position);
        if (rowView == null) {
            menuRowHolder = new MenuRowHolder();
            // A header holder fills only titleView and spaceView, and an icon row holder fills
            // only titleView and iconView, so each later branch touches only the views its layout
            // has.
            if (type == 0) {
                rowView = inflater.inflate(R.layout.slide_menu_header,
                        parent, false);
                menuRowHolder.titleView = (TextView) rowView.findViewById(R.id.title);
                menuRowHolder.spaceView = (TextView) rowView.findViewById(R.id.spaceText);

            } else {
                rowView = inflater.inflate(R.layout.slide_menu_row,
                        parent, false);
                menuRowHolder.titleView = (TextView) rowView.findViewById(R.id.title);
                menuRowHolder.iconView = (ImageView) rowView.findViewById(R.id.row_icon);
            }


            rowView.setTag(menuRowHolder);
        } else {
            menuRowHolder = (MenuRowHolder) rowView.getTag();
        }
        if (type == 1) {
            // A recycled row's old icon is cleared before this entry's icon is set.
            menuRowHolder.iconView.setImageDrawable(null);
            int iconRes = ((MenuEntry) getItem(position)).iconRes;
            menuRowHolder.iconView.setImageResource(iconRes);
        }
        int titleRes = ((MenuEntry) getItem(position)).titleRes;
        if (type == 0) {
            // For a header titled R.string.space, the spacer text is shown instead of the title;
            // NavigationDrawerFragment adds one such header before its last group.
            if (titleRes == R.string.space) {
                menuRowHolder.titleView.setVisibility(View.GONE);
                menuRowHolder.spaceView.setVisibility(View.VISIBLE);
            } else {
                menuRowHolder.titleView.setVisibility(View.VISIBLE);
                menuRowHolder.spaceView.setVisibility(View.GONE);
            }
        }
        menuRowHolder.titleView.setText(((MenuEntry) getItem(position)).titleRes);
        return rowView;
    }

    /* (non-Javadoc)
     * @see android.widget.BaseAdapter#getViewTypeCount()
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /* (non-Javadoc)
     * @see android.widget.BaseAdapter#getItemViewType(int)
     */
    @Override
    public int getItemViewType(int position) {

        return ((MenuEntry) getItem(position)).isHeader() ? 0 : 1;
    }

}
