/*
 * Draws a month grid with navigation arrows, turns taps into a chosen date, and reports that date
 * to a DateSelectionListener. onDraw lays out the header, the weekday row and the day cells, and
 * stores the arrow bounds and each day cell's top-left corner in fields. handleTap reads those
 * fields, so hit-testing works only after at least one draw. calendarDate holds the shown and
 * chosen date; an epoch time of 0 means no date, and the current month is shown instead.
 * selectedDay caches the highlighted day of month and is recomputed on draw while it is -1.
 */
package com.telvelin.everytask.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.telvelin.everytask.R;

import java.util.Calendar;
import java.util.Date;

public class CalendarView extends View
{
	float scrollDistance;
	/**
	 * When set, the next tap that reaches the day-cell test is dropped and the flag is cleared;
	 * arrow taps are checked first and are not affected.
	 */
	boolean ignoreTap;
	private Paint borderPaint;
	private Paint dayTextPaint;
	private Paint selectedTextPaint;
	private Paint backgroundPaint;
	private Paint titlePaint;
	private Paint centerTextPaint;
	private Paint weekdayPaint;
	private Paint todayPaint;
	
	private Paint selectedPaint;
	private Paint mutedPaint;
	
	private float density;
	
	/**
	 * Arrow sizes and positions are in pixels, written by onDraw and read by handleTap; until the
	 * first draw they are 0, so no tap can hit an arrow.
	 */
	int prevButtonHeight;
	int prevButtonWidth;
	int nextButtonHeight;
	int nextButtonWidth;
	
	int prevButtonX = 0;
	int prevButtonY = 0;
	
	int nextButtonX = 0;
	int nextButtonY = 0;
	
	/**
	 * Pixel left and top of each day cell, indexed by day of month minus one, rebuilt on every
	 * draw with one entry per day of the shown month; null until the first draw.
	 */
	private int[] dayLeft;
	private int[] dayTop;
	private float cellWidth;
	private float cellHeight;
	private DateSelectionListener dateListener;
	
	/**
	 * An epoch time of 0 means no date: chooseDate then falls back to the current time, and onDraw
	 * highlights no day.
	 */
	private Date calendarDate = new Date();
	
	public CalendarView(Context context)
	{
		super(context);

		initPaints(context);
	}
	
