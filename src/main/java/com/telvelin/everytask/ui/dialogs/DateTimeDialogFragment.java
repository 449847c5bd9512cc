/*
 * Dialog that picks a start or due date, with an optional time, for one item and writes them
 * through the content provider. newInstance packs the item id, initial millis, time flag and date
 * type into the arguments. Calendar taps, quick-date picks (onValuePicked) and time picks
 * (onTimePicked) all flow into showDate and refreshTimeText. These keep the shared fields date,
 * hasDate and timePresent and the on-screen text in step. saveDateValues turns those fields into
 * column values for the chosen date type.
 */
package com.telvelin.everytask.ui.dialogs;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvelin.everytask.R;
import com.telvelin.everytask.callbacks.ValuePickedListener;
import com.telvelin.everytask.callbacks.TimePickedListener;
import com.telvelin.everytask.callbacks.RefreshListener;
import com.telvelin.everytask.provider.GtdItemsContract;
import com.telvelin.everytask.ui.CalendarView;
import com.telvelin.everytask.ui.DateSelectionListener;
import com.telvelin.everytask.util.DateHelper;
import com.telvelin.everytask.util.TaskHelper;
import com.telvelin.everytask.util.TaskManager;

import java.util.Date;

public class DateTimeDialogFragment extends DialogFragment implements LoaderCallbacks, TimePickedListener, ValuePickedListener, DateSelectionListener{

	private CalendarView calendarView;
	private TextView dateText, timeText;
	private LinearLayout dateRow, timeRow;
	/**
	 * The shown date. When timePresent is true, its hour and minute carry the chosen time.
	 */
	private Date date;
	/**
	 * When hasDate is false, a zero date is saved. When timePresent is false, the time text reads
	 * "no time" and a 0 flag is saved.
	 */
	boolean timePresent, hasDate;
	private ImageButton removeDateButton, removeTimeButton;
	/**
	 * Set in onAttach from the host activity.
	 */
	RefreshListener listener;

	public void onLoadFinished(Loader loader, Object data) {
		moveCursorToFirst (loader, (Cursor) data);
	}

	public static DateTimeDialogFragment newInstance(long midKey, long dateKey, boolean timePresentKey, int dateTypeKey) {
		DateTimeDialogFragment frag = new DateTimeDialogFragment();
		Bundle args = new Bundle();
		args.putLong("midkey", midKey);
		args.putLong("datekey", dateKey);
		args.putBoolean("timePresentkey", timePresentKey);
		args.putInt("dateTypeKey", dateTypeKey);
		frag.setArguments(args);

		return frag;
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
			// A host that does not implement RefreshListener makes the cast fail, and the failure
			// is rethrown with the host's toString in the message.
			listener = (RefreshListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement EditDialogListener");
		}		
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
		View rootView = inflater.inflate(R.layout.date_time_select_dialog, container, true);

		removeDateButton = (ImageButton) rootView.findViewById(R.id.remove_date_button);
		removeDateButton.setOnClickListener(new RemoveDateClickListener(this));

		removeTimeButton = (ImageButton) rootView.findViewById(R.id.remove_time_button);
		removeTimeButton.setOnClickListener(new RemoveTimeClickListener(this));

		calendarView = (CalendarView) rootView.findViewById(R.id.calendar_view);
		calendarView.setOnSelectedDateListener(this);
		dateText = (TextView) rootView.findViewById(R.id.gtd_date);
		timeText = (TextView) rootView.findViewById(R.id.gtd_time);

		dateRow = (LinearLayout) rootView.findViewById(R.id.gtd_date_row);
		dateRow.setOnClickListener(new OpenQuickDateListListener(this));

		timeRow = (LinearLayout) rootView.findViewById(R.id.gtd_time_row);
		timeRow.setOnClickListener(new OpenTimePickerListener(this));

		Button buttonNegative = (Button) rootView.findViewById(R.id.buttonNegative);
		buttonNegative.setText(android.R.string.cancel);
		buttonNegative.setOnClickListener(new DismissClickListener(this));

		Button buttonPositive = (Button) rootView.findViewById(R.id.buttonPositive);
		buttonPositive.setText(android.R.string.ok);
		buttonPositive.setOnClickListener(new SaveAndDismissListener(this));

		int dateType = getArguments().getInt("dateTypeKey");

		TextView dialogTitle = (TextView)rootView.findViewById(R.id.dialog_title);
		// Type 1 titles the dialog as a start date and type 2 as a due date; any other value keeps
		// the layout's own title.
		switch(dateType){
		case 1:
			dialogTitle.setText(getActivity().getString(R.string.start_label));
			break;
		case 2:
			dialogTitle.setText(getActivity().getString(R.string.due_label));
			break;
		}

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle state) {
		super.onActivityCreated(state);

		getLoaderManager().initLoader(0, getArguments(), this);

		//the date value passed in through the arguments
		long dateKey = getArguments().getLong("datekey");

		timePresent = getArguments().getBoolean("timePresentkey"); 

		// A stored date of 0 or less opens on the current time instead. showDate(now) then sets
		// hasDate to true, so the dialog always starts with a date.
		if (dateKey > 0){
			showDate(dateKey);
		}else{
			showDate(new Date().getTime());
		}	
		// Needed because showDate's positive branch updates only the date text, not the time text.
		refreshTimeText();
	}

