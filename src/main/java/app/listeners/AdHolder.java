package app.listeners;

import com.google.android.gms.internal.ads.Ad;

/**
 * Links a picker to its ball-picker panel. NumberPicker.selectItem reads the panel through it.
 */
public final class AdHolder {
    public final Ad ad;

    public AdHolder(Ad ad) {
        this.ad = ad;
    }
}
