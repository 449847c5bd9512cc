/*
 * Callback contract for code that reacts when a Date is chosen.
 */
package com.telvelin.everytask.ui;

import java.util.Date;

public interface DateSelectionListener {
    public void onDateSelected(Date date);
}
