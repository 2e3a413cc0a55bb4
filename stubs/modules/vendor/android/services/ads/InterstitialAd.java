// Stand-in for an ad SDK's interstitial; the ad service is not rebuilt: it is ready
// once loaded, and show() puts up a plain placeholder with the word "Ad" that the user closes. Each
// load shows once. Nothing goes to a network.
package modules.vendor.android.services.ads;

import android.app.Activity;
import android.app.AlertDialog;

public class InterstitialAd {

    public final Controller controller = new Controller();
    private final Activity activity;

    public InterstitialAd(Activity activity) {
        this.activity = activity;
    }

    public void load() {
        controller.delegate = new Delegate();
    }

    public void show() {
        controller.delegate = null;
        new AlertDialog.Builder(activity).setTitle("Ad").setPositiveButton("Close", null).show();
    }

    public static class Controller {
        /** Null until the ad has loaded. */
        public Delegate delegate;
    }

    public static class Delegate {
        public boolean isReady() throws android.os.RemoteException {
            return true;
        }
    }
}
