/*
 * Replaces the network send when fakeSend is set. After sleeping 200 ms it always reports success,
 * so events are deleted without being posted.
 */
package com.galdaro.mas.android.library.v3.sender;

import com.galdaro.mas.android.library.utils.ThreadUtils;

public class MASFakeSenderRunnable implements Runnable {
    private MASSenderRunnable.IMASSenderRunnable callback;

    MASFakeSenderRunnable(MASSenderRunnable.IMASSenderRunnable callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        ThreadUtils.silentSleep(200);
        callback.onSendSucceded();
    }
}
