/*
 * A result converter that drops its input, so a task completed through it always carries null.
 */
package app.play.internal;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.internal.PendingResultUtil;

final class NullResultParser implements PendingResultUtil.ResultConverter {

    @Override
    public final Object convert(Result result) {
        return null;
    }
}