	public CalendarView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		initPaints(context);
	}
	
	public void setOnSelectedDateListener(DateSelectionListener listener)
	{
		dateListener = listener;
	}
	
	/**
	 * -1 means take the day from calendarDate on the next draw; 0 highlights no cell because day
	 * numbers start at 1.
	 */
	private int selectedDay = -1;
	
	/**
	 * Text sizes scale with display density, so a size of 16 is 32 pixels at density 2; both
	 * constructors call this, so the gesture and touch listeners are attached at construction.
	 */
	private final void initPaints(Context context)
	{
		Display display = 
				((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		DisplayMetrics displaymetrics = new DisplayMetrics();
		display.getMetrics(displaymetrics);
		
		density = displaymetrics.density;
		
		Resources resources = context.getResources();
		
		borderPaint = new Paint();
		borderPaint.setAntiAlias(true);
		borderPaint.setColor(resources.getColor(R.color.dark_grey));
		borderPaint.setStyle(Paint.Style.STROKE);
		
		dayTextPaint = new Paint();
		dayTextPaint.setAntiAlias(true);
		dayTextPaint.setColor(resources.getColor(R.color.dark_grey));
		dayTextPaint.setTextSize(16 * density);
		dayTextPaint.setTextAlign(Paint.Align.RIGHT);
		
		selectedTextPaint = new Paint();
		selectedTextPaint.setAntiAlias(true);
		selectedTextPaint.setColor(Color.WHITE);
		selectedTextPaint.setTextSize(16 * density);
		selectedTextPaint.setTextAlign(Paint.Align.RIGHT);
		
		mutedPaint = new Paint();
		mutedPaint.setAntiAlias(true);
		mutedPaint.setColor(Color.rgb(137, 135, 132));
		
		titlePaint = new Paint();
		titlePaint.setAntiAlias(true);
		titlePaint.setColor(resources.getColor(R.color.dark_grey));
		titlePaint.setTextAlign(Paint.Align.CENTER);
		titlePaint.setTextSize(22.0f * density);
		
		centerTextPaint = new Paint();
		centerTextPaint.setAntiAlias(true);
		centerTextPaint.setColor(resources.getColor(R.color.dark_grey));
		centerTextPaint.setTextAlign(Paint.Align.CENTER);
		centerTextPaint.setTextSize(16 * density);
		
		weekdayPaint = new Paint();
		weekdayPaint.setAntiAlias(true);
		weekdayPaint.setColor(resources.getColor(R.color.dark_grey));
		weekdayPaint.setTextAlign(Paint.Align.RIGHT);
		weekdayPaint.setTextSize(16 * density);
		
		todayPaint = new Paint();
		todayPaint.setAntiAlias(true);
		todayPaint.setColor(resources.getColor(R.color.dark_grey));
		
		
		selectedPaint = new Paint();
		selectedPaint.setAntiAlias(true);
		selectedPaint.setColor(resources.getColor(R.color.dark_blue));
		
		backgroundPaint = new Paint();
		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setColor(Color.TRANSPARENT);
		
		setPadding(0, 0, 0, 0);
		
		GestureDetector gestureDetector = new GestureDetector(new CalendarScrollListener(this));
		setOnTouchListener(new CalendarTouchListener(this, gestureDetector));
	}
	
	/**
	 * Only an EXACTLY spec is honoured in each direction; AT_MOST and UNSPECIFIED measure 0, so
	 * the view has no size unless its layout fixes one.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
	}
	
	private int measureWidth(int measureSpec) 
	{
		int preferred = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) 
		{
		    // Use the width given
		    preferred = specSize;
		}

		return preferred;
	}

	private int measureHeight(int measureSpec) 
	{
		int preferred = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) 
		{
		    // Use the height given
		    preferred = specSize;
		}

		return preferred;
	}
	
	@Override
	protected void  onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), backgroundPaint);
		
		// calendar
		RectF rectf = new RectF();
		// The header is 32 dp tall, 64 pixels at density 2; the arrow icons are drawn at density/2
		// times their bitmap size.
		float headerHeight = (32.0f * density);
		
		rectf.set(15, 15, getMeasuredWidth()
		        - 15, headerHeight);
		canvas.drawRoundRect(rectf, 0, 0, backgroundPaint);

		rectf.set(16, 16, getMeasuredWidth()
		        - 16, headerHeight - 1);
		
		Drawable drawable = getResources().getDrawable(R.drawable.ic_navigation_previous);
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		
		prevButtonHeight = (int) (((density * bitmap.getHeight()) / 2));
		prevButtonWidth = (int) (((density * bitmap.getWidth()) / 2));
		
		prevButtonX = 5;
		prevButtonY = (int) ((headerHeight / 2.0f) - (prevButtonHeight / 2)) + 4;
		
		Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		Rect dst = new Rect(prevButtonX, prevButtonY, prevButtonX + prevButtonWidth, 
				prevButtonY + prevButtonHeight);
		canvas.drawBitmap(bitmap, src, dst, null);
		
		drawable = getResources().getDrawable(R.drawable.ic_navigation_next);
		bitmap = ((BitmapDrawable) drawable).getBitmap();
		
		nextButtonHeight = (int) (((density * bitmap.getHeight()) / 2));
		nextButtonWidth = (int) (((density * bitmap.getWidth()) / 2));
		
		// The next arrow sits 2 dp in from the right edge; both arrows are centred in the header
		// and pushed down 4 pixels.
		nextButtonX = (int)((getMeasuredWidth() - (2 * density)) - 0 - nextButtonWidth);
		nextButtonY = (int) ((headerHeight / 2.0f) - (nextButtonHeight / 2)) + 4;
		
		src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		dst = new Rect(nextButtonX, nextButtonY, nextButtonX + nextButtonWidth, 
				nextButtonY + nextButtonHeight);
		canvas.drawBitmap(bitmap, src, dst, null);
		
		// Date
		Calendar calendar = Calendar.getInstance();
		int middle = getMeasuredWidth() / 2;
		// The title shows the month and year of calendarDate, or of the current time when
		// calendarDate is epoch 0.
		CharSequence dateString = DateFormat.format("MMMM yyyy", chooseDate(calendar.getTime(), calendarDate));
		float textX = middle;
		float textY = (headerHeight / 2.0f) + 15;
		
		canvas.drawText((String)dateString, textX, (int)textY, titlePaint);

		// Weekday names.
		int y = (int)(0 + (headerHeight));
		cellWidth = (0 + getMeasuredWidth()) / 7.0f;
		// Seven rows share the height below the header minus 16 pixels: the weekday row plus up to
		// six weeks. For example, 880 pixels at density 2 gives (880 - 64 - 16) / 7 = 114 pixels
		// per row after truncation.
		cellHeight = (int) ((getMeasuredHeight() - headerHeight - 16 - 0) / 7.0f);
		
		int x = 3;
		int startDay = calendar.getFirstDayOfWeek();
		// Moving to the locale's first weekday of the current week and then stepping one day at a
		// time gives the seven labels in locale order.
		calendar.set(Calendar.DAY_OF_WEEK, startDay);
		
		for (int i = 0; i < 7; ++i)
		{
		    String dayOfWeek = DateUtils.getDayOfWeekString(
		            calendar.get(Calendar.DAY_OF_WEEK), DateUtils.LENGTH_SHORT);
		    
		    calendar.add(Calendar.DAY_OF_MONTH, 1);
		    
		    canvas.drawText(dayOfWeek, x + cellWidth - 6,
		            y + (cellHeight - (cellHeight / 8.0f)) - 4, weekdayPaint);
		    
		    x += cellWidth;
		}
		
		// Dates
		calendar.setTime(chooseDate(new Date(), calendarDate));
		
		if (selectedDay == -1)
		{
			// After setCalendarDate the highlighted day comes from calendarDate; with no date, 0
			// highlights nothing.
			selectedDay = calendarDate.getTime() == 0 ? 0: calendar.get(Calendar.DAY_OF_MONTH);
		}

		Calendar today = Calendar.getInstance();
		int todayDay = -1;
		// Today is marked only when the shown month and year match the current ones.
		if (calendar.get(Calendar.MONTH) == today.get(Calendar.MONTH))
		{
			if (calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR))
			{
				todayDay = today.get(Calendar.DAY_OF_MONTH);
			}
		}
		
		int       days       = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		
		calendar.set(Calendar.DATE, 1);
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		// Turns the weekday of the 1st into a 1-based column counted from the locale's first
		// weekday; e.g. with Monday (2) first and the 1st on a Wednesday (4), 4 - 2 + 1 = 3, the
		// third column.
		dayOfWeek = dayOfWeek - startDay + 1;
		if (dayOfWeek <= 0)
		{
			dayOfWeek += 7;	// wrap into the 1..7 column range
		}
		
		// Cells before the 1st's column in the first row are skipped but still advance x; once
		// that column is reached, skipping stops for every later cell.
		boolean skipCell = true;
		
		int dayIndex = 1;
		dayLeft = new int[days];
		dayTop = new int[days];
		
		for (int row = 1; row <= 6; ++row)
		{
		    x = 1;
		    y += cellHeight + 0;

		    for (int col = 1; col <= 7; ++col)
		    {
		    	if (!skipCell || col == dayOfWeek)
		    	{
		    		skipCell = false;
		    	}
		    	else
	    		{
	    			x += cellWidth + 0;
	    			continue;
	    		}
		    	
		    	// Cells after the last day draw nothing; six rows always suffice, since at most 6
		    	// leading blanks plus 31 days is 37 of 42 cells.
		    	if (dayIndex <= days)
			    {
		    		Paint cellPaint;
		    		Paint textPaint;
		    		
		    		// Selection wins over today, so when both fall on the same day the selected
		    		// style is used.
		    		if (selectedDay == dayIndex)
		    		{
		    			cellPaint = selectedPaint;
		    			textPaint = selectedTextPaint;
		    		}
		    		else if (todayDay == dayIndex)
	    			{
	    				cellPaint = todayPaint;
			    		textPaint = selectedTextPaint;
	    			}
		    		else
		    		{
		    			cellPaint = backgroundPaint;
			    		textPaint = dayTextPaint;
		    		}
		    		
			                // These recorded positions are what handleTap compares taps against.
			                dayLeft[dayIndex - 1] = x;
			                dayTop[dayIndex - 1] = y;
			                
			                rectf.set(x, y, x + cellWidth, y + cellHeight);
			                // This second set overrides the first and insets the cell by one pixel
			                // on each side, leaving a gap between neighbouring cells.
			                rectf.set(x + 1, y, x + cellWidth - 1, y + cellHeight);
			                
			    		    canvas.drawRoundRect(rectf, 0, 0, cellPaint);
			    		    
			                // Day numbers are right-aligned 6 pixels in from the cell's right
			                // edge, with the baseline one text size plus 2 pixels below the cell
			                // top.
			                textX = x + cellWidth - 6;
			                textY = y + dayTextPaint.getTextSize() + 2;
			                
			                canvas.drawText(String.valueOf(dayIndex),
			                		textX,
			                		textY,
			                        textPaint);
			                
			                x += cellWidth + 0;
			                dayIndex++;
			            }
			        }
			    }	    
			}

	/**
	 * Only the finger lift is handled, so a tap counts where the finger leaves the screen;
	 * returning true keeps the view receiving the rest of each gesture.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) 
	{
		switch (ev.getAction())
		{
		case MotionEvent.ACTION_UP:
			handleTap((int) ev.getX(), (int) ev.getY());
			break;
		default:
			break;
		}
		
		return true;
	}

	void handleTap(int x, int y)
	{
			// The previous arrow's hit area is larger than its icon: twice its width to the right,
			// and half its height above and below.
			boolean insideX = x > prevButtonX && x < (prevButtonX + prevButtonWidth * 2);
			if (insideX && y > (prevButtonY - prevButtonHeight / 2) && y < (prevButtonY + prevButtonHeight * 3 / 2))
			{
				Calendar calendar = Calendar.getInstance();
				Date normalizedDate = normalizeToNoon(calendar);
				calendar.setTime(chooseDate(normalizedDate, calendarDate));
				
				// Going through day 1 and then clamping keeps the day valid in the target month:
				// from March 31, stepping back lands on February 1, and a maximum of 28 (29 in a
				// leap year) caps the day at 28.
				int savedDay = calendar.get(Calendar.DAY_OF_MONTH);
				calendar.set(Calendar.DAY_OF_MONTH, 1);
				calendar.add(Calendar.MONTH, -1);
				int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
				calendar.set(Calendar.DAY_OF_MONTH, Math.min(savedDay, max));
				
				calendarDate = calendar.getTime();
				selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
				
				invalidate();

				if (dateListener != null)
				{
				    dateListener.onDateSelected(calendarDate);
				}
				
				return;
			}
			
			// The next arrow's hit area spans one icon width on each side of its left edge, with
			// the same vertical band as the previous arrow.
			if (x > ((nextButtonX) - nextButtonWidth) && x < ((nextButtonX) + nextButtonWidth)
					&& y > (nextButtonY - nextButtonHeight / 2) && y < (nextButtonY + nextButtonHeight * 3 / 2))
			{
				Calendar calendar = Calendar.getInstance();
				Date normalizedDate = normalizeToNoon(calendar);
				calendar.setTime(chooseDate(normalizedDate, calendarDate));
				
				int savedDay = calendar.get(Calendar.DAY_OF_MONTH);
				calendar.set(Calendar.DAY_OF_MONTH, 1);
				calendar.add(Calendar.MONTH, 1);
				int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
				calendar.set(Calendar.DAY_OF_MONTH, Math.min(savedDay, max));
				
				calendarDate = calendar.getTime();
				selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
				
				invalidate();

				if (dateListener != null)
				{
				    dateListener.onDateSelected(calendarDate);
				}
				
				return;
			}
			
			// Before the first draw there are no cell positions to test against.
			if (dayLeft == null)
			{
				return;
			}
			
			if (ignoreTap)
			{
				ignoreTap = false;
				return;
			}
			
			// Bounds are strict, so a tap exactly on a shared cell edge selects nothing.
			for (int i = 0; i < dayLeft.length; ++i)
			{
				if (x > dayLeft[i] && x < (dayLeft[i] + cellWidth))
				{
					if (y > dayTop[i] && y < (dayTop[i] + cellHeight))
					{
						selectedDay = i + 1;
				
						Calendar calendar = Calendar.getInstance();
						Date normalizedDate = normalizeToNoon(calendar);
						// The new date keeps calendarDate's time and changes only the day; when
						// calendarDate is epoch 0, it starts from today at noon.
						calendar.setTime(chooseDate(normalizedDate, calendarDate));
						calendar.set(Calendar.DATE, selectedDay);
						calendarDate = calendar.getTime();
						invalidate();
						
						if (dateListener != null)
						{
							dateListener.onDateSelected(calendarDate);
						}
					}
				}
			}
	}

	/**
	 * Returns the calendar's current time with milliseconds dropped and the clock set to 12:00:00
	 * in the default time zone, using the deprecated Date setters.
	 */
	private Date normalizeToNoon(Calendar calendar)
	{
		Date normalizedDate = calendar.getTime();
		
		normalizedDate.setTime(normalizedDate.getTime() / 1000 * 1000);
		normalizedDate.setHours(12);
		normalizedDate.setMinutes(0);
		normalizedDate.setSeconds(0);
		return normalizedDate;
	}

	/**
	 * The test is on the calendarDate field, not on the selectedDate argument; every call in this
	 * class passes calendarDate as that argument. A null calendarDate makes getTime throw a
	 * NullPointerException.
	 */
	public Date chooseDate(Date now, Date selectedDate) 
	{
		return calendarDate.getTime() != 0 ? selectedDate : now;
	}

	public Date getCalendarDate() {
		return calendarDate;
	}

	/**
	 * Resetting selectedDay to -1 makes the next draw take the highlighted day from the new date;
	 * nothing is invalidated here, so the change appears on the next redraw.
	 */
	public void setCalendarDate(Date date) {
		calendarDate = date;
		selectedDay = -1;
	}
	
}
