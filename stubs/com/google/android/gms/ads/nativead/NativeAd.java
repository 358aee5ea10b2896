// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only what the app calls, no network.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.MediaContent;

/** A blank ad: no text, icon or rating assets, and media content without video. */
public class NativeAd {
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    private final MediaContent mediaContent = new MediaContent();

    public String getHeadline() { return null; }
    public String getBody() { return null; }
    public String getCallToAction() { return null; }
    public Image getIcon() { return null; }
    public String getPrice() { return null; }
    public String getStore() { return null; }
    public Double getStarRating() { return null; }
    public String getAdvertiser() { return null; }

    public MediaContent getMediaContent() {
        return mediaContent;
    }

    public void destroy() {
    }
}
