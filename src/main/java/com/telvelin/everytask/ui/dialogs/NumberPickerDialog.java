/*
 * Shows a dialog fragment holding a number picker bounded to 1 through 365, with Cancel and OK
 * buttons. The hosting activity is cast to ValuePickedListener in onAttach, so it must implement
 * that interface or attaching throws ClassCastException. Each button gets a small package-private
 * listener class that reaches back into this dialog's picker and listener fields, which is why
 * those fields are not private. show() removes any earlier fragment under the same tag and puts
 * the whole transaction on the back stack.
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

import com.telvelin.everytask.R;
import com.telvelin.everytask.callbacks.ValuePickedListener;

import net.simonvt.numberpicker.NumberPicker;

/**
 * Lets the user pick a whole number from 1 to 365 and reports it to the hosting activity, which
 * must implement ValuePickedListener.
 */
public class NumberPickerDialog extends DialogFragment {
	/**
	 * Assigned in onCreateView and read by NumberPickerOkListener when OK is pressed.
	 */
	NumberPicker picker;
	/**
	 * Hosting activity, assigned in onAttach; receives the picked value.
	 */
	ValuePickedListener listener;
	
	public NumberPickerDialog() {
		
	}
	
	/**
	 * Arguments survive fragment re-creation, so the item id is kept in the Bundle rather than in
	 * a field.
	 */
	public static NumberPickerDialog newInstance(long gtdItemId) {
		NumberPickerDialog f = new NumberPickerDialog();
		Bundle args = new Bundle();
		args.putLong("midkey", gtdItemId);
				
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NORMAL, R.style.GTDAppTheme_Dialog);
	}
	
	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
		try {
			listener = (ValuePickedListener) activity;
		} catch (ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString()
					+ " must implement EditDialogListener");
		}
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.number_picker_dialog,
				container, true);
		picker = (NumberPicker)v.findViewById(R.id.number_picker);
		
		// The range is inclusive at both ends, so both 1 and 365 can be picked.
		picker.setMaxValue(365);
		picker.setMinValue(1);
		picker.setFocusable(true);
		picker.setFocusableInTouchMode(true);
		
		Button negButton = (Button)v.findViewById(R.id.buttonNegative);
		negButton.setText(android.R.string.cancel);
		negButton.setOnClickListener(new NumberPickerCancelListener(this));
		
		Button posButton = (Button)v.findViewById(R.id.buttonPositive);
		posButton.setText(android.R.string.ok);
		posButton.setOnClickListener(new NumberPickerOkListener(this));
		
		return v;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}
	

	@Override
	public void onStart() {
		super.onStart();

	}

	/**
	 * Removing the earlier fragment tagged "numberpickerdialog" in the same transaction makes
	 * repeated calls replace the dialog rather than stack copies; addToBackStack lets Back undo
	 * the whole transaction.
	 */
	public static void show( FragmentManager manager, long itemId) {

		FragmentTransaction ft = manager.beginTransaction();
		Fragment prev = manager.findFragmentByTag("numberpickerdialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);

		NumberPickerDialog dialog = NumberPickerDialog.newInstance(itemId);
		dialog.show(ft, "numberpickerdialog");
	}
}
