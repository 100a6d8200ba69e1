package app.play.internal;

import com.google.android.gms.common.api.Status;

import java.util.concurrent.TimeUnit;

/**
 * Bridges a status into taskSource. On success the pending result is converted; on failure
 * b_2.a(status) is passed on.
 */
final class StatusResultCallback implements V0.g_2.a_2 {
    final p_2.a_2 resultConverter;
    final I1.j_2 taskSource;
    final V0.g_2 pendingResult;
    final N_2 holder;

    StatusResultCallback(V0.g_2 pendingResult, I1.j_2 source, p_2.a_2 resultConverter, N_2 holder) {
        this.pendingResult = pendingResult;
        this.taskSource = source;
        this.resultConverter = resultConverter;
        this.holder = holder;
    }

    @Override
    public final void a(Status status) {
        if(status.p()) {
            // This runs only after status.p() is true, and it waits at most 0 ms.
            V0.j_2 result = this.pendingResult.b(0L, TimeUnit.MILLISECONDS);
            this.taskSource.c(this.resultConverter.a(result));
        } else {
            this.taskSource.b(b_2.a(status));
        }

    }
}
