package app.yubikey.prompt;

import com.yubico.yubikit.core.util.Callback;

import com.yubico.yubikit.android.ui.YubiKeyPromptActivity;

/**
 * Adapts a callback by forwarding each invoke to YubiKeyPromptActivity.h with the stored activity,
 * the stored completion runnable and null. The invoked argument is ignored.
 */
public final class PromptCallback implements Callback {
    public final YubiKeyPromptActivity activity;
    public final Runnable completion;

    public PromptCallback(YubiKeyPromptActivity yubiKeyPromptActivity, Runnable runnable) {
        this.activity = yubiKeyPromptActivity;
        this.completion = runnable;
    }

    @Override
    public final void invoke(Object obj) {
        YubiKeyPromptActivity.h(this.activity, this.completion, null);
    }
}
