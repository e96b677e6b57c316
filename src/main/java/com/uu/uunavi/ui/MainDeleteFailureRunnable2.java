/*
 * Shows a short "delete failed" toast using the context held by the given
 * MainActivity.DeleteDialog, for use as a posted Runnable.
 */
package com.uu.uunavi.ui;

import android.widget.Toast;

import com.uu.uunavi.R;

class MainDeleteFailureRunnable2 implements Runnable
    {
		final MainActivity.DeleteDialog dialog;
    	MainDeleteFailureRunnable2(MainActivity.DeleteDialog dialog) {
    		this.dialog = dialog;
    	}
        public void run()
        {
        	Toast.makeText(dialog.context,R.string.deleteFaild,Toast.LENGTH_SHORT).show();
        }
    }
