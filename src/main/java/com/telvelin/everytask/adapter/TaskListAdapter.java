/*
 * Binds a cursor of task rows to the task list and handles drag-to-reorder and tick-to-complete.
 * getView does all binding from fixed cursor column indexes: completed flag, title, context,
 * project, priority, dates and list id. From these it sets the date colour, priority bar, detail
 * row, active-project marker, long-press background and group header. CompletionClickListener
 * stores completed and itemId on the adapter, and markCompleted reads them when a(int) is called.
 * a(int, int) shifts stored indexes and moves the dragged task.
 */
package com.telvelin.everytask.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Paint;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.telvelin.everytask.ListType;
import com.telvelin.everytask.R;
import com.telvelin.everytask.provider.GtdItemsContract;
import com.telvelin.everytask.ui.ProjectListActivity;
import com.telvelin.everytask.ui.lists.GtdItemListFragment;
import com.telvelin.everytask.util.DateHelper;
import com.telvelin.everytask.util.TaskHelper;
import com.mobeta.android.dslv.c;

import java.util.Date;

public class TaskListAdapter extends c {

	private LayoutInflater inflater;
	private Context context;
	private final int layoutRes = R.layout.gtd_item;
	/**
	 * When true, getView shows the drag handle and hides the project text, and setGroupHeader
	 * hides every header.
	 */
	private boolean dragMode = false;
	/**
	 * Positions with a value above 0 get the long-pressed background. setLongPressedPositions
	 * keeps the caller's array itself, so the caller's later changes show on the next redraw.
	 */
	private SparseIntArray longPressedPositions = null;
	
	// variables used in drag sort list view
	int completed;
	/**
	 * Written by CompletionClickListener on each click and read by markCompleted, so these hold
	 * only the most recent click.
	 */
	int itemId;
	/**
	 * CompletionClickListener checks whether this is a DragSortListView before passing a click
	 * position on.
	 */
	final ListView listView;
	
	public TaskListAdapter(Context context, Cursor cursor, int flags, ListView listView) {
		super(context, cursor, flags);
		this.listView = listView;
		inflater = (LayoutInflater)
				context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.longPressedPositions = new SparseIntArray();
	}

