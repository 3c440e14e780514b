/*
 * One-field text editor. Callers pass "type" (what is edited, e.g. "orgtitle", "demandtitle",
 * "refer_fee"), "content" (the current text) and optionally "help" (shown as the field's hint).
 * The save item in the toolbar returns result 666 with the text as the String extra "content";
 * the up button just closes the screen without a result.
 */
package com.garvirel;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

public class InputActivity extends AppCompatActivity {

    EditText contentTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.input_title));

        Intent intent = getIntent();
        contentTxt = (EditText) findViewById(R.id.input_content);
        // DemandNewActivity parses the returned refer_fee with Float.parseFloat, so that field
        // takes decimal numbers only.
        if ("refer_fee".equals(intent.getStringExtra("type"))) {
            contentTxt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
        contentTxt.setHint(intent.getStringExtra("help"));
        String content = intent.getStringExtra("content");
        if (content != null) {
            contentTxt.setText(content);
            contentTxt.setSelection(content.length());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.input, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.input_save) {
            Intent data = new Intent();
            data.putExtra("content", contentTxt.getText().toString());
            setResult(666, data);
        }
        finish();
        return true;
    }
}
