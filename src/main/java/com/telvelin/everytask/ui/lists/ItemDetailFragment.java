/*
 * Shows and edits one task row from the items content provider. onCreate takes the row id from
 * saved state or the arguments, and inserts a blank row when no id is given. A single CursorLoader
 * then queries that row, and bindCursor copies its columns into the views and into fields such as
 * listId, dueDate and reminderId. Row visibility follows the loaded list. Each row's click
 * goes to a listener object that holds this fragment, and changes are written through the
 * ContentResolver, each followed by a notifyChange on the items URI so other loaders reload.
 */
package com.telvelin.everytask.ui.lists;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.telvelin.everytask.ListOptionStrings;
import com.telvelin.everytask.R;
import com.telvelin.everytask.callbacks.ValuePickedListener;
import com.telvelin.everytask.callbacks.RefreshListener;
import com.telvelin.everytask.provider.GtdItemsContract;
import com.telvelin.everytask.ui.GTDItemDetailActivity;
import com.telvelin.everytask.util.DateHelper;
import com.telvelin.everytask.util.ExpandCollapseAnimation;
import com.telvelin.everytask.util.TaskHelper;
import com.telvelin.everytask.util.TaskManager;

import java.util.Date;

/**
 * Implements the loader callbacks for the single-row query, RefreshListener so outside changes can
 * trigger a reload, and ValuePickedListener, whose onValuePicked here stores a new reminder choice.
 */
