/*
 * Edits the repeat settings of one item, whose id arrives as the "midkey" argument. A CursorLoader
 * reads the item's repeat columns into bindCursor, which fills the period type, period number,
 * from period, weekday index and the seven weekday checkboxes. The four row listeners open pickers
 * whose choices come back through onValuePicked. Each change ends in updateViews, which rebuilds
 * the visible text and rows from that state. The two buttons call saveRepeat or clearRepeat,
 * refresh the host through the RefreshListener it must implement, and dismiss.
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
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvelin.everytask.R;
import com.telvelin.everytask.callbacks.ValuePickedListener;
import com.telvelin.everytask.callbacks.RefreshListener;
import com.telvelin.everytask.provider.GtdItemsContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as its own loader callback and as the receiver of picker results; all state lives in
 * the fields below and is redrawn by updateViews.
 */
public class RepeatDialog extends DialogFragment implements
      LoaderManager.LoaderCallbacks ,ValuePickedListener {

   /**
    * Set in onAttach and left package-private so the confirm and cancel listeners can call
    * onRefresh after writing.
    */
   RefreshListener listener;
   /**
    * weekdayNames serves as display text and also as the stored form of weekdays: saveRepeat
    * writes these strings and bindCursor searches for them.
    */
   private String[] weekdayNames;
   private String[] periodNumbers;
   private String[] periodTypes;
   private String[] fromPeriods;
   private TextView periodNumberText;
   private TextView weekdaysText;
   private TextView fromDateText;
   private TextView periodTypesText;
   private LinearLayout periodNumberRow;
   private LinearLayout weekdaysRow;
   private LinearLayout periodTypesRow;
   private LinearLayout fromDateRow;
   private LinearLayout fullWeekRow;
   private TextView fullWeekOnText;
   private ImageView fullWeekDivider;
   
   private ImageView weekdaysDivider;
   private CheckBox weekDay6Box;
   private CheckBox weekDay5Box;
   private CheckBox weekDay4Box;
   private CheckBox weekDay3Box;
   private CheckBox weekDay2Box;
   private CheckBox weekDay1Box;
   private CheckBox weekDay0Box;
  
   /**
    * Package-private so PeriodNumberClickListener can read it; used as an index into periodTypes,
    * with 5 selecting one weekday and 3 selecting the weekday checkboxes.
    */
   int periodType;
   private int fromPeriod;
   /**
    * With period type 5 this is an index into periodNumbers; with any other type it is shown as a
    * plain number.
    */
   private int periodNumber;
   /**
    * Index into weekdayNames; only shown and saved when the period type is 5.
    */
   private int weekdayIndex;


   @Override
   public void onLoadFinished (Loader loader, Object data) {
      // The raw LoaderCallbacks signature delivers untyped objects, so they are cast back to the
      // cursor the loader produces.
      bindCursor((Loader<Cursor>) loader, (Cursor)data);
   }

    /**
    * Create a new instance of RepeatDialog for the item with the given id.
    */
   public static RepeatDialog newInstance(int midKey) {
      RepeatDialog f = new RepeatDialog();

      // Supply the item id as an argument.
      Bundle args = new Bundle();
      // The same key is read back by onCreateLoader, saveRepeat and clearRepeat to address the
      // item.
      args.putInt("midkey", midKey);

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
         // A host that does not implement RefreshListener fails here with a descriptive
         // ClassCastException rather than later when a button is pressed.
         listener = (RefreshListener) activity;
      } catch (ClassCastException e) {
         throw new ClassCastException(activity.toString()
               + " must implement EditDialogListener");
      }
}

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {

      View view = inflater.inflate(R.layout.repeat_dialog,
            container, true);

      TextView title = (TextView)view.findViewById(R.id.title);
      periodNumbers = getResources().getStringArray(R.array.repeat_period_number);
      periodTypes = getResources().getStringArray(R.array.repeat_period_type);
      weekdayNames = getResources().getStringArray(R.array.repeat_weekdays);
      fromPeriods = getResources().getStringArray(R.array.repeat_from_period);
      weekdaysDivider = (ImageView)view.findViewById(R.id.weekdays_divider);

      weekDay0Box = (CheckBox)view.findViewById(R.id.week_day_0);
      weekDay1Box = (CheckBox)view.findViewById(R.id.week_day_1);
      weekDay2Box = (CheckBox)view.findViewById(R.id.week_day_2);
      weekDay3Box = (CheckBox)view.findViewById(R.id.week_day_3);
      weekDay4Box = (CheckBox)view.findViewById(R.id.week_day_4);
      weekDay5Box = (CheckBox)view.findViewById(R.id.week_day_5);
      weekDay6Box = (CheckBox)view.findViewById(R.id.week_day_6);
      periodNumberText = (TextView)view.findViewById(R.id.period_number_text);
      periodTypesText = (TextView)view.findViewById(R.id.period_types_text);
      fromDateText = (TextView)view.findViewById(R.id.from_date_text);
      weekdaysText = (TextView)view.findViewById(R.id.weekdays_text);
      // These defaults give updateViews valid array indexes before any cursor arrives; fromPeriod
      // and weekdayIndex stay at 0 until loaded or picked.
      periodNumber = 1;
      periodType = 2;
      fullWeekDivider = (ImageView)view.findViewById(R.id.full_week_divider);
      fullWeekOnText = (TextView)view.findViewById(R.id.full_week_on_text);
      fullWeekRow = (LinearLayout)view.findViewById(R.id.full_week_row);

      Button buttonNegative = (Button)view.findViewById(R.id.buttonNegative);
      buttonNegative.setText(R.string.repeat_no_label);
      buttonNegative.setOnClickListener(new RepeatCancelListener(this));
      Button buttonPositive = (Button)view.findViewById(R.id.buttonPositive);
      buttonPositive.setText(R.string.repeat_yes_label);
      buttonPositive.setOnClickListener(new RepeatConfirmListener(this));


      periodNumberRow = (LinearLayout)view.findViewById(R.id.period_number);
      periodNumberRow.setOnClickListener(new PeriodNumberClickListener(this));
      weekdaysRow = (LinearLayout)view.findViewById(R.id.weekdays);
      weekdaysRow.setOnClickListener(new WeekdaysClickListener(this));
      periodTypesRow = (LinearLayout)view.findViewById(R.id.period_types);
      periodTypesRow.setOnClickListener(new PeriodTypesClickListener(this));
      fromDateRow = (LinearLayout)view.findViewById(R.id.from_date);
      fromDateRow.setOnClickListener(new FromDateClickListener(this));


      //set the title of the dialog window
      title.setText(getActivity().getString(R.string.repeat_label));

      // Draws the default state at once; bindCursor redraws it when the item's row loads.
      updateViews();

      return view;
   }

   /**
    * Starts loader 0 once the activity exists, so the loader's results reach bindCursor through
    * onLoadFinished.
    */
   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);

      //Initialize the Cursor Loader
      getLoaderManager().initLoader(0, getArguments(), this);

   }

   @Override
   public Loader onCreateLoader(int id, Bundle args) {
      // Reads the id from the fragment arguments; these are the same bundle passed to initLoader
      // as args.
      int mid = getArguments().getInt("midkey");
      String midString = String.valueOf(mid);
      // Queries the single item by its URI with RepeatColumns, so column 0 is the id and columns 1
      // to 4 hold the repeat fields.
      return new CursorLoader(getActivity(),
            GtdItemsContract.buildItemUri(midString), RepeatColumns.projection,
            null, null, null);
   }

   /**
    * Copies the loaded row into the fields and redraws. An empty cursor skips straight to
    * updateViews, which keeps the defaults.
    */
   public void bindCursor(Loader<Cursor> loader, Cursor cursor) {
      if (cursor.moveToFirst()) {

         periodType = cursor.getInt(3);
         // A stored type of -1 means repeating is off, as set by clearRepeat. The type falls back
         // to 2 and the method returns early, so nothing is redrawn and the defaults drawn in
         // onCreateView stay on screen.
         if (periodType == -1) {
            periodType = 2;
            return;
         }

         fromPeriod = cursor.getInt(1);
         periodNumber = cursor.getInt(2);
         String weekdays = cursor.getString(4);
         // A null weekday column becomes an empty string so the indexOf checks below can run and
         // match nothing.
         if (weekdays == null) {
            weekdays = "";
         }

         if (periodType == 5) {
            // Each name that occurs in the stored text overwrites weekdayIndex, so the last match
            // wins. For example, if names 1 and 4 both occur, weekdayIndex ends at 4.
            for (int i=0; i < weekdayNames.length; i++) {
               if (weekdays.indexOf(weekdayNames[i]) > -1) {
                  weekdayIndex = i;
               }
            }
         }

         // Each checkbox whose name occurs in the stored text is checked. Boxes are only ever set
         // to true here, never cleared.
         if (periodType == 3) {
            if (weekdays.indexOf(weekdayNames[0]) > -1) {
               weekDay0Box.setChecked(true);
            }
            if (weekdays.indexOf(weekdayNames[1]) > -1) {
               weekDay1Box.setChecked(true);
            }
            if (weekdays.indexOf(weekdayNames[2]) > -1) {
               weekDay2Box.setChecked(true);
            }
            if (weekdays.indexOf(weekdayNames[3]) > -1) {
               weekDay3Box.setChecked(true);
            }
            if (weekdays.indexOf(weekdayNames[4]) > -1) {
               weekDay4Box.setChecked(true);
            }
            if (weekdays.indexOf(weekdayNames[5]) > -1) {
               weekDay5Box.setChecked(true);
            }
            if (weekdays.indexOf(weekdayNames[6]) > -1) {
               weekDay6Box.setChecked(true);
            }
         }
      }
      updateViews();
   }


   @Override
   public void onLoaderReset(Loader loader) {

   }

   @Override
   public void onStart() {
      super.onStart();

   }

   /**
    * Rebuilds the rows from the current fields. The weekday row appears only for type 5 and the
    * full-week checkbox row only for type 3.
    */
   private void updateViews() {
      //period type 5 reveals the single weekday row
      if (periodType == 5) {
         // periodNumber must be a valid index here; onValuePicked sets it to 0 when the type
         // switches to 5.
         periodNumberText.setText(periodNumbers[periodNumber]);
         // weekdayIndex must also be a valid index into weekdayNames; it comes either from
         // bindCursor's loop or from the weekday picker.
         weekdaysText.setText(weekdayNames[weekdayIndex]);
         weekdaysDivider.setVisibility(View.VISIBLE);
         weekdaysRow.setVisibility(View.VISIBLE);
      } else {
         // Outside type 5 the number is shown as digits, for example 7 becomes "7", not looked up
         // in periodNumbers.
         periodNumberText.setText(String.valueOf(periodNumber));

         weekdaysDivider.setVisibility(View.GONE);
         weekdaysRow.setVisibility(View.GONE);
      }

      if (periodType == 3) {
         fullWeekDivider.setVisibility(View.VISIBLE);
         fullWeekOnText.setVisibility(View.VISIBLE);
         fullWeekRow.setVisibility(View.VISIBLE);
      } else {
         fullWeekDivider.setVisibility(View.GONE);
         fullWeekOnText.setVisibility(View.GONE);
         fullWeekRow.setVisibility(View.GONE);
      }

      //always update the periodTypes row
      periodTypesText.setText(periodTypes[periodType]);
      // periodType and fromPeriod are used as array indexes; periodType never holds -1 here
      // because bindCursor and onValuePicked replace it with 2.
      fromDateText.setText(fromPeriods[fromPeriod]);
   }

   /**
    * Writes all four repeat columns of the item from the current fields and checkboxes.
    */
   final void saveRepeat() {
      ContentValues values = new ContentValues();
      values.put("repeat_from_period", fromPeriod);
      values.put("repeat_period_number", periodNumber);
      values.put("repeat_period_type", periodType);

      // Types other than 5 and 3 store an empty weekday string.
      String weekdays = "";
      if (periodType == 5) {
         weekdays = weekdayNames[weekdayIndex];
      }
      if (periodType == 3) {
      List<String> weekdaysList = new ArrayList<String>();
      if (weekDay0Box.isChecked()) {
         weekdaysList.add(weekdayNames[0]);
      }
      if (weekDay1Box.isChecked()) {
         weekdaysList.add(weekdayNames[1]);
      }
      if (weekDay2Box.isChecked()) {
         weekdaysList.add(weekdayNames[2]);
      }
      if (weekDay3Box.isChecked()) {
         weekdaysList.add(weekdayNames[3]);
      }
      if (weekDay4Box.isChecked()) {
         weekdaysList.add(weekdayNames[4]);
      }
      if (weekDay5Box.isChecked()) {
         weekdaysList.add(weekdayNames[5]);
      }
      if (weekDay6Box.isChecked()) {
         weekdaysList.add(weekdayNames[6]);
      }
      // Checked names are joined in box order. For example, boxes 0 and 2 give weekdayNames[0] +
      // "," + weekdayNames[2], and no boxes give an empty string.
      weekdays = TextUtils.join(",", weekdaysList);

      }
      values.put("repeat_weekdays", weekdays);

      //update the item in the database
      int id = getArguments().getInt("midkey");
      String idString = String.valueOf(id);
      String[] selectionArgs = {idString};
      // The update targets the item URI and also restricts by _id with the same id string as the
      // selection argument.
      getActivity().getContentResolver().update(
            GtdItemsContract.buildItemUri(idString),
            values, BaseColumns._ID + "=?", selectionArgs);

   }

   /**
    * Only the type column is set to -1; the other repeat columns keep their old values, and
    * bindCursor ignores them because it returns on -1.
    */
   final void clearRepeat() {
      ContentValues values = new ContentValues();
      values.put("repeat_period_type", -1);

      //update the item in the database
      int id = getArguments().getInt("midkey");
      String idString = String.valueOf(id);
      String[] selectionArgs = {idString};
      getActivity().getContentResolver().update(
            GtdItemsContract.buildItemUri(idString),
            values, BaseColumns._ID + "=?", selectionArgs);
   }


   /**
    * Callback from the picker dialogs. The indicator matches the code each picker was opened with:
    * 1 weekday, 2 period number, 3 period type, 4 from period. value is the chosen value.
    */
   @Override
   public void onValuePicked(int indicator, int value) {
      // The indicator is the code each picker was opened with, as the row listeners pass it.
      switch(indicator){
         case 2 :
            periodNumber = value;
            break;
         case 1 :
            weekdayIndex = value;
            break;
         case 4 :
            fromPeriod = value;
            break;
         case 3: {
            // Treats a -1 type as the default 2 before comparing, so a change is detected against
            // a valid type.
            if (periodType == -1) {
               periodType = 2;
            }
            // Choosing the current type again changes nothing. On a real change, periodNumber is
            // reset because its meaning depends on the type.
            if (value != periodType) {
               if (value == 5) {
                  // Entering type 5 makes periodNumber an index, so it becomes 0. Leaving type 5
                  // sets it to 1. For example, type 2 with number 7 switched to 5 shows
                  // periodNumbers[0], and switching back to 3 shows "1".
                  periodNumber = 0;
               }
               if (periodType == 5) {
                  periodNumber = 1;
               }
               periodType = value;
            }
            break;
         }
         default: break;
      }
      // Every picker result, even an unknown indicator, ends in a full redraw.
      updateViews();
   }

   /**
    * Removes any dialog already shown under the same tag in the same transaction and adds that
    * transaction to the back stack; show() then adds the new dialog and commits.
    */
   public static void showRepeatDialog(FragmentManager fm, int mid) {
      // DialogFragment.show() will take care of adding the fragment
      // in a transaction.  We also want to remove any currently showing
      // dialog, so make our own transaction and take care of that here.
      FragmentTransaction ft = fm.beginTransaction();
      Fragment prev = fm.findFragmentByTag("repeatdetaildialog");
      if (prev != null) {
         ft.remove(prev);
      }
      ft.addToBackStack(null);

      // Create and show the dialog.
      DialogFragment newFragment = RepeatDialog.newInstance(mid);
      newFragment.show(ft, "repeatdetaildialog");
   }
}
