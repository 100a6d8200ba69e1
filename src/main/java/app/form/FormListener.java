package app.form;

import android.content.Intent;

/** Main listener interface for form events */
public interface FormListener
{
  // Form Loading events
  public void onFormLoaded(FormConfig config, FormData data, PageModel page, ChartSettings chart);
  
  public void onLoadingChanged(boolean isLoading);
  
  public boolean canGoBack();
  
  // User input events
  public void onItemSelected(FormField item);
  
  /**
   * The index is passed separately from the item and is not derived from it.
   */
  public void onItemIndexChanged(FormField item, int index);
  
  public void onItemChanged(FormField item);
  
  public boolean onItemLongClick(FormField item);
  
  // Option handling
  public void onOptionPicked(OptionItem button);
  
  // Data modification
  public void onFormDataChanged();
  
  // UI feedback
  public void showMessage(String message, MessageType type);
  
  // Intent launching
  public void launchIntent(Intent intent);
}
