package com.uu.common.hardware.phone;

public interface ITelePhonyListener {

    /**
     * @param state TelephonyManager.CALL_STATE_*
     */
    void onCallStateChanged(int state);
}
