/*
 * Hosts the main screen: side lists, an optional history sidebar and a swipe-to-refresh frame that
 * holds one content widget, with a floating action button and previous/next buttons drawn over it.
 * onFormLoaded is the main entry point. It adjusts flags on the incoming FormConfig, then
 * applyState passes that state to the lists, the toolbar, the buttons and the sidebar. One show
 * method is then chosen by form layout, page kind or chart type, and each one ends in setWidget.
 * currentRecord holds the field being edited from the moment an editor or picker opens until a
 * callback clears it, and while it is set, onFormLoaded ignores new forms. MainToolbar holds the
 * same FormConfig as its state field, which updateSidebar and the refresh logic read.
 */
package rennevan.ui.mainview;

import app.account.AppController;
import app.chart.BarChartView;
import app.chart.StackBarChartView;
import app.chart.HorizontalBarChartView;
import app.chart.LineChartView;
import app.chart.PieChartView;
import app.chart.HorizontalStackBarChartView;
import app.chart.widget.FormWidget;
import app.dialogs.DialogUtils;
import app.dialogs.ValueCallback;
import app.form.ChartSettings;
import app.form.FormConfig;
import app.form.FormData;
import app.form.FormField;
import app.form.FormListener;
import app.form.MenuAction;
import app.form.MessageType;
import app.form.OptionItem;
import app.form.PageModel;
import app.image.ImageWidget;
import app.library.AppConfig;
import app.list.ListWidget;
import app.listui.ItemActionListener;
import app.listui.ItemListController;
import app.listui.ScrollStateListener;
import app.map.kml.KmlMapOverlay;
import app.picker.PickerManager;
import app.resources.ResourceHelper;
import app.ui.dialog.ListDialog;
import app.util.DeviceUtils;
import app.util.NumberUtils;
import app.webview.ContentWebView;
import app.webview.ScrollWebView;
import annotate.AnnotatableImageView;
import annotation.AnnotationView;
import ui.list.HistoryListView;
import ui.widget.DialogHelper;
import ui.widget.FabButton;
import ui.widget.LoadingView;
import ui.widget.MenuLayout;
import ui.widget.PrevNextBar;
import ui.widget.UiUtils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.maps.MapView;
import com.rennevan.BaseActivity;
import com.rennevan.R;

