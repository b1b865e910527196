package app.common;

import android.content.Context;
import android.util.Log;

import com.welvelio.adsplugin.ads.AdNetwork;

/**
 * Stand-in for the ads service and its remote config. No ad is ever ready or shown. The remote
 * config is read from the SharedPreferences file "remote_config" (a test may write it), else the
 * given default.
 */
public class AdManager {
    private final Context mContext;

    private AdManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static AdManager getInstance(Context context) {
        return new AdManager(context);
    }

    public String getConfig(String key, String def) {
        return mContext.getSharedPreferences("remote_config", Context.MODE_PRIVATE).getString(key, def);
    }

    public boolean isAdReady() {
        return false;
    }

    public boolean isNetworkReady(AdNetwork network) {
        return false;
    }

    public void loadAd() {
        Log.i("AdManager", "loadAd: no ad service");
    }

    public void showAd(String placement) {
        Log.i("AdManager", "showAd " + placement + ": no ad service");
    }

    public void showNetworkAd(AdNetwork network) {
        Log.i("AdManager", "showNetworkAd " + network + ": no ad service");
    }

    public void onAdShown() {
    }

    public void onAdFailed() {
    }
}