public class ItemDetailFragment extends SherlockFragment implements
		LoaderManager.LoaderCallbacks<Cursor>, RefreshListener, ValuePickedListener {
	/**
	 * These are copied from the loaded row in bindCursor and keep their default values until the
	 * first load finishes.
	 */
	int priorityLevel, projectId, listId, areaId;
	int reminderId;
	private int repeatId;
	/**
	 * itemId is the row that every query, update and delete targets, and 0 makes onCreate insert a
	 * new row. A date of 0 or less is shown as blank.
	 */
	long itemId, startDate, dueDate;
	private EditText nameEdit;;
	private TextView invisibleFocusHolder;
	private ImageView waitingRowSeparator;
	private LinearLayout dueRow, repeatRow, reminderRow, projectStatusRow,
			priorityRow, contextRow, tagsRow, waitingRow, areasRow, projectRow,
			horizonLevelRow, startRow, notesRow, whenBarGroup,
			groupLayout, whenBar;
	/**
	 * Set only when onCreate receives a saved bundle, which makes onActivityCreated restart the
	 * loader rather than reuse one.
	 */
	private boolean isNewItem, hasSavedState = false;
	/**
	 * detailsCollapsed is reset to true in onCreateView and flipped by toggleDetails before it
	 * picks expand or collapse.
	 */
	boolean dueHasTime, startHasTime, detailsCollapsed;
	LinearLayout whenGroup;
	private RelativeLayout listRow;
	private TextView dueText, startText, notesText, projectText, areasText,
			priorityText, priorityBox, listText, contextText, tagsText,
			waitingText, projectStatusText, horizonLevelText, repeatText,
			reminderText;
	private CheckBox completedCheck;
	TextView expandIndicator;
	/**
	 * Height measured by the last expand animation and reused as the start height of the next
	 * collapse.
	 */
	private int savedHeight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The saved id is read before the arguments, so a row already inserted survives
		// recreation. For example, a new item inserted as row 42 saves 42, and after rotation
		// onCreate restores 42 and skips createNewItem instead of inserting a second blank row.
		if (savedInstanceState != null) {
			hasSavedState = true;
			itemId = savedInstanceState.getLong("ITEM_ID");
		}
		super.onCreate(savedInstanceState);
		// Falls back to the "midkey" argument only when no positive id was restored; missing
		// arguments give 0.
		if (itemId < 1)
			itemId = getArguments() != null ? getArguments().getLong("midkey")
					: 0;
		isNewItem = false;
		// An id of 0 means a new item, so a blank row is inserted at once and itemId becomes its
		// id. From then on, new and existing items follow the same load and save path.
		if (itemId == 0) {
			isNewItem = true;
			createNewItem();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saving only the id is enough, because the loader reads every other value from the
		// provider again after recreation.
		outState.putLong("ITEM_ID", itemId);
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.item_detail_edit, container,
				false);

		nameEdit = (EditText) root.findViewById(com.telvelin.everytask.R.id.gtd_item_name_edit);
		invisibleFocusHolder = (TextView) root.findViewById(
				R.id.editInvisibleFocusHolder);
		completedCheck = (CheckBox) root.findViewById(
				R.id.check_item_compelted);

		listText = (TextView) root.findViewById(com.telvelin.everytask.R.id.gtd_list);
		contextText = (TextView) root.findViewById(
				R.id.gtd_context);
		projectText = (TextView) root.findViewById(
				R.id.gtd_project);
		areasText = (TextView) root.findViewById(
				R.id.gtd_areas);
		notesText = (TextView) root.findViewById(
				R.id.gtd_notes);

		priorityText = (TextView) root.findViewById(
				R.id.gtd_priority);
		priorityBox = (TextView) root.findViewById(
				R.id.priority_box);
		dueText = (TextView) root.findViewById(
				R.id.gtd_due);
		startText = (TextView) root.findViewById(R.id.gtd_start);
		tagsText = (TextView) root.findViewById(
				R.id.gtd_tags);
		waitingText = (TextView) root.findViewById(
				R.id.gtd_waiting);

		expandIndicator = (TextView) root.findViewById(
				R.id.expand_indicator);

		horizonLevelText = (TextView) root.findViewById(
				R.id.gtd_horizon_level);
		projectStatusText = (TextView) root.findViewById(
				R.id.gtd_project_status);
		repeatText = (TextView) root.findViewById(
				R.id.gtd_repeat);
		reminderText = (TextView) root.findViewById(
				R.id.gtd_reminder);

		whenGroup = (LinearLayout) root.findViewById(
				com.telvelin.everytask.R.id.when_group);
		whenBar = (LinearLayout) root.findViewById(
				com.telvelin.everytask.R.id.when_bar);
		whenBarGroup = (LinearLayout) root.findViewById(
				com.telvelin.everytask.R.id.when_bar_group);
		groupLayout = (LinearLayout) root.findViewById(
				com.telvelin.everytask.R.id.group_layout);
		waitingRowSeparator = (ImageView) root.findViewById(
				com.telvelin.everytask.R.id.gtd_waiting_row_separator);

		// Details start collapsed each time the view is built, and the when bar's listener
		// receives this fragment to toggle them.
		detailsCollapsed = true;
		whenBar.setOnClickListener(new ToggleDetailsClickListener(this));

		// Each row gets its own listener instance holding this fragment, through which the row's
		// action reaches fields such as itemId and the text views.
		notesRow = (LinearLayout) root.findViewById(
				R.id.notes_row);
		notesRow.setOnClickListener(new NotesEditClickListener(this));

		projectStatusRow = (LinearLayout) root.findViewById(
				R.id.project_status_row);
		projectStatusRow.setOnClickListener(new ProjectStatusPickerClickListener(this));

		horizonLevelRow = (LinearLayout) root.findViewById(
				R.id.horizon_level_row);
		horizonLevelRow.setOnClickListener(new HorizonLevelPickerClickListener(
				this));

		listRow = (RelativeLayout) root.findViewById(R.id.gtd_list_row);
		listRow.setOnClickListener(new ListPickerClickListener(this));

		projectRow = (LinearLayout) root.findViewById(
				R.id.gtd_project_row);
		projectRow.setOnClickListener(new ProjectPickerClickListener(this));

		areasRow = (LinearLayout) root.findViewById(
				R.id.gtd_areas_row);
		areasRow.setOnClickListener(new AreaPickerClickListener(this));

		tagsRow = (LinearLayout) root.findViewById(
				R.id.gtd_tags_row);
		tagsRow.setOnClickListener(new TagsPickerClickListener(this));

		waitingRow = (LinearLayout) root.findViewById(
				R.id.gtd_waiting_row);
		waitingRow.setOnClickListener(new WaitingForEditClickListener(this));

		contextRow = (LinearLayout) root.findViewById(
				R.id.gtd_context_row);
		contextRow.setOnClickListener(new ContextPickerClickListener(this));

		priorityRow = (LinearLayout) root.findViewById(
				R.id.gtd_priority_row);
		priorityRow.setOnClickListener(new PriorityPickerClickListener(this));

		repeatRow = (LinearLayout) root.findViewById(
				R.id.gtd_repeat_row);
		repeatRow.setOnClickListener(new RepeatPickerClickListener(this));

		reminderRow = (LinearLayout) root.findViewById(
				R.id.gtd_reminder_row);
		reminderRow.setOnClickListener(new ReminderPickerClickListener(this));

		dueRow = (LinearLayout) root.findViewById(
				R.id.gtd_due_row);
		dueRow.setOnClickListener(new DueDatePickerClickListener(this));

		startRow = (LinearLayout) root.findViewById(
				R.id.gtd_start_row);
		startRow.setOnClickListener(new StartDatePickerClickListener(this));

		// Existing items put focus on an invisible view, so the name field is not focused, while
		// new items focus the name field for typing.
		if (!isNewItem)
			invisibleFocusHolder.requestFocus();
		else
			nameEdit.requestFocus();

		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// After recreation the loader is restarted so the query runs again with the restored
		// itemId; otherwise initLoader reuses a loader that already exists.
		if (hasSavedState) {
			getLoaderManager().restartLoader(0, null, this);
		} else {
			getLoaderManager().initLoader(0, null, this);
		}
	}

	@Override
	public void onRefresh() {
		// Queries the row again; bindCursor then refreshes every field except a name that is
		// already filled in.
		getLoaderManager().restartLoader(0, null, this);
	}

	/**
	 * Column numbers are positions in GtdItemColumns.columns, the projection passed in
	 * onCreateLoader, so that array and these indices must change together. An empty cursor leaves
	 * the views unchanged but still reapplies row visibility from the current listId. The
	 * cursor stays open: the loader owns it and watches it for changes.
	 */
	private void bindCursor(Cursor cursor) {
		if (!cursor.isClosed()) {
			if (cursor.moveToFirst()) {
				// Only fill the name while it is still empty
				if (nameEdit.getText().toString().equals(""))
					nameEdit.setText(cursor.getString(2));

				// Only a stored value of 1 checks the box; every other value unchecks it.
				completedCheck.setChecked((cursor.getShort(1) == 1));
				listText.setText(cursor.getString(6));
				contextText.setText(cursor.getString(5));
				tagsText.setText(cursor.getString(15));
				projectText.setText(cursor.getString(4));
				areasText.setText(cursor.getString(25));
				notesText.setText(cursor.getString(3));
				waitingText.setText(cursor.getString(14));

				projectId = cursor.getInt(8);
				areaId = cursor.getInt(24);
				listId = cursor.getInt(7);
				priorityLevel = cursor.getInt(9);
				repeatId = cursor.getInt(20);
				reminderId = cursor.getInt(19);

				dueDate = cursor.getLong(10);
				dueHasTime = (cursor.getInt(11) == 1);
				startDate = cursor.getLong(12);
				startHasTime = (cursor.getInt(13) == 1);
				// Column 9 is the same value already stored in priorityLevel.
				showPriority(cursor.getInt(9));

				showDateText(dueDate, dueHasTime, dueText);
				showDateText(startDate, startHasTime, startText);

				// Columns 18 and 17 map through ListOptionStrings to string resources. A result of
				// 0 or less leaves the previous text in place.
				int projStatusLocStringRes = ListOptionStrings
						.getStringResource(cursor.getInt(18));
				if (projStatusLocStringRes > 0)
					projectStatusText.setText(getActivity().getString(
							projStatusLocStringRes));

				int horizonLocStringRes = ListOptionStrings
						.getStringResource(cursor.getInt(17));
				if (horizonLocStringRes > 0)
					horizonLevelText.setText(getActivity().getString(
							horizonLocStringRes));

				// reminderDescription reads the reminderId field set from column 19 above, so it
				// must run after that assignment.
				repeatText.setText(repeatDescription(cursor));
				reminderText.setText(reminderDescription());
			}
			updateRowVisibility();
		}
	}

	/**
	 * Builds the repeat subtitle from column 21 (period type), column 22 (number) and column 23
	 * (weekday, blank when null).
	 */
	private String repeatDescription(Cursor cursor) {
		Resources res = getResources();

		String[] periodTypeNumbers = res
				.getStringArray(R.array.repeat_period_number);
		String[] periodTypeText = res
				.getStringArray(R.array.repeat_period_type);
		String[] weekdayNumbers = res.getStringArray(R.array.repeat_weekdays);

		int periodType = cursor.getInt(21);
		int repeatNumber = cursor.getInt(22);
		String repeatWeekday = "";
		if (!cursor.isNull(23))
			repeatWeekday = cursor.getString(23);

		String repeatSubtitle;

		// A period type of -1 means no repetition. Any other period type indexes
		// repeat_period_type directly, so it must be a valid index even for period type 5, where
		// that string is not used.
		if (periodType == -1) {// It does not repeat
			repeatSubtitle = getActivity().getString(R.string.repeat_once);
		} else {
			String periodString = periodTypeText[periodType];
			// For period type 5, the number indexes repeat_period_number, giving that entry, a
			// space, the weekday, a space and the monthly string.
			if (periodType == 5) {// Return Monthly Day of Week
				String monthRepeat = getActivity().getString(
						R.string.repeat_monthly);
				String weekOfMonth = periodTypeNumbers[repeatNumber];
				repeatSubtitle = weekOfMonth + " " + repeatWeekday + " "
						+ monthRepeat;
			} else {// Return Every X Day(s)/Week(s)/Month(s)
				// For example, period type 1 with number 2 produces repeat_every, then " 2 ",
				// then repeat_period_type[1].
				String everyText = getActivity()
						.getString(R.string.repeat_every);
				repeatSubtitle = everyText + " " + String.valueOf(repeatNumber)
						+ " " + periodString;
			}
		}
		return repeatSubtitle;
	}

	/**
	 * reminder_list and reminder_list_values are paired by position. Every value must parse as an
	 * integer, or Integer.valueOf throws NumberFormatException.
	 */
	private String reminderDescription() {
		Resources res = getResources();
		String[] reminderList = res.getStringArray(R.array.reminder_list);
		String[] reminderValues = res
				.getStringArray(R.array.reminder_list_values);

		String reminderSubtitle = "";

		// The loop has no break, so if a value appears twice the later label wins.
		for (int i = 0; i < reminderValues.length; i++)
			if (Integer.valueOf(reminderValues[i]).intValue() == reminderId)
				reminderSubtitle = reminderList[i];

		// With no match, the first label is used unchanged. A matched label gets " before"
		// appended unless reminderId is 226 or 227.
		if (reminderSubtitle.equals(""))
			reminderSubtitle = reminderList[0];
		else if (reminderId != 226 && reminderId != 227)
			reminderSubtitle += " before";
		return reminderSubtitle;
	}

	/**
	 * Every row is reset to its default first, so reloading with a different list never
	 * leaves rows hidden by the previous list.
	 */
	private void updateRowVisibility() {
		projectRow.setVisibility(View.VISIBLE);
		contextRow.setVisibility(View.VISIBLE);
		priorityRow.setVisibility(View.VISIBLE);
		whenGroup.setVisibility(View.VISIBLE);
		groupLayout.setVisibility(View.VISIBLE);
		whenBarGroup.setVisibility(View.VISIBLE);

		areasRow.setVisibility(View.VISIBLE);

		waitingRow.setVisibility(View.GONE);
		waitingRowSeparator.setVisibility(View.GONE);
		horizonLevelRow.setVisibility(View.GONE);
		projectStatusRow.setVisibility(View.GONE);

		// The list decides which rows are shown
		switch (listId) {
		// Lists 1 and 3 hide the project row and the whole when section. Values not listed keep
		// the defaults set above.
		case 1:
		case 3:
			projectRow.setVisibility(View.GONE);
			whenGroup.setVisibility(View.GONE);
			whenBarGroup.setVisibility(View.GONE);
			break;
		// List 4 is the only list that shows the waiting row and its separator.
		case 4:
			waitingRow.setVisibility(View.VISIBLE);
			waitingRowSeparator.setVisibility(View.VISIBLE);
			break;
		case 5:
			projectRow.setVisibility(View.GONE);
			projectStatusRow.setVisibility(View.VISIBLE);
			break;
		// List 12 shows the horizon level row and hides the when section together with the
		// project, context, priority and areas rows.
		case 12:
			whenGroup.setVisibility(View.GONE);
			whenBarGroup.setVisibility(View.GONE);

			projectRow.setVisibility(View.GONE);
			contextRow.setVisibility(View.GONE);
			horizonLevelRow.setVisibility(View.VISIBLE);
			priorityRow.setVisibility(View.GONE);
			areasRow.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Flips detailsCollapsed first, then animates v toward the new state with duration argument
	 * 400. A listener holding this fragment is attached before the animation starts.
	 */
	void toggleDetails(View v) {
		Animation detailsAnim;
		SectionAnimationListener animListener = new SectionAnimationListener(
				this);
		detailsCollapsed = !detailsCollapsed;

		if (!detailsCollapsed) {
			// Expand and cache height for next Animation
			detailsAnim = new ExpandCollapseAnimation(v, 400, 1);
			// The expand animation's measured height is cached for the next collapse. A collapse
			// before any expand therefore starts from a savedHeight of 0.
			savedHeight = ((ExpandCollapseAnimation) detailsAnim)
					.getViewHeight();
		} else {
			// Collapse using cached, not measured height
			detailsAnim = new ExpandCollapseAnimation(v, 400, 0);
			((ExpandCollapseAnimation) detailsAnim).setStartHeight(savedHeight);
		}
		// Every toggle moves focus to the name field.
		nameEdit.requestFocus();
		detailsAnim.setAnimationListener(animListener);
		v.startAnimation(detailsAnim);
	}

	/**
	 * Clears the view first, so a date of 0 or less shows empty instead of old text. Otherwise the
	 * date is formatted, followed by a comma and the time when hasTime is set.
	 */
	private void showDateText(long date, boolean hasTime, TextView dateTextView) {
		dateTextView.setText("");
		if (date > 0) {
			Date convertedDate = new Date(date);
			if (hasTime)
				dateTextView.setText(DateHelper.formatDate(getActivity(),
						convertedDate)
						+ ","
						+ DateHelper.formatTime(getActivity(), convertedDate));
			else
				dateTextView.setText(DateHelper.formatDate(getActivity(),
						convertedDate));
		}
	}

	/**
	 * Values 15, 16 and 17 select the high, medium and low labels and colours. Any other value,
	 * such as 0, shows the none label and hides the coloured box.
	 */
	private void showPriority(int priorityLevel) {
		priorityBox.setVisibility(View.VISIBLE);
		switch (priorityLevel) {
		case 15:
			priorityText
					.setText(com.telvelin.everytask.R.string.priority_high);
			priorityBox
					.setBackgroundResource(com.telvelin.everytask.R.color.priority_high);
			break;
		case 16:
			priorityText
					.setText(com.telvelin.everytask.R.string.priority_medium);
			priorityBox
					.setBackgroundResource(com.telvelin.everytask.R.color.priority_medium);
			break;
		case 17:
			priorityText
					.setText(com.telvelin.everytask.R.string.priority_low);
			priorityBox
					.setBackgroundResource(com.telvelin.everytask.R.color.priority_low);
			break;
		default:
			priorityText
					.setText(com.telvelin.everytask.R.string.priority_none);
			priorityBox.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs from onCreate before any view exists, so it uses only the arguments and the resolver.
	 * Keys missing from the arguments give 0, stored as the string "0". The new row's id is parsed
	 * from the URI returned by insert.
	 */
	private void createNewItem() {
		ContentValues values = new ContentValues();
		long listKey = getArguments() != null ? getArguments().getLong("listkey") : 0;
		long projectKey = getArguments() != null ? getArguments().getLong("projectkey") : 0;
		int horizonKey = getArguments() != null ? getArguments().getInt("horizonypeKey") : 0;
		values.put("gtd_list_item_id", String.valueOf(listKey));
		values.put("project_gtditem_id", String.valueOf(projectKey));
		values.put("horizon_level", String.valueOf(horizonKey));
		values.put("completed", 0);
		itemId = Long.parseLong(GtdItemsContract
				.getFilterItemId(getActivity().getContentResolver().insert(
						GtdItemsContract.gtdItemsUri, values)));
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The loader id is ignored, and the query selects the single row whose _ID equals itemId.
		// itemId must therefore be set before the loader starts.
		String[] selectionArgs = new String[] { String.valueOf(itemId) };
		return new CursorLoader(getActivity(),
				GtdItemsContract.singleItemUri, GtdItemColumns.columns,
				BaseColumns._ID + "=?", selectionArgs, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		handleLoadResult(loader, cursor);
	}

	/**
	 * Public entry point that passes a load result to bindCursor.
	 */
	public void handleLoadResult(Loader<Cursor> loader, Cursor cursor) {
		this.bindCursor(cursor);
	}

	/**
	 * Nothing to release here, because bindCursor keeps no reference to the cursor after binding.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	/**
	 * A name that is blank after trimming deletes the row instead of saving it, so an unnamed new
	 * item does not remain as an empty row. deleteItem also returns the host to the list.
	 */
	public void saveItem() {
		ContentValues values = new ContentValues();

		if (nameEdit.getText().toString().trim().equals("")) {
			deleteItem();
		} else {
			// Only the title and the completed flag are written in this update.
			values.put("title", nameEdit.getText().toString());
			values.put("completed", completedCheck.isChecked() ? 1 : 0);
			String[] updateArgs = new String[] { String.valueOf(itemId) };
			getActivity()
					.getContentResolver().update(
							GtdItemsContract.buildItemUri(String
									.valueOf(itemId)), values, BaseColumns._ID
									+ "=?", updateArgs);
			// Notifying the collection URI lets loaders watching it reload, and the widget is then
			// asked to update.
			getActivity()
					.getContentResolver().notifyChange(
							GtdItemsContract.gtdItemsUri, null);
			TaskHelper.sendWidgetUpdate(getActivity());
			// A completed item is passed to TaskHelper.rescheduleTask, with its id narrowed to
			// int.
			if (completedCheck.isChecked())
				TaskHelper.rescheduleTask((int) itemId, getActivity());
		}
	}

	/**
	 * pickerType is unused. The new reminder id is stored in the field first because
	 * reminderDescription reads it below.
	 */
	@Override
	public void onValuePicked(int pickerType, int newReminderId) {
		reminderId = newReminderId;
		ContentValues args = new ContentValues();
		args.put("reminder_id", newReminderId);
		// The reminder time string is computed from itemId and the new reminder id and saved with
		// it in one update.
		args.put("reminder_time",
				TaskHelper.getReminderTimeString(itemId, newReminderId,
						getActivity()));

		String[] updateArgs = new String[] { String.valueOf(itemId) };
		getActivity()
				.getContentResolver().update(
						GtdItemsContract.buildItemUri(String.valueOf(itemId)),
						args, BaseColumns._ID + "=?", updateArgs);
		reminderText.setText(reminderDescription());
		// The notification service is started only after the update, so it runs after the new
		// reminder is stored.
		TaskManager.startNotificationService(getActivity());
		getActivity().getContentResolver().notifyChange(
				GtdItemsContract.gtdItemsUri, null);
	}

	/**
	 * A named item asks for confirmation and shows the name as the message. An unnamed item is
	 * deleted at once with no dialog.
	 */
	public void confirmDelete(boolean hasName) {
		if (hasName)
			new AlertDialog.Builder(getActivity())
					.setTitle("Delete GTDItem?")
					.setMessage(nameEdit.getText())
					.setPositiveButton("Yes", new ConfirmClickListener(this))
					.setNegativeButton("No", new DismissClickListener(this))
					.show();
		else
			deleteItem();
	}

	/**
	 * Deletes the row, notifies list observers, then asks the host to return to the list. The host
	 * must be a GTDItemDetailActivity, or the cast throws ClassCastException.
	 */
	final void deleteItem() {
		String[] selectionArgs = new String[] { String.valueOf(itemId) };
		getActivity().getContentResolver().delete(
				GtdItemsContract.buildItemUri(String.valueOf(itemId)),
				BaseColumns._ID + "=?", selectionArgs);

		getActivity().getContentResolver().notifyChange(
				GtdItemsContract.gtdItemsUri, null);
		((GTDItemDetailActivity) getActivity()).returnToList();
	}
}
