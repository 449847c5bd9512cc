/*
 * The detail type chooses both the string array and the title: 0 and any unknown value give quick
 * dates, 1 weekdays, 2 day of month, 3 period type, 4 repeat-from and 5 reminders. onCreateView
 * sets arrayResId and onActivityCreated loads it, so that order is required. A click reports a day
 * offset for type 0, minutes for type 5 and the row position otherwise, then dismisses the dialog.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.telvelin.everytask.R;
import com.telvelin.everytask.callbacks.ValuePickedListener;

/**
 * Single-choice list whose click reports a value to the host through ValuePickedListener.onValuePicked.
 */
public class SimpleListDialogFragment extends SherlockDialogFragment implements AdapterView.OnItemClickListener{

	private int detailType, arrayResId;
	private ListView listView;
	/**
	 * The host activity, cast in onAttach; a host that does not implement ValuePickedListener
	 * makes the cast fail.
	 */
	private ValuePickedListener listener;

	public static SimpleListDialogFragment newInstance(int detailTypeKey) {
		SimpleListDialogFragment frag = new SimpleListDialogFragment();
		Bundle args = new Bundle();
		args.putInt("detailkey", detailTypeKey);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.GTDAppTheme_Dialog);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			listener = (ValuePickedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement EditDialogListener");
		}		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
		View rootView = inflater.inflate(R.layout.list_single_select_dialog, container, false);
		listView = (ListView) rootView.findViewById(R.id.list);
		TextView dialogTitle = (TextView)rootView.findViewById(R.id.dialog_title);
		// The date title is the default; each numbered case below replaces it.
		dialogTitle.setText(getString(R.string.date_label));
	
		detailType = getArguments().getInt("detailkey");
		// The default branch also covers unknown types, say 7. They show quick dates, yet
		// onItemClick reports the row position for them because only 0 and 5 are mapped there.
		switch(detailType) {
			default:
				arrayResId = R.array.quick_date_list;
				break;
			case 1:
				arrayResId = R.array.repeat_weekdays;
				dialogTitle.setText(getString(R.string.repeat_dayofweek_label));
				break;
			case 2:
				arrayResId = R.array.repeat_period_number;
				dialogTitle.setText(getString(R.string.repeat_dayofmonth_label));
				break;
			case 3:
				arrayResId = R.array.repeat_period_type;
				dialogTitle.setText(getString(R.string.repeat_period_label));
				break;
			case 4:
				arrayResId = R.array.repeat_from_period;
				dialogTitle.setText(getString(R.string.repeat_fromdate_label));
				break;
			case 5:
				arrayResId = R.array.reminder_list;
				dialogTitle.setText(getString(R.string.reminder_label));
				break;				
		}	
		
		listView.setOnItemClickListener(this);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle state) {
		super.onActivityCreated(state);
 		
		// Runs after onCreateView, so arrayResId is already chosen.
		String[] labels = getResources().getStringArray(arrayResId);

		// Create ArrayAdapter using the selected string array.
		ArrayAdapter<String> arrayadapter = new ArrayAdapter<String>(getActivity(),  R.layout.list_single_select_dialog_row, android.R.id.text1, labels );

		listView.setAdapter(arrayadapter);			
	}

	@Override
	public void onStart() {
		super.onStart();
	}	

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		if(detailType==0){
			// Each label row maps to the entry at the same index in the data array, so the two
			// arrays must match in length and order; Integer.valueOf throws on non-numeric
			// entries.
			String[] dateValuesArray = getResources().getStringArray(R.array.quick_date_list_data);
			int dayOffset = Integer.valueOf(dateValuesArray[position]);
			listener.onValuePicked(detailType, dayOffset);
		}else if(detailType==5){
			// The same index pairing applies: the reminder label at a position is reported as the
			// minutes at that position in reminder_list_values.
			String[] minutesArray = getResources().getStringArray(R.array.reminder_list_values);
			int minutes = Integer.valueOf(minutesArray[position]);
			listener.onValuePicked(detailType, minutes);
		}else{
			// Reports the zero-based row, so the third row gives 2.
			listener.onValuePicked(detailType, position);
		}


		// The dialog closes only after the listener has received the value.
		dismiss();
	}

	/**
	 * Replaces any dialog already tagged "simpleListsdialog" in the same transaction, which is
	 * also added to the back stack.
	 */
	public static void showSimpleListDialog(int detailTypeKey, FragmentManager fragmentManager) {
		// Create and show the dialog.
		FragmentTransaction ft = fragmentManager.beginTransaction();
		Fragment prev = fragmentManager.findFragmentByTag("simpleListsdialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
		SimpleListDialogFragment frag = SimpleListDialogFragment.newInstance(detailTypeKey);
		frag.show(ft, "simpleListsdialog");
	}
}
