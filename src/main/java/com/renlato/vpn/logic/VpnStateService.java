package com.renlato.vpn.logic;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.renlato.vpn.core.R;
import com.renlato.vpn.data.VpnProfile;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Bound service that keeps the VPN state and tells its listeners about every change. The tunnel
 * itself is run by TunnelEngine. After an error while connecting the state stays CONNECTING and a
 * retry is counted down once a second from the user timeout, then the profile is connected again.
 */
public class VpnStateService extends Service {

    public enum State {
        DISABLED,
        CONNECTING,
        CONNECTED,
        DISCONNECTING,
    }

    public enum ErrorState {
        NO_ERROR,
        /** The server for the profile could not be fetched. */
        SERVICE_UNAVAILABLE,
        /** The gateway could not be reached (its name does not resolve). */
        UNREACHABLE,
    }

    public interface VpnStateListener {
        void stateChanged();
    }

    public class LocalBinder extends Binder {
        public VpnStateService getService() {
            return VpnStateService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();
    private final Set<VpnStateListener> mListeners = new LinkedHashSet<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final TunnelEngine mEngine = new TunnelEngine(this);

    private State mState = State.DISABLED;
    private ErrorState mError = ErrorState.NO_ERROR;
    private VpnProfile mProfile;
    private Bundle mProfileInfo;
    private int mUserTimeout = 10;
    private int mRetryTimeout;
    private int mRetryIn;

    private final Runnable mRetryTick = new Runnable() {
        @Override
        public void run() {
            mRetryIn--;
            if (mRetryIn <= 0) {
                connect(mProfileInfo, false);
                return;
            }
            notifyListeners();
            mHandler.postDelayed(this, 1000);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mRetryTick);
        super.onDestroy();
    }

    public void registerListener(VpnStateListener listener) {
        mListeners.add(listener);
    }

    public void unregisterListener(VpnStateListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Connects the VpnProfile under "profile". fromScratch is true for a connection the user
     * started (it clears the last retry timeout) and false for a retry.
     */
    public void connect(Bundle profileInfo, boolean fromScratch) {
        mHandler.removeCallbacks(mRetryTick);
        mProfileInfo = profileInfo;
        mProfile = (VpnProfile) profileInfo.getSerializable("profile");
        mState = State.CONNECTING;
        mError = ErrorState.NO_ERROR;
        mRetryIn = 0;
        if (fromScratch) {
            mRetryTimeout = 0;
        }
        notifyListeners();
        mEngine.connect(mProfile);
    }

    public void disconnect() {
        mHandler.removeCallbacks(mRetryTick);
        mState = State.DISCONNECTING;
        mError = ErrorState.NO_ERROR;
        mRetryIn = 0;
        mRetryTimeout = 0;
        notifyListeners();
        mEngine.disconnect();
    }

    /**
     * Records an error. While connecting, this starts the retry countdown.
     */
    public void setError(ErrorState error) {
        mError = error;
        if (error != ErrorState.NO_ERROR && mState == State.CONNECTING && mUserTimeout > 0) {
            mRetryTimeout = mUserTimeout;
            mRetryIn = mRetryTimeout;
            mHandler.removeCallbacks(mRetryTick);
            mHandler.postDelayed(mRetryTick, 1000);
        }
        notifyListeners();
    }

    /**
     * The engine reports CONNECTED or DISABLED here.
     */
    void setState(State state) {
        mState = state;
        if (state == State.CONNECTED) {
            mError = ErrorState.NO_ERROR;
        }
        notifyListeners();
    }

    public void setUserTimeout(int seconds) {
        mUserTimeout = seconds;
    }

    public State getState() {
        return mState;
    }

    public ErrorState getErrorState() {
        return mError;
    }

    public String getErrorText() {
        if (mError == ErrorState.NO_ERROR) {
            return "";
        }
        return getString(R.string.err_unreachable);
    }

    public VpnProfile getProfile() {
        return mProfile;
    }

    public int getRetryIn() {
        return mRetryIn;
    }

    public int getRetryTimeout() {
        return mRetryTimeout;
    }

    private void notifyListeners() {
        // A listener may unregister while being told.
        for (VpnStateListener listener : new ArrayList<>(mListeners)) {
            listener.stateChanged();
        }
    }
}
