/*
 * Stand-in of androidx.tvprovider's TvContractCompat (the AndroidX TV provider library is served by
 * no registry reachable here). Only the member that the app calls, handing on to the platform's
 * android.media.tv.TvContract.
 */
package androidx.tvprovider.media.tv;

import android.media.tv.TvContract;
import android.net.Uri;

public final class TvContractCompat {
    private TvContractCompat() {
    }

    public static Uri buildChannelsUriForInput(String inputId) {
        return TvContract.buildChannelsUriForInput(inputId);
    }
}
