// Stand-in for an ad SDK's banner; the ad service is not rebuilt: once loaded it
// shows a plain grey box with the word "Ad" at the banner's size. Nothing goes to a network.
package modules.vendor.android.services.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class BannerAd extends TextView {

    public static final int HEIGHT_DP = 50;

    public BannerAd(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setVisibility(GONE);
    }

    public void load() {
        float density = getResources().getDisplayMetrics().density;
        setWidth((int) (320 * density));
        setHeight((int) (HEIGHT_DP * density));
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
        setText("Ad");
        setVisibility(VISIBLE);
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
