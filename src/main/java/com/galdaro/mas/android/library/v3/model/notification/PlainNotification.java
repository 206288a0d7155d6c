/*
 * Notification of type PLAIN: it keeps only the fields parsed by MASNotification, its default
 * action does nothing, and it adds nothing to a Parcel, so its parcel hooks are empty.
 */
package com.galdaro.mas.android.library.v3.model.notification;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcel;

import org.json.JSONException;

public class PlainNotification extends MASNotification {

    public PlainNotification(Bundle b) throws JSONException {
        super(b);

    }

    public PlainNotification(Parcel parcel) {
        super(parcel, TYPE.PLAIN.ordinal());
    }

    @Override
    public void performDefaultAction(Activity act) {
    }

    @Override
    public void onReadFromParcel(Parcel in) {

    }

    @Override
    public void onWriteToParcel(Parcel in, int flags) {

    }


}
