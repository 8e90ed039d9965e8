package com.renlato.vpn.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.renlato.vpn.model.ServerVO;
import com.renlato.vpn.refactor.JResponse;
import com.renlato.vpn.refactor.Net;
import com.renlato.vpn.refactor.VpnItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The server list and the user's chosen server. With no choice saved, the current server is the
 * "fastest server" entry (id 0), which lets the app pick the server with the lowest latency.
 */
public class GeoService {
    private static GeoService sInstance;

    private final Context mContext;
    private final SharedPreferences mPrefs;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private GeoService(Context context) {
        mContext = context.getApplicationContext();
        mPrefs = mContext.getSharedPreferences("geo", Context.MODE_PRIVATE);
    }

    public static synchronized GeoService getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GeoService(context);
        }
        return sInstance;
    }

    public ServerVO getCurrentGeo() {
        if (!mPrefs.contains("geo_id")) {
            return fastest();
        }
        return new ServerVO(mPrefs.getInt("geo_id", 0), mPrefs.getString("geo_name", ""),
                mPrefs.getString("geo_host", ""), 0, true);
    }

    public void setCurrentGeo(ServerVO vo) {
        mPrefs.edit()
                .putInt("geo_id", vo.getId())
                .putString("geo_name", vo.getName())
                .putString("geo_host", vo.getHost())
                .apply();
    }

    /**
     * Loads the server list off the main thread; the "fastest server" entry comes first. The
     * callback is called on the main thread, with the current server checked. A failed load
     * gives just the "fastest server" entry.
     */
    public void getGeoList(final LoadCallback callback) {
        callback.onLoadStart();
        new Thread(() -> {
            JResponse<List<VpnItem>> response = Net.Companion.getInfoListResponse(mContext);
            int currentId = getCurrentGeo().getId();
            final List<ServerVO> list = new ArrayList<>();
            ServerVO fastest = fastest();
            fastest.setChecked(currentId == 0);
            list.add(fastest);
            if (response.getResult() != null) {
                for (VpnItem item : response.getResult()) {
                    list.add(new ServerVO(item.getId(), item.getName(), item.getHost(), 0,
                            item.getId() == currentId));
                }
            }
            mHandler.post(() -> callback.onLoadCompleted(list));
        }).start();
    }

    private ServerVO fastest() {
        return new ServerVO(0, "Fastest Server", "", 0, true);
    }
}
