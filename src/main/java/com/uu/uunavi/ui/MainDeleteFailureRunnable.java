/*
 * Shows a short "delete failed" toast using the context held by the given
 * MainActivity.DeleteDialog; it is meant to be posted as a Runnable.
 */
package com.uu.uunavi.ui;

import android.widget.Toast;

import com.uu.uunavi.R;

class MainDeleteFailureRunnable implements Runnable
    {
		final MainActivity.DeleteDialog dialog;
    	MainDeleteFailureRunnable(MainActivity.DeleteDialog dialog) {
    		this.dialog = dialog;
    	}
        public void run()
        {
        	Toast.makeText(dialog.context,R.string.deleteFaild,Toast.LENGTH_SHORT).show();
        }
    }