public class MainPanel extends MenuLayout implements FormListener, ValueCallback, ItemActionListener,
		SwipeRefreshLayout.OnRefreshListener, ScrollStateListener {
	/**
	 * These are public so that MainToolbar can show, hide and color them directly.
	 */
	public SideList primaryList, secondaryList;
	/**
	 * Swipe refresh is enabled only in the cases onFormLoaded and onAtTopChanged allow. Its
	 * spinner also follows onLoadingChanged.
	 */
	public SwipeRefreshLayout refreshLayout;

	private PrevNextBar floatingButtons;

	/**
	 * mapWidget, webWidget, dataWidget and chartWidget are built in the constructor. The other
	 * widgets are built on first use and reused after that.
	 */
	private KmlMapOverlay mapWidget;
	private ScrollWebView webWidget;
	private AnnotationView planWidget;
	private AnnotatableImageView urlImageWidget;
	private ContentWebView mediaWidget;
	private ListWidget listWidget;
	private ImageWidget imageWidget;

	private LoadingView textWidget;
	private ItemListController dataWidget;
	private FormWidget chartWidget;

	private ListDialog listDialog;

	/**
	 * Field whose editor or picker is open. While it is non-null, onFormLoaded returns early and
	 * canGoBack reports true.
	 */
	private FormField currentRecord;
	private MainToolbar toolbarController;

	private PickerManager picker;

	/**
	 * Child 0 is the current content widget. The FAB and the previous/next buttons are added after
	 * it, so they draw on top.
	 */
	private FrameLayout widgetHolder;

	/**
	 * Added to the layout only in the tablet branch of the constructor, but updateSidebar sets its
	 * visibility and width in every mode.
	 */
	private HistoryListView sideBar;

	private DialogHelper dialogHelper;

	private FabButton actionButton;


	/**
	 * The same weight-1 MATCH_PARENT params are shared by the panel, refreshLayout and
	 * widgetHolder, so content fills whatever space the lists or sidebar leave.
	 */
	public MainPanel(Context context, MapView mapView) {
		super(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);

		super.setLayoutParams(params);

		primaryList = new SideList(getContext(), false);
		secondaryList = new SideList(getContext(), true);
		sideBar = new HistoryListView(context);

		// With tabletState 0 the lists stack vertically. Otherwise a sidebar, as wide as
		// getSidebarWidth, and a 1px gray separator sit to the left.
		if (DeviceUtils.tabletState == 0) {
			super.setOrientation(LinearLayout.VERTICAL);
			super.addView(primaryList);
			super.addView(primaryList.getBorderView());
		}
		else {
			super.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams sep2 = new LinearLayout.LayoutParams(UiUtils.getSidebarWidth(),
					LinearLayout.LayoutParams.MATCH_PARENT);
			sideBar.setLayoutParams(sep2);
			super.addView(sideBar);

			View sep = new View(context);
			sep.setLayoutParams(new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT));
			sep.setBackgroundColor(Color.LTGRAY);
			super.addView(sep);
		}

		// Created before PrevNextBar, which receives it at its construction below.
		toolbarController = new MainToolbar(this);

		refreshLayout = new SwipeRefreshLayout(context);
		refreshLayout.setLayoutParams(params);
		refreshLayout.setOnRefreshListener(this);
		// Refresh starts disabled, and onFormLoaded enables it per form.
		refreshLayout.setEnabled(false);
		refreshLayout.setColorSchemeColors(ResourceHelper.getDefaultColor());
		super.addView(refreshLayout);

		widgetHolder = new FrameLayout(context);
		widgetHolder.setBackgroundColor(Color.WHITE);
		widgetHolder.setLayoutParams(params);
		// widgetHolder is the only child of refreshLayout, so the pull gesture covers the whole
		// content area.
		refreshLayout.addView(widgetHolder);

		mapWidget = new KmlMapOverlay(context, mapView);
		dataWidget = new ItemListController(context, this);
		chartWidget = new FormWidget(context);

		webWidget = new ScrollWebView(context, this);
		listDialog = new ListDialog(context, this);

		dialogHelper = new DialogHelper(context);
		picker = new PickerManager(context);

		actionButton = new FabButton(context, "new");
		floatingButtons = new PrevNextBar(context, toolbarController);
	}

	/**
	 * Fallback for forms with no visible rows. It shows only form.title in a reused LoadingView.
	 */
	private void showTextWidget(FormData form) {
		if (textWidget == null) {
			textWidget = new LoadingView(getContext());
		}
		textWidget.setText(form.title);
		setWidget(textWidget);
	}

	/**
	 * chartType 0 is pie, 1 bar, 2 stacked bar, 3 horizontal bar, 4 line and 5 horizontal stacked
	 * bar. Any other value leaves the current widget in place. A new chart view is built each
	 * time, so setWidget always swaps it in.
	 */
	private void showTypedWidget(ChartSettings model) {
		if (model.chartType == 1) {
			BarChartView chart = new BarChartView(getContext());
			chart.setModel(model);
			setWidget(chart);
		}
		else if (model.chartType == 2) {
			StackBarChartView chart = new StackBarChartView(getContext());
			chart.setModel(model);
			setWidget(chart);
		}
		else if (model.chartType == 0) {
			PieChartView chart = new PieChartView(getContext());
			chart.setModel(model);
			setWidget(chart);
		}
		else if (model.chartType == 3) {
			HorizontalBarChartView chart = new HorizontalBarChartView(getContext());
			chart.setModel(model);
			setWidget(chart);
		}
		else if (model.chartType == 5) {
			HorizontalStackBarChartView chart = new HorizontalStackBarChartView(getContext());
			chart.setModel(model);
			setWidget(chart);
		}
		else if (model.chartType == 4) {
			LineChartView chart = new LineChartView(getContext());
			chart.setModel(model);
			setWidget(chart);
		}
	}

	private void showCalendarWidget(FormData m) {
		if (listWidget == null) {
			listWidget = new ListWidget(getContext());
		}
		listWidget.setData(m);
		setWidget(listWidget.getView());
	}

	/**
	 * An empty form falls back to the text widget, so the reused chartWidget is never shown with
	 * no rows.
	 */
	private void showChartWidget(FormData m) {
		if (m.getVisibleCount() == 0) {
			showTextWidget(m);
			return;
		}
		chartWidget.setData(m);
		setWidget(chartWidget.getView());
	}

	private void showGridWidget(FormData m) {
		if (m.getVisibleCount() == 0) {
			showTextWidget(m);
			return;
		}
		if (imageWidget == null) {
			imageWidget = new ImageWidget(getContext());
		}
		setWidget(imageWidget);
		imageWidget.setModel(m);
	}

	/**
	 * model.content is passed as the image URL. Gestures are set up only when a description is
	 * present.
	 */
	private void showImageWidget(PageModel model) {
		if (urlImageWidget == null) {
			urlImageWidget = new AnnotatableImageView(getContext(), toolbarController);
		}
		urlImageWidget.setImageUrl(model.content);
		if (model.description != null) {
			urlImageWidget.initGestures(model.description);
		}
		setWidget(urlImageWidget);
	}

	/**
	 * dataWidget is reused across forms. setData replaces its rows before it is shown.
	 */
	private void showListWidget(FormData m) {
		if (m.getVisibleCount() == 0) {
			showTextWidget(m);
			return;
		}
		dataWidget.setData(m);
		setWidget(dataWidget.getView());
	}

	private void showMapWidget(FormData m) {
		setWidget(mapWidget.getView());
		mapWidget.setDocument(m);
	}

	private void showPlanWidget(FormData m) {
		if (planWidget == null) {
			planWidget = new AnnotationView(getContext(), toolbarController);
		}
		planWidget.setModel(m);
		setWidget(planWidget);
	}

	/**
	 * Pushes one FormConfig into every part of the screen. With fabVisible set, primaryItems must
	 * hold at least one action, because item 0 becomes the FAB and MainToolbar then leaves it out
	 * of the menu. The icon is changed only when a resource id above 0 is found; otherwise the
	 * previous image stays.
	 */
	private void applyState(FormConfig state) {
		secondaryList.setModel(state);
		primaryList.setModel(state);
		toolbarController.setState(state);

		floatingButtons.updateButtons(state.hidden, state.allowShare);

		if (state.fabVisible) {
			final MenuAction primaryAction = state.primaryItems.get(0);
			int iconId = ResourceHelper.getWhiteDrawableId(primaryAction.icon);
			if (iconId > 0) {
				actionButton.setImageResource(iconId);
			}
			actionButton.setColor(state.getColor());
			actionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppController.getInstance().handleEvent(primaryAction, 0);
				}
			});
			actionButton.show(true);
		}
		else {
			actionButton.setOnClickListener(null);
			actionButton.hide(false);
		}

		// Must run after setState above, because updateSidebar reads toolbarController.state.
		updateSidebar();
	}

	/**
	 * Kinds 0 and 1 share the lazily built mediaWidget, and kind 3 uses webWidget. Kind 2 is
	 * routed to showImageWidget by onFormLoaded. Any other kind leaves the current widget
	 * unchanged.
	 */
	private void showUiWidget(PageModel page) {

		switch (page.kind) {
		case 0:
		case 1:
			if (mediaWidget == null) {
				mediaWidget = new ContentWebView(getContext());
			}
			mediaWidget.setModel(page);
			setWidget(mediaWidget);
			break;
		case 3:
			webWidget.setUi(page.content);
			setWidget(webWidget);
			break;
		}
	}

	/**
	 * On tablets, plan and image widgets keep their view and only the sidebar is laid out again.
	 * Any other widget reopens the top page, after a reset to the main page when the device is now
	 * in portrait. On phones, the toolbar is refreshed first because fullscreen depends on
	 * orientation. Pie charts and BarChart subclasses are rebuilt by reopening the page; other
	 * widgets only update the sidebar.
	 */
	public void handleConfigurationChange() {
		BaseActivity activity = (BaseActivity) getContext();
		if (activity == null) {
			return;
		}
		if (toolbarController == null || toolbarController.state == null) {
			return;
		}
		if (DeviceUtils.isTablet()) {
			if (getWidget() == planWidget || getWidget() == urlImageWidget) {
				updateSidebar();
			}
			else {
				if (!UiUtils.isLandscape()) {
					AppController.getInstance().resetToMain();
				}
				AppController.getInstance().reopenTopPage();
			}
		}
		else {
			toolbarController.refreshToolbar();

			if (getWidget() instanceof PieChartView
					|| getWidget() instanceof com.github.mikephil.charting.charts.BarChart) {
				AppController.getInstance().reopenTopPage();
			}
			else {
				updateSidebar();
			}
		}
	}

	/**
	 * Shows the sidebar according to state.scanEnabled, which this method can clear but never
	 * sets. Only onFormLoaded turns it back on. Editable forms always hide it. Read-only forms
	 * hide it on a tablet in portrait. For example, an editable form in landscape with the data
	 * list showing gets 200 px of padding on the left and right of refreshLayout; every other case
	 * gets 0.
	 */
	public void updateSidebar() {
		if (sideBar == null) {
			return;
		}
		FormConfig state = toolbarController.state;
		if (state == null) {
			return;
		}

		int padding = 0;
		if (state.editable) {
			state.scanEnabled = false;
			if (UiUtils.isLandscape()) {
				if (getWidget() == dataWidget.getView()) {
					padding = 200;
				}
			}
		}
		else {
			if (DeviceUtils.isTablet() && !UiUtils.isLandscape()) {
				state.scanEnabled = false;
			}
		}
		sideBar.setVisibility(state.scanEnabled ? View.VISIBLE : View.GONE);
		UiUtils.hasSidebar = state.scanEnabled;
		refreshLayout.setPadding(padding, 0, padding, 0);

		LinearLayout.LayoutParams sep2 = new LinearLayout.LayoutParams(UiUtils.getSidebarWidth(),
				LinearLayout.LayoutParams.MATCH_PARENT);
		sideBar.setLayoutParams(sep2);
	}

	@Override
	public void onItemAction(FormField item) {
		// The list's first visible position is sent along with the command.
		int position = dataWidget.getFirstVisiblePosition();
		AppController.getInstance().dispatchCommand(item, position);
	}

	@Override
	public void onAtTopChanged(boolean isAtTop) {
		// Refresh is disabled as soon as the list leaves the top and re-enabled at the top only
		// while isReadOnly holds.
		if (refreshLayout.isEnabled()) {
			if (!isAtTop) {
				refreshLayout.setEnabled(false);
			}
		}
		else if (isAtTop) {
			if (toolbarController.isReadOnly()) {
				refreshLayout.setEnabled(true);
			}
		}
	}

	/**
	 * A field of inputKind 27 that already has a value and no onClick action ignores taps.
	 * Otherwise the field is remembered and an editor opens with this panel as its callback.
	 */
	@Override
	public void onItemSelected(FormField field) {
		if (field.inputKind == 27 && !field.isValueEmpty()) {
			if (field.onClick == null || field.onClick.isEmpty()) {
				return;
			}
		}
		currentRecord = field;
		DialogUtils.openEditor(getContext(), field, this);
	}

	/**
	 * Does not change currentRecord's own value. It builds a new field with the record's getOnNew
	 * action and key plus the chosen value, and runs that. A null value or no pending record skips
	 * the command, but the screen still resets.
	 */
	@Override
	public void onSelected(String value) {
		BaseActivity activity = (BaseActivity) getContext();
		activity.setScreen(this);
		updateSidebar();

		if (currentRecord != null && value != null) {
			FormField newField = new FormField();
			newField.onClick = currentRecord.getOnNew();
			newField.key = currentRecord.key;
			newField.value = value;
			AppController.getInstance().runCommand(newField);
		}
		currentRecord = null;
		dataWidget.refresh();
		chartWidget.reset();
	}

	/**
	 * Returns false when there is no display value, so the long click is not consumed. On
	 * confirmation, the value is set to null and the command runs to clear it.
	 */
	@Override
	public boolean onItemLongClick(final FormField item) {
		if (item.getDisplayValue() == null) {
			return false;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(R.string.clear);
		builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				item.value = null;
				AppController.getInstance().runCommand(item);
				dataWidget.refresh();
			}
		});
		builder.setNegativeButton(android.R.string.no, null);
		builder.create().show();
		return true;
	}

	/**
	 * Only read-only forms reload, starting from position 0. Editable forms ignore the gesture.
	 */
	@Override
	public void onRefresh() {
		if (toolbarController.isReadOnly()) {
			AppController.getInstance().setPosition(0);
			AppController.getInstance().runWhenReady(true, null);
		}
	}

	/**
	 * Options with the hint "plan" go to the plan widget; every other option starts the picker.
	 */
	@Override
	public void onOptionPicked(OptionItem option) {
		if ("plan".equals(option.hint)) {
			planWidget.exportSnapshot(option);
		}
		else {
			picker.start(option);
		}
	}

	public PickerManager getPicker() {
		return picker;
	}

	public int getScrollOffset() {
		return dataWidget.getFirstVisiblePosition();
	}

	/**
	 * Returns null before the first setWidget call. Otherwise it returns child 0, which setWidget
	 * always adds first.
	 */
	public View getWidget() {
		if (widgetHolder.getChildCount() > 0) {
			return widgetHolder.getChildAt(0);
		}
		return null;
	}

	@Override
	public void onDataChanged() {
		// Nothing
	}

	/**
	 * Layout 4 only opens a list dialog and layout 5 only feeds the history sidebar; neither
	 * touches the widget or the state. Refresh is allowed for a read-only list (layout 0) scrolled
	 * to the top, and always for page kind 3. scanEnabled is reset to true, then cleared for image
	 * pages, plan layout 8 and the Home app. On phones, layoutType becomes 1 for image pages or
	 * plan layout (fullscreen in landscape) and 2 for layout 9 (always fullscreen). A form takes
	 * precedence over a page, and a page over a chart model.
	 */
	@Override
	public void onFormLoaded(FormConfig formState, FormData form, PageModel page, ChartSettings model) {

		if (formState == null) {
			return;
		}
		if (currentRecord != null) {
			return;
		}

		if (form != null) {
			if (form.layout == 4) {
				listDialog.setData(form, formState.name);
				listDialog.showList();
				return;
			}
			else if (form.layout == 5) {
				if (sideBar != null) {
					sideBar.update(form);
				}
				return;
			}
		}

		boolean refreshEnabled = form != null && form.layout == 0
				&& form.scrollPosition == 0
				&& formState.readOnly;

		if (page != null && page.kind == 3) {
			refreshEnabled = true;
		}

		refreshLayout.setEnabled(refreshEnabled);

		formState.scanEnabled = true;
		formState.layoutType = 0;

		if ((page != null && page.kind == 2) || (form != null && form.layout == 8)) {
			formState.scanEnabled = false;
		}
		AppConfig appConfig = AppController.getInstance().getCurrentPage();
		if (appConfig != null && "Home".equalsIgnoreCase(appConfig.appId)) {
			formState.scanEnabled = false;
		}
		if (!DeviceUtils.isTablet()) {
			if ((page != null && page.kind == 2) || (form != null && form.layout == 8)) {
				formState.layoutType = 1;
			}
			else if ((form != null && form.layout == 9)) {
				formState.layoutType = 2;
			}
		}

		// On tablets, forms without allowDelete show the current app's title, or an empty name
		// when there is no current page.
		if (DeviceUtils.isTablet() && !formState.allowDelete) {
			formState.name = appConfig != null ? appConfig.title : "";
		}

		applyState(formState);

		if (form != null) {
			if (form.layout == 6) {
				showMapWidget(form);
			}
			else if (form.layout == 7) {
				showCalendarWidget(form);
			}
			else if (form.layout == 3) {
				showGridWidget(form);
			}
			else if (form.layout == 2) {
				showChartWidget(form);
			}
			else if (form.layout == 8) {
				showPlanWidget(form);
			}
			else {
				// Layouts 0, 1, 9 and any value not listed above all show as a list.
				showListWidget(form);
			}
		}
		else if (page != null) {
			if (page.kind == 2) {
				showImageWidget(page);
			}
			else {
				showUiWidget(page);
			}
		}
		else if (model != null) {
			showTypedWidget(model);
		}

		// Only non-editable forms trigger runWhenReady(false, null) after being shown.
		if (!formState.editable) {

			AppController.getInstance().runWhenReady(false, null);
		}
	}

	/**
	 * Annotations are added only while the plan widget is the visible content.
	 */
	@Override
	public void onItemChanged(FormField item) {
		if (getWidget() != planWidget) {
			return;
		}
		planWidget.addAnnotation(item);
	}

	@Override
	public void onLoadingChanged(boolean loadingOnly) {
		refreshLayout.setRefreshing(loadingOnly);
	}

	/**
	 * item.value is parsed as a long index for the picker. The item is kept as currentRecord until
	 * a callback clears it.
	 */
	@Override
	public void onItemIndexChanged(FormField item, int page) {
		currentRecord = item;
		long itemIndex = NumberUtils.parseLong(item.value);
		DialogUtils.openPicker(getContext(), itemIndex, page, item.getTitleWithUnit(), this);
	}

	/**
	 * Back is claimed while an edit is pending or the form is not read-only.
	 */
	@Override
	public boolean canGoBack() {
		return currentRecord != null || !toolbarController.isReadOnly();
	}

	@Override
	public void onFormDataChanged() {
		dataWidget.refresh();
	}

	/**
	 * value must be non-null, because it is compared with equals. The command runs only when the
	 * value actually differs from the record's current value.
	 */
	@Override
	public void onValueChosen(String value) {
		BaseActivity activity = (BaseActivity) getContext();
		activity.setScreen(this);
		updateSidebar();
		if (currentRecord != null && !value.equals(currentRecord.value)) {
			currentRecord.setValue(value);
			AppController.getInstance().runCommand(currentRecord);
		}
		currentRecord = null;
		dataWidget.refresh();
		chartWidget.reset();
	}

	public void search(String query) {
		dataWidget.filter(query);
	}

	public boolean expandToolbarSearch(boolean value) {
		return toolbarController.expandSearch(value);
	}

	/**
	 * TOOLBAR messages become the action bar subtitle, which a non-null text also turns dark gray.
	 * Other types go to a dialog helper anchored on the focused view, which may be null. The
	 * screen stays on while a message is shown, and a null message releases it.
	 */
	@Override
	public void showMessage(String message, MessageType messageType) {
		if (messageType == MessageType.TOOLBAR) {
			toolbarController.setSubtitle(message);
		}
		else {
			View anchor = widgetHolder.findFocus();
			dialogHelper.showMessage(message, messageType, anchor);
		}
		DeviceUtils.setKeepScreenOn(message != null);
	}

	@Override
	public void launchIntent(Intent intent) {
	}

	/**
	 * Same reset as onValueChosen, without running any command.
	 */
	@Override
	public void onCancelled() {
		currentRecord = null;
		BaseActivity activity = (BaseActivity) getContext();
		activity.setScreen(this);
		updateSidebar();
		dataWidget.refresh();
		chartWidget.reset();
	}

	/**
	 * Passing the widget that is already shown does nothing. removeAllViews also removes the FAB
	 * and the previous/next buttons, so they are added again after the new widget to stay on top.
	 * The old widget gets its own cleanup before it is dropped. The FAB sits at the bottom right
	 * and previous at the bottom left. Next is shifted right by two margins plus the FAB size:
	 * with a 30 px margin and a size of 112, its left margin is 172.
	 */
	public void setWidget(View newWidget) {
		View oldWidget = getWidget();
		if (newWidget == oldWidget) {
			return;
		}
		widgetHolder.removeAllViews();
		if (oldWidget != null) {
			if (oldWidget == mediaWidget) {
				mediaWidget.clearContent();
			}
			else if (oldWidget == webWidget) {
				webWidget.detachScrollListener();
			}
			else if (mapWidget != null && oldWidget == mapWidget.getView()) {
				mapWidget.clearClusters();
			}
			else if (oldWidget == chartWidget.getView()) {
				chartWidget.cancel();
			}
		}
		FrameLayout.LayoutParams widgetParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT, 1);
		widgetHolder.addView(newWidget, widgetParams);

		FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		int marginBottom = UiUtils.dpToPx(15);
		params1.setMargins(marginBottom, marginBottom, marginBottom, marginBottom);
		params1.gravity = Gravity.BOTTOM | Gravity.RIGHT;

		FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		params2.setMargins(marginBottom, marginBottom, marginBottom, marginBottom);
		params2.gravity = Gravity.BOTTOM | Gravity.LEFT;

		FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		params3.setMargins(marginBottom + marginBottom + FabButton.getSize(), 0, 0, marginBottom);
		params3.gravity = Gravity.BOTTOM | Gravity.LEFT;

		widgetHolder.addView(actionButton, params1);
		widgetHolder.addView(floatingButtons.previousButton, params2);
		widgetHolder.addView(floatingButtons.nextButton, params3);

		widgetHolder.requestLayout();
	}

	/**
	 * Chart work is cancelled first. A selected row in the data list blocks leaving and shows a
	 * mandatory-field error; otherwise the controller decides whether back is handled.
	 */
	@Override
	public boolean onBackPressed() {
		chartWidget.cancel();

		if (toolbarController.canGoBack()) {
			return true;
		}

		FormField selectedField = dataWidget.getSelectedItem();
		if (selectedField != null) {
			String msg = "Mandatory Field: " + selectedField.getTitleWithUnit();
			showMessage(msg, MessageType.ERROR);
			return true;
		}
		return AppController.getInstance().goBackIfPossible();
	}

	/**
	 * Chart work is cancelled before the toolbar handles the item.
	 */
	@Override
	public boolean performMenuAction(int itemId) {
		chartWidget.cancel();

		if (toolbarController.onMenuItemSelected(itemId)) {
			return true;
		}
		return false;
	}

	@Override
	public void inflateMenu(Menu menu) {
		toolbarController.createOptionsMenu(menu);
	}

}
