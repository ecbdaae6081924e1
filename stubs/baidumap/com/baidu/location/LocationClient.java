// Stand-in for the Baidu location SDK (a host that can't run here): only the members this app calls.
// start() reports the fixed stand-in place (see com.baidu.standin.StandInPlace) to the registered
// listeners on the main thread, then again every scan span when it is at least 1000 ms, until stop().
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.standin.StandInPlace;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> mListeners = new ArrayList<>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;

    private final Runnable mReport = new Runnable() {
        @Override
        public void run() {
            BDLocation location = new BDLocation();
            location.latitude = StandInPlace.latitude();
            location.longitude = StandInPlace.longitude();
            location.radius = 10f;
            if (mOption.isNeedAddress) {
                location.province = StandInPlace.province();
                location.city = StandInPlace.city();
                location.district = StandInPlace.district();
                location.addrStr = StandInPlace.address();
            }
            for (BDAbstractLocationListener listener : new ArrayList<>(mListeners)) {
                listener.onReceiveLocation(location);
            }
            if (mStarted && mOption.scanSpan >= 1000) {
                mHandler.postDelayed(this, mOption.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        mListeners.add(listener);
    }

    /** Starts (or restarts) reporting. */
    public void start() {
        mStarted = true;
        mHandler.removeCallbacks(mReport);
        mHandler.post(mReport);
    }

    public void stop() {
        mStarted = false;
        mHandler.removeCallbacks(mReport);
    }
}
