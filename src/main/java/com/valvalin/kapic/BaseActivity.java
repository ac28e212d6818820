/*
 * Base activity that inflates the layout its subclass names during onCreate, so subclasses can
 * call findViewById right after super.onCreate.
 */
package com.valvalin.kapic;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens: sets the layout that the screen names.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
    }
}
