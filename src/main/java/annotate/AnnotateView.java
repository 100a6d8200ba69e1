/*
 * Hosts the photo annotation screen. It places an AnnotateImageView and a floating done button in
 * a frame, turns the action bar dark gray, and makes itself the activity's screen. startAnnotation
 * loads an image by name; openPhoto uses the caller's OptionItem and either a given bitmap or a
 * load by label. Done exports the annotated image into the OptionItem when something changed and
 * passes it to AppController.handleAction. Done and back both switch to the MainPanel and restore
 * the accent action bar; back does not export.
 */
package annotate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;

import app.account.AppController;
import app.dialogs.DialogUtils;
import app.form.OptionItem;
import app.resources.ResourceHelper;
import com.rennevan.BaseActivity;
import ui.widget.FabButton;
import ui.widget.MenuLayout;
import ui.widget.UiUtils;
import rennevan.ui.mainview.MainPanel;

public class AnnotateView extends MenuLayout
{
	private AnnotateImageView imageView;
	FrameLayout container;
	FabButton doneButton;
	OptionItem photo;
	
	public AnnotateView(Context context)
	{
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		setLayoutParams(lp);
	}
	
	private void setupActionBar()
	{
		BaseActivity activity = (BaseActivity)getContext();
		ActionBar actionBar;  
	  	actionBar = DialogUtils.getActionBarOf(this.getContext());
		// Dark gray matches the view and container backgrounds behind the image.
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.DKGRAY));
		actionBar.setTitle("Annotate Photo");
		actionBar.setDisplayHomeAsUpEnabled(false);
	}

	/**
	 * Switches the activity back to the MainPanel held by its controller, refreshes the sidebar,
	 * and restores the accent color.
	 */
	private void showEditor()
	{
		BaseActivity activity = (BaseActivity)getContext();
		MainPanel mainView = (MainPanel) activity.getController();
		activity.setScreen(mainView);
		mainView.updateSidebar();
		applyToolbarColor();
	}

	private void applyToolbarColor()
	{
		ActionBar actionBar;       	
  		actionBar = DialogUtils.getActionBarOf(this.getContext());
  		actionBar.setBackgroundDrawable(new ColorDrawable(ResourceHelper.getAccentColor()));
  		actionBar.setDisplayHomeAsUpEnabled(false);
	}

	private void returnToMain()
	{
		showEditor();
	}

	private void saveAndExit()
	{
		// When nothing was drawn or rotated, the photo is neither exported nor handed on.
		if (imageView.hasChanges())
		{
			imageView.exportAnnotated(photo);
			
			AppController sm = AppController.getInstance();
			sm.handleAction(photo);
			// Clears the reference only after the photo has been passed on.
			photo = null;
		}
		showEditor();
	}
	
	public void startAnnotation(String photoName)
	{
		BaseActivity activity = (BaseActivity)super.getContext();
		// A new OptionItem is created with the name as its label, which is also the key used to
		// load the image.
		photo = new OptionItem();
		photo.label = photoName;
		imageView = new AnnotateImageView(super.getContext());
		container = new FrameLayout(super.getContext());
		container.setBackgroundColor(Color.DKGRAY);
		// Weight 1 with MATCH_PARENT lets the container take the remaining space of this vertical
		// layout.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
		super.addView(container, lp);
		container.addView(imageView, lp);
		doneButton = new FabButton(getContext(), "done2");
		doneButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				saveAndExit();
			}
		});
		FrameLayout.LayoutParams lpb = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		int m = UiUtils.dpToPx(15);
		lpb.setMargins(m, m, m, m);
		// Keeps the done button in the bottom-right, clear of the toolbar drawn along the top and
		// bottom-left.
		lpb.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		container.addView(doneButton, lpb);
		doneButton.show(true);
		UiUtils.imageLoader.loadImage(photo.label, null, imageView, -1);
		setupActionBar();
		activity.setScreen(this);
	}
	
	public void openPhoto(OptionItem photo, Bitmap photoBitmap)
	{
		BaseActivity activity = (BaseActivity)super.getContext();
		// The caller's object is kept, so exportAnnotated writes imageData and mimeType into it.
		this.photo = photo;
		imageView = new AnnotateImageView(super.getContext());
		container = new FrameLayout(super.getContext());
		container.setBackgroundColor(Color.DKGRAY);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
		super.addView(container, lp);
		container.addView(imageView, lp);
		doneButton = new FabButton(getContext(), "done2");
		doneButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				saveAndExit();
			}
		});
		FrameLayout.LayoutParams lpb = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		int m = UiUtils.dpToPx(15);
		lpb.setMargins(m, m, m, m);
		lpb.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		container.addView(doneButton, lpb);
		doneButton.show(true);
		// A supplied bitmap is shown directly; otherwise the image is loaded by the photo's label,
		// as in startAnnotation.
		if (photoBitmap != null)
		{
			imageView.setImageBitmap(photoBitmap);
		}else
		{
			UiUtils.imageLoader.loadImage(photo.label, null, imageView, -1);
		}
		setupActionBar();
		activity.setScreen(this);
	}
	
	@Override
	public boolean onBackPressed()
	{
		// Leaves without exporting; returning true marks the key as handled.
		returnToMain();
		return true;
	}

	@Override
	public boolean performMenuAction(int groupItemId)
	{
		return false;
	}

	@Override
	public void inflateMenu(Menu menu)
	{
		// Clearing the menu leaves the screen with no menu items, matching performMenuAction
		// handling nothing.
		menu.clear();
	}
}
