/*
 * Shows a short "delete succeeded" toast through the dialog's context, then asks the dialog's
 * mainActivity to refresh its list.
 */
package com.uu.uunavi.ui;

import android.widget.Toast;

import com.uu.uunavi.R;

class MainDeleteSuccessRunnable2 implements Runnable {
	final MainActivity.DeleteDialog dialog;

	MainDeleteSuccessRunnable2(MainActivity.DeleteDialog dialog) {
		this.dialog = dialog;
	}

	public void run() {
		Toast.makeText(dialog.context,R.string.deleteSuccess,Toast.LENGTH_SHORT).show();
        dialog.mainActivity.refreshList();
        
    }
}
