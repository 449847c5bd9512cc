/*
 * The static show replaces any open "timepickerdialog" fragment and shows a new instance, with the
 * key stored under "midkey". onAttach binds the host as the listener. onCreateView wires cancel
 * and OK, and OK reads the picker at click time.
 */
package com.telvelin.everytask.ui.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TimePicker;

import com.telvelin.everytask.R;
import com.telvelin.everytask.callbacks.TimePickedListener;

/**
 * Picks an hour and minute and hands them to the host activity's onTimePicked.
 */
public class TimePickerDialog extends DialogFragment {

    TimePickedListener listener;

    /**
     * The key is kept in the fragment arguments under "midkey".
     */
    public static TimePickerDialog newInstance(long dataKey) {
        TimePickerDialog frag = new TimePickerDialog();
        Bundle args = new Bundle();
        args.putLong("midkey", dataKey);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // Normal style with the app's dialog theme, so the system frame wraps the inflated layout.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.GTDAppTheme_Dialog);
    }

    /**
     * The host activity must implement TimePickedListener; the message names a different interface
     * than the one checked.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (TimePickedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement EditDialogListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        View v = inflater.inflate(R.layout.time_picker_dialog, container, true);

        final TimePicker picker = (TimePicker) v.findViewById(R.id.time_picker);
        
        Button back = (Button) v.findViewById(R.id.buttonNegative);
        back.setText(android.R.string.cancel);
        back.setOnClickListener(new TimePickerCancelListener(this));

        Button save = (Button) v.findViewById(R.id.buttonPositive);
        save.setText(android.R.string.ok);
        // The picker view is handed to the OK listener, which reads its values only when clicked.
        save.setOnClickListener(new TimePickerOkListener(this, picker));

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Replacing in one transaction keeps a single picker open and lets back undo the transaction.
     */
    public static void show(FragmentManager manager, long dataKey) {
        FragmentTransaction ft = manager.beginTransaction();
        Fragment prev = manager.findFragmentByTag("timepickerdialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        DialogFragment newFragment = newInstance(dataKey);
        newFragment.show(ft, "timepickerdialog");
    }

}
