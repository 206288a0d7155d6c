/*
 * Extends OpenIabHelper with a ReentrantLock, a Condition made from it, and an access flag that
 * starts true; the constructor only forwards the context and options to the parent.
 */
package com.galdaro.visor.billing;

import android.content.Context;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.jetbrains.annotations.NotNull;
import org.onepf.oms.OpenIabHelper;

public class IabHelperSynchronized extends OpenIabHelper{
    private static final String LOG_TAG = "IabHelperSynchronized";
    private static final boolean verbose = false;

    // Block controlling and waiting facilities
    private String mCurrentOperation;
    private ReentrantLock mLock = new ReentrantLock();
    private Condition mCanAccess = mLock.newCondition();
    private boolean accesible = true;

    public IabHelperSynchronized(@NotNull Context ctx, Options opt) {
        super(ctx, opt);
    }
}
