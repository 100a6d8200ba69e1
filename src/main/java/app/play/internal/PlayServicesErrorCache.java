package app.play.internal;

import android.content.Context;
import android.util.SparseIntArray;

import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.internal.Preconditions;

/**
 * Caches checker results per minimum APK version; entries stay until clearCache.
 */
public final class PlayServicesErrorCache {
    private GoogleApiAvailabilityLight availabilityChecker;
    private final SparseIntArray cache = new SparseIntArray();

    public PlayServicesErrorCache(GoogleApiAvailabilityLight availabilityChecker) {
        Preconditions.checkNotNull(availabilityChecker);
        this.availabilityChecker = availabilityChecker;
    }

    /**
     * context is unused. -1 means no entry, so a stored -1 is read as a miss.
     */
    public final int getCachedErrorCode(Context context, int minApkVersion) {
        return this.cache.get(minApkVersion, -1);
    }

    public final int resolveErrorCode(Context context, Api.Client gpa) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(gpa);
        // When gpa.requiresGooglePlayServices() is false the answer is 0 and the cache is not touched.
        if(!gpa.requiresGooglePlayServices()) {
            return 0;
        } else {
            int minApkVersion = gpa.getMinApkVersion();
            int resultCode = this.getCachedErrorCode(context, minApkVersion);
            if(resultCode != -1) {
                return resultCode;
            } else {
                // SparseIntArray keeps its keys sorted, so the scan runs in ascending order. For
                // example, with the cache {5: 0}, minApkVersion 3 gives 0 without calling the checker.
                int index = 0;

                // a cached success for a higher value also counts as success here
                int result = 0;
                while(true) {
                    if(index >= this.cache.size()) {
                        result = -1;
                        break;
                    }

                    int key = this.cache.keyAt(index);
                    if(key > minApkVersion && this.cache.get(key) == 0) {
                        break;
                    }

                    ++index;
                }

                if(result == -1) {
                    result = this.availabilityChecker.isGooglePlayServicesAvailable(context, minApkVersion);
                }

                // Every result is stored, including one borrowed from a higher key.
                this.cache.put(minApkVersion, result);
                return result;
            }
        }
    }

    public final void clearCache() {
        this.cache.clear();
    }
}
