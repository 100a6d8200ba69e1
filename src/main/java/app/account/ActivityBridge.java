/*
 * Adapts form-engine callbacks to the current BaseActivity's controller. Most callbacks copy the
 * activity into a local, post a Runnable to its UI thread, and check the field again there,
 * because setActivity may clear or swap it between posting and running. Selection, long-click,
 * index and back queries instead run directly on the caller's thread. The last loaded FormData is
 * kept so getValue, setValue and findMatchingActions can read and edit it, with reads and updates
 * done under this object's lock, and every setValue is followed by a data-changed notification.
 */
package app.account;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.rennevan.BaseActivity;

import java.util.ArrayList;

import app.form.ChartSettings;
import app.form.FormConfig;
import app.form.FormData;
import app.form.FormField;
import app.form.FormListener;
import app.form.MessageType;
import app.form.OptionItem;
import app.form.PageModel;
import app.script.JsEncoder;
import app.util.DeviceUtils;

public class ActivityBridge implements FormListener
{
    /**
     * Null while no activity is attached; every callback then returns early, or returns false,
     * rather than queueing work.
     */
    private BaseActivity activity;
    /**
     * Form most recently delivered by onFormLoaded, excluding layout 5 forms; guarded by this
     * object's monitor in getValue and setValue.
     */
    private FormData formData;

    public Context getContext()
    {
        return activity;
    }

    public void setActivity(BaseActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onFormLoaded(final FormConfig config, final FormData data, final PageModel page, final ChartSettings chartSettings)
    {
        // A null form or a layout 5 form still reaches the controller, but the previously stored
        // form stays in place for value lookups.
        if (data != null && data.layout != 5)
            formData = data;

        // A local copy keeps the null check and the runOnUiThread target on the same instance even
        // if setActivity runs concurrently.
        final Activity host = activity;
        if (host == null)
            return;

        host.runOnUiThread(
            new Runnable()
            {
                @Override
                public void run()
                {
                    // Checked again on the UI thread because the activity may have been detached
                    // after the Runnable was posted.
                    if (activity != null)
                        activity.getController().onFormLoaded(config, data, page, chartSettings);
                }
            }
        );
    }

    @Override
    public void onFormDataChanged()
    {
        final Activity host = activity;
        if (host == null)
            return;

        host.runOnUiThread(
            new Runnable()
            {
                @Override
                public void run()
                {
                    if (activity != null)
                        activity.getController().onFormDataChanged();
                }
            }
        );
    }

    @Override
    public void onItemChanged(final FormField field)
    {
        final Activity host = activity;
        if (host == null)
            return;

        host.runOnUiThread(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (activity != null)
                            activity.getController().onItemChanged(field);
                    }
                }
        );
    }

    @Override
    public void onItemIndexChanged(FormField items, int index)
    {
        // Unlike the posted callbacks, this forwards synchronously on whatever thread calls it.
        if (activity == null)
            return;

        activity.getController().onItemIndexChanged(items, index);
    }

    @Override
    public void launchIntent(final Intent intent)
    {
        final Activity host = activity;
        if (host == null)
            return;

        host.runOnUiThread(
            new Runnable()
            {
                @Override
                public void run()
                {
                    if (activity != null)
                    {
                        // Started on the UI thread; a missing handler shows a snackbar, while any
                        // other launch failure is dropped silently.
                        try {
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            DeviceUtils.showSnackbar(activity, "No handler for this type of file.");
                        } catch (Exception e) {}
                    }
                }
            }
        );
    }

    @Override
    public void showMessage(final String message, final MessageType messageType)
    {
        final Activity host = activity;
        if (host == null)
            return;

        host.runOnUiThread(
            new Runnable()
            {
                @Override
                public void run()
                {
                    if (activity != null)
                        activity.getController().showMessage(message, messageType);
                }
            }
        );
    }

    @Override
    public void onItemSelected(FormField item)
    {
        if (activity == null)
            return;

        activity.getController().onItemSelected(item);
    }

    @Override
    public boolean onItemLongClick(FormField item)
    {
        // With no activity the long click is reported as not consumed.
        if (activity == null)
            return false;

        return activity.getController().onItemLongClick(item);
    }

    @Override
    public void onLoadingChanged(final boolean loading)
    {
        final Activity host = activity;
        if (host == null)
            return;

        host.runOnUiThread(
            new Runnable()
            {
                @Override
                public void run()
                {
                    if (activity != null)
                        activity.getController().onLoadingChanged(loading);
                }
            }
        );
    }

    @Override
    public void onOptionPicked(final OptionItem optionItem)
    {
        final Activity host = activity;
        if (host == null)
            return;

        host.runOnUiThread(
            new Runnable()
            {
                @Override
                public void run()
                {
                    if (activity != null)
                        activity.getController().onOptionPicked(optionItem);
                }
            }
        );
    }

    @Override
    public boolean canGoBack()
    {
        // Also guards a null controller, since the answer is needed at once and cannot be deferred
        // to the UI thread.
        if (activity == null || activity.getController() == null)
            return false;

        return activity.getController().canGoBack();
    }

    public String getValue(String name)
    {
        synchronized (this)
        {
            // Returns null when no form has been stored yet.
            if (formData == null)
                return null;

            return formData.getValueByName(name);
        }
    }

    public void setValue(String name, String value, String options)
    {
        synchronized (this)
        {
            // The update is skipped when there is no form or no activity, yet onFormDataChanged
            // below still runs; it then returns early itself if the activity is null.
            if (formData != null && activity != null)
                formData.updateItem(name, value, options);
        }

        // Runs outside the synchronized block, so the lock is held only for the data update.
        onFormDataChanged();
    }

    /**
     * Collects the onClick scripts of visible items whose function name matches the one in
     * pageState.function, returning an empty list when no form is loaded or that name is null. For
     * example, if an item with key k calls the same function as the page state, its script is
     * added with every this.id replaced by the encoded key.
     */
    public ArrayList findMatchingActions(PageState pageState)
    {
        ArrayList actions = new ArrayList();

        String matchingOption = JsEncoder.getFunctionName(pageState.function);
        if (formData == null || matchingOption == null)
            return actions;

        // search the items' onClick scripts for a matching function
        for (int i = 0; i < formData.getVisibleCount(); i++)
        {
            FormField item = formData.getVisibleItem(i);
            // Items whose script yields no function name give a null option, which never equals
            // the non-null matchingOption.
            String option = JsEncoder.getFunctionName(item.onClick);
            if (matchingOption.equals(option))
            {
                // replace "this.id" with item key
                String scriptCopy = item.onClick;
                // Without a key the script is added unchanged, including any this.id text.
                if (item.key != null)
                {
                    // The key passes through JsEncoder.encode before substitution, so the inserted
                    // text is whatever form that encoder produces.
                    String id = JsEncoder.encode(item.key);
                    scriptCopy = scriptCopy.replace("this.id", id);
                }

                actions.add(scriptCopy);
            }
        }

        return actions;
    }
}
