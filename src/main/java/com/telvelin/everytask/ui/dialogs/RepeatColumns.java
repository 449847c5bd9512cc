/*
 * Columns read by RepeatDialog's loader; bindCursor reads them by position, so their order
 * matters.
 */
package com.telvelin.everytask.ui.dialogs;

interface RepeatColumns {
   String[] projection = {
         "_id",
         "repeat_from_period",
         "repeat_period_number",
         "repeat_period_type",
         "repeat_weekdays",
   };
}
