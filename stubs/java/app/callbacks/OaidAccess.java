// Stand-in for Huawei HMS Ads (its OAID access, which the code names app.callbacks.OaidAccess): no
// registry serves it. The advertising id lives in the HMS core's service; without it, as here, the
// lookup fails as it does on a device without HMS.
package app.callbacks;

import android.content.Context;
import android.util.Pair;

public final class OaidAccess {
    /** The package's advertising id and whether ad tracking is limited for it. */
    public static Pair<String, Boolean> b(Context context, String packageName) throws ServiceException {
        throw new ServiceException("HMS core's OAID service is not available");
    }
}