	@Override
	public void onStart() {
		super.onStart();
	}


	public Loader onCreateLoader(int id, Bundle args) {
		// The id is boxed to Long and turned into its decimal string to build the item URI.
		Long midKey = getArguments().getLong("midkey");
		return new CursorLoader(getActivity(),
				GtdItemsContract.buildItemUri(String.valueOf(midKey)),
				NotesProjection.projection, 
				null, null, null);                
	}

	@Override
	public void onLoaderReset(Loader loader) {
	}

	public void moveCursorToFirst(Loader loader, Cursor cursor) {
		cursor.moveToFirst();		
	}

	/**
	 * A positive millis value sets date, hasDate and the calendar. Zero or less clears hasDate and
	 * timePresent and shows the no-date text, but leaves the date field as it was.
	 */
	void showDate(long millis){
		if (millis > 0) {
			date = new Date(millis);
			hasDate = true;
			dateText.setText(DateHelper.formatDate(getActivity(), date));
			calendarView.setCalendarDate(date);
			calendarView.invalidate();
		} else {
			hasDate = false;
			timePresent = false;
			dateText.setText(getActivity().getString(R.string.no_date));
			refreshTimeText();
		}
	}

	/**
	 * Reads date, which onActivityCreated always sets through showDate before the first call here.
	 */
	final void refreshTimeText() {
		if (timePresent) {
			timeText.setText(DateHelper.formatTime(getActivity(), date));
		} else {
			timeText.setText(getActivity().getString(R.string.no_time));
		}
	}

	@Override
	public void onDateSelected(Date date) {
		showDate(date.getTime());
	}

	final void saveDateValues()	{
		//store the selected date and time for the item
		ContentValues values = new ContentValues();
		// Stores 0 when the date was cleared, even if a Date object is still held.
		long dateMillis = hasDate ? date.getTime() : 0;
		long midKey = getArguments().getLong("midkey");
		int dateType = getArguments().getInt("dateTypeKey");
		// Type 1 writes the start columns. Type 2 writes the due columns plus a reminder_time
		// recomputed by TaskHelper for the new due date; that string is parsed with Long.valueOf,
		// which throws NumberFormatException on non-numeric text. Other types put no values.
		switch(dateType){
		case 1:
			values.put("start_date", dateMillis);
			values.put("start_time_present", timePresent ? 1 : 0);
			break;
		case 2:
			values.put("due_date", dateMillis);
			values.put("due_time_present", timePresent ? 1 : 0);
			String rTime = TaskHelper.getReminderTimeStringByDate(midKey, dateMillis, getActivity());
			long r = Long.valueOf(rTime);
			values.put("reminder_time", String.valueOf(r));
			break;
		}

		// The row is chosen both by the item URI and by an _ID=? selection bound to the same id.
		String [] whereValues = {String.valueOf(midKey)};
		getActivity().getContentResolver()
		.update(GtdItemsContract.buildItemUri(String.valueOf(midKey)), 
				values, 
				BaseColumns._ID + "=?", 
				whereValues);

		// Both services are started only after the update has been issued.
		TaskManager.startNotificationService(getActivity());
		TaskManager.startScheduledTasksService(getActivity());
	}

	/**
	 * Removes any dialog already tagged "calendardialog" in the same transaction that shows the
	 * new one, so only one such dialog is up at a time. The transaction also goes on the back
	 * stack.
	 */
	public static void showDateDialog(FragmentManager fragmentManager, long midKey, long dateKey, boolean timePresentKey, int dateTypeKey) {
		// Create and show the dialog.
		FragmentTransaction ft = fragmentManager.beginTransaction();
		Fragment prev = fragmentManager.findFragmentByTag("calendardialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
		DateTimeDialogFragment pickerFrag = DateTimeDialogFragment.newInstance(midKey, dateKey, timePresentKey, dateTypeKey);
		pickerFrag.show(ft, "calendardialog");
	}

	@Override
	public void onTimePicked(int hr, int mnt) {
		// Setting a time also marks it present. Picking 14:30 keeps the day and seconds and sets
		// the hour to 14 and the minute to 30, in the default time zone.
		timePresent = true;
		date.setHours(hr);
		date.setMinutes(mnt);
		refreshTimeText();
	}

	/**
	 * dayOffset comes from the quick date list; the chosen time of day is carried over only
	 * if one was set.
	 */
	@Override
	public void onValuePicked(int detailType, int dayOffset) {
		// The detailType is ignored. With a time of 9:15 set, the date for the chosen offset ends
		// up at 9:15; without one, the offset date is kept as DateHelper returns it.
		Date newDate = new Date(DateHelper.getDateForOffset(dayOffset));
		if(timePresent) {
			newDate.setHours(date.getHours());
			newDate.setMinutes(date.getMinutes());
		}		
		showDate(newDate.getTime());
	}
}
