/*
 * Child views of one drawer row, cached as that row's tag.
 */
package com.telvelin.everytask.ui.lists;

import android.widget.ImageView;
import android.widget.TextView;

class MenuRowHolder {

    public TextView titleView, spaceView;
    public ImageView iconView;

}
