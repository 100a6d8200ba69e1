package app.play.internal;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.ApiExceptionUtil;
import com.google.android.gms.common.internal.PendingResultUtil;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.TimeUnit;

/**
 * Bridges a status into taskSource. On success the pending result is converted; on failure
 * ApiExceptionUtil.fromStatus(status) is passed on.
 */
final class StatusResultCallback implements PendingResult.StatusListener {
    final PendingResultUtil.ResultConverter resultConverter;
    final TaskCompletionSource taskSource;
    final PendingResult pendingResult;
    final PendingResultUtil.zaa holder;

    StatusResultCallback(PendingResult pendingResult, TaskCompletionSource source, PendingResultUtil.ResultConverter resultConverter, PendingResultUtil.zaa holder) {
        this.pendingResult = pendingResult;
        this.taskSource = source;
        this.resultConverter = resultConverter;
        this.holder = holder;
    }

    @Override
    public final void onComplete(Status status) {
        if(status.isSuccess()) {
            // This runs only after status.isSuccess() is true, and it waits at most 0 ms.
            Result result = this.pendingResult.await(0L, TimeUnit.MILLISECONDS);
            this.taskSource.setResult(this.resultConverter.convert(result));
        } else {
            this.taskSource.setException(ApiExceptionUtil.fromStatus(status));
        }

    }
}
