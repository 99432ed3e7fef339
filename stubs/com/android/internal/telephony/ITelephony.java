// Stand-in for the phone's hidden telephony interface, declaring only the call that the app makes:
// ending a call is the phone's part, and this host (Robolectric) cannot end one.
package com.android.internal.telephony;

public interface ITelephony {
    boolean endCall();
}
