/*
 * Routes a form's attachment request to a picker. start keeps the request and picks a handler from
 * its hint, or shows a chooser whose selection comes back through onItemAction. onActivityResult
 * later passes the activity result and a copy of the request to that handler on a background
 * thread.
 */
package app.picker;

import app.form.FormData;
import app.form.FormField;
import app.form.OptionItem;
import app.listui.ItemActionListener;
import app.resources.ResourceHelper;
import app.ui.dialog.ListDialog;
import app.util.BackgroundExecutor;

import android.content.Context;
import android.content.Intent;

import com.rennevan.BaseActivity;
import com.rennevan.R;

public class PickerManager implements ItemActionListener {

    private Context context;

    private ResultHandler handler;
    private OptionItem request;

    public PickerManager(Context context){
        this.context = context;
    }

    /**
     * Both "camera" and "scan" map to the camera picker; any other value, including null, gives
     * null.
     */
    private ResultHandler createHandler(String value){

        ResultHandler pickerHandler = null;

        if("camera".equals(value) || "scan".equals(value))
            pickerHandler = new CameraPicker();
        else if("gallery".equals(value))
            pickerHandler = new GalleryPicker();
        else if("file".equals(value))
            pickerHandler = new FilePicker();

        return pickerHandler;
    }

  /**
   * Each entry's value matches a createHandler key, so the chosen field's value selects the picker
   * in onItemAction.
   */
  private void showChooser(){
      
      FormData form = new FormData();
      form.layout = 4;
      
      FormField camera = FormField.createField((short) 0, ResourceHelper.getStringSafe(R.string.picker_camera), 
        "camera", "", "img:camera");        
      form.addItem(camera);
      
      FormField gallery = FormField.createField((short) 0, ResourceHelper.getStringSafe(R.string.picker_gallery), 
        "gallery", "", "img:picture");        
      form.addItem(gallery);
      
      FormField file = FormField.createField((short) 0, ResourceHelper.getStringSafe(R.string.picker_file), 
        "file", "", "img:document");
      form.addItem(file);
      
      ListDialog dlg = new ListDialog(context, this);
      dlg.setData(form, "");        
      dlg.showList();
      
  }
  
    @Override
    public void onItemAction(FormField requestField){
        handler = createHandler(requestField.value);

        if(handler != null)
            handler.start((BaseActivity)context);
    }

    @Override
    public void onDataChanged(){}
    
    /**
     * Needs both a handler and a pending request. The request is cloned and the field cleared so a
     * repeated result is not handled again, and true is returned before the handler has checked
     * the request code.
     */
    public boolean onActivityResult(int requestCode, final Intent data){

        if(handler != null && request != null){
            final OptionItem requestCopy = request.clone();
            request = null;
            BackgroundExecutor.execute(() -> handler.handleResult(requestCode, data, requestCopy));
            return true;
        }
        return false;
    }

    public void start(OptionItem request){

        this.request = request;
        handler = createHandler(request.hint);

        if(handler != null) {
            handler.start((BaseActivity) context);
        }
        else
            showChooser();
    }
    
}
