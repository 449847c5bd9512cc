/*
 * Shows a title-less dialog-style screen with one task's title and two buttons: one opens the task
 * for editing and the other marks it complete. The task is looked up by the "midkey" intent extra,
 * which defaults to 0.
 */
package com.telvelin.everytask.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.telvelin.everytask.R;
import com.telvelin.everytask.model.TaskItem;
import com.telvelin.everytask.util.TaskHelper;

public class ItemDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.general_dialog);
        Intent intent = getIntent();
        int itemId = intent.getIntExtra("midkey", 0);
        intent.getIntExtra("currentPage", 1);

        TextView title = (TextView) findViewById(R.id.title);
        TaskItem task = TaskHelper.getTaskById(itemId, this);
        title.setText(task.getTitle());

        // The layout's negative button is reused as Edit and its positive button as Mark complete;
        // both listeners get the task id.
        Button edit = (Button) findViewById(R.id.buttonNegative);
        edit.setText(R.string.edit_label);
        edit.setOnClickListener(new ItemDetailClickListener(this, itemId));

        Button done = (Button) findViewById(R.id.buttonPositive);
        done.setText(R.string.mark_complete);
        done.setOnClickListener(new ItemDoneClickListener(this, task, itemId));

    }

}
