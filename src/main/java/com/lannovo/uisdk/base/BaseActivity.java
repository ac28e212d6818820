/*
 * Gives template screens a typed view lookup and a short toast.
 */
package com.lannovo.uisdk.base;

import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the template screens.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * The cast is unchecked: asking for the wrong view type fails with a ClassCastException where
     * the result is used.
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T $(int id) {
        return (T) findViewById(id);
    }

    protected void onToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