	public void setDragMode(boolean mode) {
		this.dragMode = mode;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// mDataValid and mCursor come from the superclass. A row is built only while the cursor is
		// valid and can reach the requested position; otherwise getView throws.
		if (!mDataValid) {
	        throw new IllegalStateException("this should only be called when the cursor is valid");
	    }
	    if (!mCursor.moveToPosition(position)) {
	        throw new IllegalStateException("couldn't move cursor to position " + position);
	    }

	    ViewHolder holder;
	    
	    // A new row has its views looked up once into a ViewHolder stored as the tag. A recycled
	    // row reuses that holder, so every view below must be reset on each call.
	    if (convertView == null) {
	        convertView = inflater.inflate(R.layout.gtd_item, null);

	        holder = new ViewHolder();
	        holder.groupHeaderView = (TextView) convertView.findViewById(R.id.group_header);
	        holder.detailRow = (LinearLayout) convertView.findViewById(R.id.gtd_item_detail_row);
	        holder.itemRow = (LinearLayout) convertView.findViewById(R.id.gtd_item_row);
	        holder.nameView = (TextView) convertView.findViewById(R.id.gtd_list_item_name);
	        holder.dueDateView = (TextView) convertView.findViewById(R.id.gtd_due_date);
	        holder.contextView = (TextView) convertView.findViewById(R.id.gtd_list_context);
	        holder.projectView = (TextView) convertView.findViewById(R.id.gtd_list_project);
	        holder.priorityBar = (TextView) convertView.findViewById(R.id.priority_bar);
	        holder.checkBox = (CheckBox) convertView.findViewById(R.id.gtd_list_item_check);
	        holder.activeIndicator = (TextView) convertView.findViewById(R.id.project_active_indicator);

	        holder.checkBox.setFocusable(false);
	        holder.checkBox.setEnabled(true);
	        
	        convertView.setTag(holder);
	    }
	    else {
	    	holder = (ViewHolder) convertView.getTag();
	    }
	    // recycled rows must report their current position
	    holder.checkBox.setOnClickListener(
	    		new CompletionClickListener(this, holder, position)
	    );
	    ImageView handle = ((ImageView) convertView.findViewById(R.id.drag_handle));
	    if (this.dragMode) {
	    	// now in drag mode
			holder.projectView.setVisibility(TextView.GONE);
			
	    	handle.setVisibility(ImageView.VISIBLE);
	    }
	    else {
			holder.projectView.setVisibility(TextView.VISIBLE);
			handle.setVisibility(ImageView.GONE);
	    }

	    // A non-zero column 1, the completed flag, checks the box and strikes through the title.
	    holder.checkBox.setChecked(mCursor.getInt(1) != 0);
		// strikethrough text if marked completed
		if (holder.checkBox.isChecked()) {
			holder.nameView.setPaintFlags(holder.nameView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		}
		else {
			// clear the strikethrough flag
			holder.nameView.setPaintFlags(holder.nameView.getPaintFlags() 
					& ~Paint.STRIKE_THRU_TEXT_FLAG);
		}
	    holder.nameView.setText(mCursor.getString(2));
	    setDateText(
			mCursor, holder.dueDateView);
		holder.contextView.setText(mCursor.getString(3));
		holder.projectView.setText(mCursor.getString(4));
		holder.checkBox.setChecked(mCursor.getInt(1) == 0 ? false : true);
		// The tag carries the row id from column 0, which CompletionClickListener copies into
		// itemId.
		holder.checkBox.setTag(mCursor.getInt(0));
		setPriorityColor(mCursor.getInt(5), holder.priorityBar);
		// With no context and no project, the detail row is hidden and the title loses its top
		// margin. Otherwise the margin is 8 dp converted to pixels, e.g. 16 px at density 2.0.
		if (holder.contextView.getText().equals("") 
			&& holder.projectView.getText().equals("")) {
			holder.detailRow.setVisibility(LinearLayout.GONE);
			// remove text view top margin
			LayoutParams params = (LayoutParams) holder.nameView.getLayoutParams();
			params.setMargins(0, 0, 0, 0);
			holder.nameView.setLayoutParams(params);
		}
		else {
			holder.detailRow.setVisibility(LinearLayout.VISIBLE);
			// set text view top margin
			LayoutParams params = (LayoutParams) holder.nameView.getLayoutParams();
			int px = (int) (8 * holder.contextView.getResources().getDisplayMetrics().density);
			params.setMargins(0, px, 0, 0);
			holder.nameView.setLayoutParams(params);
		}
		
		// Runs after the detail-row choice above, so an active project on the project list always
		// shows its detail row, with the active marker in place of the project name.
		int projectStatus = mCursor.getInt(15);
		int listId = mCursor.getInt(11);
		// 216 is the active project status in ListOptionStrings.
		if (projectStatus == 216 && listId == ListType.PROJECT.getId()) {
			// for project lists
			holder.detailRow.setVisibility(LinearLayout.VISIBLE);
			holder.activeIndicator.setVisibility(TextView.VISIBLE);
			holder.projectView.setVisibility(TextView.GONE);
		}
		else {
			holder.activeIndicator.setVisibility(TextView.GONE);
			holder.projectView.setVisibility(TextView.VISIBLE);
		}
		
		// SparseIntArray.get yields 0 for positions never long-pressed, which selects the normal
		// selector background.
		if (this.longPressedPositions.get(position) > 0) {
        	holder.itemRow.setBackgroundResource(R.drawable.list_longpressed_holo_gt);
        }
        else {
        	holder.itemRow.setBackgroundResource(R.drawable.list_selector_holo_light_gt);
        }
		// Called last because, for every position above 0, it moves the cursor to the previous
		// row, after which the cursor no longer points at this row.
		setGroupHeader(holder.groupHeaderView, position);
	    return convertView;
	}
	
	/**
	 * Shows the header only when it differs from the previous row's and drag mode is off; grouping
	 * 201 shows none. At position 0 the previous header is empty, so the first row shows any
	 * header it has. E.g. previous "Home" and current "Home" hides it, while current "Work" shows
	 * it.
	 */
	private void setGroupHeader(TextView textView, int position) {
		String header = "";
		String lastHeader = "";

		boolean grouped = true;
		// Each case reads the current row's group value, then moves the cursor back one row and
		// reads the previous value the same way. Date groupings turn raw dates into group labels
		// through DateHelper.
		switch (getGroupingType()) {
			case 201:
				grouped = false;
			break;
			case 202:
				header = mCursor.getString(12);
				if (position != 0) {
					mCursor.moveToPosition(position - 1);
					lastHeader = mCursor.getString(12);
				}
			break;
			case 203:
				long dueDate = mCursor.getLong(6);
				header = DateHelper.getDueDateGroup(context, dueDate);
				if (position != 0) {
					mCursor.moveToPosition(position - 1);
					dueDate = mCursor.getLong(6);
					lastHeader = DateHelper.getDueDateGroup(context, dueDate);
				}
			break;
			case 204:
				long startDate = mCursor.getLong(8);
				header = DateHelper.getStartDateGroup(context, startDate);
				if (position != 0) {
					mCursor.moveToPosition(position - 1);
					startDate = mCursor.getLong(8);
					lastHeader = DateHelper.getStartDateGroup(context, startDate);
				}
			break;
			case 205:
				long completedDate = mCursor.getLong(10);
				header = DateHelper.getCompletedDateGroup(context, completedDate);
				if (position != 0) {
					mCursor.moveToPosition(position - 1);
					completedDate = mCursor.getLong(10);
					lastHeader = DateHelper.getCompletedDateGroup(context, completedDate);
				}
			break;
			case 206:
				header = mCursor.getString(14);
				if (position != 0) {
					mCursor.moveToPosition(position - 1);
					lastHeader = mCursor.getString(14);
				}
			break;
			case 207:
				header = mCursor.getString(4);
				if (position != 0) {
					mCursor.moveToPosition(position - 1);
					lastHeader = mCursor.getString(4);	
				}
			break;
			case 208:
				header = mCursor.getString(14);
				if (position != 0) {
					mCursor.moveToPosition(position - 1);
					lastHeader = mCursor.getString(14);
				}
			break;
			case 209:
				header = mCursor.getString(13);
				if (position != 0) {
					mCursor.moveToPosition(position - 1);
					lastHeader = mCursor.getString(13);
				}
			break;
		}

		// null and empty are treated alike, so a row without a value never differs from a previous
		// row that also lacks one.
		if (header == null || header.equals("")) {
			header = "";
		}

		if (lastHeader == null || lastHeader.equals("")) {
			lastHeader = "";
		}

		if (grouped) {
			if (!header.equals(lastHeader) && !this.dragMode) {
				textView.setText(header);
				textView.setVisibility(TextView.VISIBLE);
			}
			else {
				textView.setVisibility(TextView.GONE);
			}
		}
		else {
			textView.setVisibility(TextView.GONE);
		}
	}

	/**
	 * Reads the completed flag and list id from whatever row the cursor points at; the returned
	 * code selects the case in setGroupHeader.
	 */
	private int getGroupingType() {
		int grouping;

		// completed items use the grouping of the completed list
		if (mCursor.getInt(1) == 1) {
			grouping = GtdItemListFragment.getSortField(ListType.COMPLETED.getId(), context);
		} else {
			grouping = GtdItemListFragment.getSortField(mCursor.getInt(11), context);
		}

		return grouping;
	}

	/**
	 * Turns the row's list grouping into the key of the filter-item URI that markCompleted
	 * notifies: 206 gives "2", 208 gives "4", anything else "0".
	 */
	private String getGroupKey() {

		String groupKey = "0";

		int grouping = GtdItemListFragment.getSortField(mCursor.getInt(11), context);

		switch (grouping) {
			case 206:
				groupKey = String.valueOf(2);
				break;
			case 208:
				groupKey = String.valueOf(4);
				break;
		}

		return groupKey;
	}

	/**
	 * Open due dates show red once earlier than the current time and blue otherwise. Completed
	 * rows show completed date and time in blue. A time line is appended to a start or due date
	 * only when its flag column is 1. The check runs on each bind, so a row turns red when redrawn
	 * after its due moment.
	 */
	private void setDateText(Cursor cursor, TextView dateView) {
		String dateText = "";
		int appearance = 0;
		
		int completed = cursor.getInt(1);
		long dueDate = cursor.getLong(6);
		long completedDate = cursor.getLong(10);
		long startDate = cursor.getLong(8);
		int startTime = cursor.getInt(9);
		int dueTime = cursor.getInt(7);
		int listId = cursor.getInt(11);
		if (completed == 0) {
			// The Scheduled list shows the start date in green; other lists show the due date.
			if (listId == ListType.SCHEDULED.getId()) {
				if (startDate > 0) {
					dateText = DateHelper.formatDate(context, startDate);
					if (startTime == 1) {
						dateText += "\n" + DateHelper.formatTime(context, new Date(startDate));
					}
					appearance = R.style.TextAppearance_XSmall_Green;
				}
			}
			else {
				if (dueDate > 0) {
					dateText = DateHelper.formatDate(context, dueDate);
					if (dueTime == 1) {
						dateText += "\n" + DateHelper.formatTime(context, new Date(dueDate));
					}
					if (new Date().getTime() > dueDate) {
						appearance = R.style.TextAppearance_XSmall_Red;
					}
					else {
						appearance = R.style.TextAppearance_XSmall_Blue;
					}
				}
			}
		}
		else {
			if (completedDate > 0) {
				dateText = DateHelper.formatDate(context, completedDate) + "\n" 
						+ DateHelper.formatTime(context, new Date(completedDate));
				appearance = R.style.TextAppearance_XSmall_Blue;
			}
		}
		dateView.setText(dateText);
		// appearance stays 0 when no date applies; the empty text then hides the view below.
		dateView.setTextAppearance(context, appearance);
		if (dateText.equals("")) {
			dateView.setVisibility(TextView.GONE);
		}
		else {
			dateView.setVisibility(TextView.VISIBLE);
		}
	}

	/**
	 * 15, 16 and 17 pick the high, medium and low colours. Any other value makes the bar
	 * INVISIBLE, which still keeps its layout space.
	 */
	private void setPriorityColor(int priority, TextView priorityBar) {
		priorityBar.setVisibility(TextView.VISIBLE);
		
		switch (priority) {
			case 15:
				priorityBar.setBackgroundResource(R.color.priority_high);
				break;
			case 16:
				priorityBar.setBackgroundResource(R.color.priority_medium);
				break;
			case 17:
				priorityBar.setBackgroundResource(R.color.priority_low);
				break;
			default:
				priorityBar.setVisibility(TextView.INVISIBLE);
		}
	}

	public void setLongPressedPositions(SparseIntArray longPressedPositions) {
		this.longPressedPositions = longPressedPositions;
	}

	
	/**
	 * Left empty: getView binds each row itself without calling the superclass.
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
	}

	// methods used by drag sort list view control
	@Override
	public void a(int from, int to) {
		// Both ends of the drag are read before anything is written. Moving down from index 2 to 5
		// sends startkey 3, endkey 5 and increment -1 to backlogIndexUri; moving up from 5 to 2
		// sends 2, 4 and 1. The dragged task then gets list_index set to the target index.
		Cursor sourceCursor = (Cursor) getItem(from);
		int taskId = sourceCursor.getInt(0);
		int listId = sourceCursor.getInt(11);
		int sourceIndex = sourceCursor.getInt(18);
		Cursor targetCursor = (Cursor) getItem(to);
		int targetIndex = targetCursor.getInt(18);
		int incrementType = -1;
		int startKey;
		int endKey;

		// The range spans the rows between source and target, excluding the source. The increment
		// is -1 when moving to a higher index and 1 otherwise.
		if (targetIndex > sourceIndex) {
			incrementType = -1;
			startKey = sourceIndex + 1;
			endKey = targetIndex;
		}
		else {
			incrementType = 1;
			startKey = targetIndex;
			endKey = sourceIndex - 1;
		}

		ContentValues values = new ContentValues();
		values.put("project_id", listId);
		values.put("startkey", startKey);
		values.put("endkey", endKey);
		values.put("increment", incrementType);

		context.getContentResolver().update(
				GtdItemsContract.backlogIndexUri, values, null, null);

		String[] selectionArgs = new String[]{String.valueOf(taskId)};
		values = new ContentValues();
		values.put("list_index", targetIndex);

		context.getContentResolver().update(
				GtdItemsContract.buildItemUri(String.valueOf(taskId)),
				values,
				"_id=?",
				selectionArgs
		);
		// The superclass call comes after both updates. The cursor is then requeried and
		// gtdItemsUri observers are notified, so they see the new order.
		super.a(from, to);

		getCursor().requery();
		context.getContentResolver().notifyChange(
				GtdItemsContract.gtdItemsUri, null);
	}

	@Override
	public void a(int position) {
		// Completes or reopens the row using the completed and itemId values last stored by
		// CompletionClickListener, not this position.
		markCompleted();
	}

	/**
	 * Writes completed, plus the current time as completed_date, for itemId. It asks TaskHelper to
	 * reschedule only when completing, then notifies the filter-item URI for the row's group key
	 * and sets ProjectListActivity.showingDetails.
	 */
	private void markCompleted() {
		Date now = new Date();

		ContentValues values = new ContentValues();
		values.put("completed", completed);
		values.put("completed_date", now.getTime());

		String[] selectionArgs = new String[]{String.valueOf(itemId)};
		inflater.getContext().getContentResolver().update(
				GtdItemsContract.buildItemUri(String.valueOf(itemId)),
				values,
				"_id=?",
				selectionArgs
		);

		if (completed == 1) {
			TaskHelper.rescheduleTask(itemId, inflater.getContext());
		}

		inflater.getContext().getContentResolver().
				notifyChange(GtdItemsContract.buildFilterItemUri(getGroupKey()), null);

		ProjectListActivity.showingDetails = true;
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Passes the parent for layout params but does not attach, since adapter rows must not be
		// added to the list by the inflater.
		return inflater.inflate(R.layout.gtd_item, parent, false);
	}

}
