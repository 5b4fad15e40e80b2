/*
 * Process-wide singleton that turns the phone-state broadcast's extra strings into a call state.
 * It tells an outgoing call from an answered one by the state that came before off-hook.
 */
package com.rentelin.living.receiver;

import android.telephony.TelephonyManager;

/**
 * Current phone call state, fed from the phone-state broadcast.
 */
public class PhoneCallStateObserver {

    public enum PhoneCallStateEnum {
        IDLE,
        INCOMING_CALL,// ringing
        DIALING_OUT,// off hook, we called
        DIALING_IN// off hook, we answered
    }

    private static final PhoneCallStateObserver instance = new PhoneCallStateObserver();

    private PhoneCallStateEnum state = PhoneCallStateEnum.IDLE;

    public static PhoneCallStateObserver getInstance() {
        return instance;
    }

    public PhoneCallStateEnum getPhoneCallState() {
        return state;
    }

    /**
     * @param state a TelephonyManager.EXTRA_STATE_* value
     */
    public void onCallStateChanged(String state) {
        // Any other string, including null, leaves the state unchanged.
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            this.state = PhoneCallStateEnum.INCOMING_CALL;
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            // Off-hook after ringing means the incoming call was answered; off-hook from any other
            // state, IDLE included, counts as a call placed from this phone.
            this.state = this.state == PhoneCallStateEnum.INCOMING_CALL
                    ? PhoneCallStateEnum.DIALING_IN : PhoneCallStateEnum.DIALING_OUT;
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            this.state = PhoneCallStateEnum.IDLE;
        }
    }
}
