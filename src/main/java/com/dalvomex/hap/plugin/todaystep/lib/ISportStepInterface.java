package com.dalvomex.hap.plugin.todaystep.lib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * What TodayStepService answers through its binder. Dates are "yyyy-MM-dd", times epoch milliseconds.
 */
public interface ISportStepInterface extends IInterface {
    /** Today's steps until now. */
    int getCurrentTimeSportStep() throws RemoteException;

    /** That day's record as a JSON array of {time, step}: the steps of each minute that had any. */
    String getSportStepArrayByDate(String date) throws RemoteException;

    /** That day's steps. */
    int getSportStepCounterByDate(String date) throws RemoteException;

    /** The steps since that time (from the start of its minute). */
    int getStepCounterFromTime(long time) throws RemoteException;

    /** The service's side. The service runs in the app's own process, so asInterface returns its object. */
    abstract class Stub extends Binder implements ISportStepInterface {
        private static final String DESCRIPTOR = "com.dalvomex.hap.plugin.todaystep.lib.ISportStepInterface";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISportStepInterface asInterface(IBinder binder) {
            return binder == null ? null : (ISportStepInterface) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
