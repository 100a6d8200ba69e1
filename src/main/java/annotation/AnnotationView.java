/*
 * Draws markers over a zoomable plan image and can also save them burnt into a JPEG. setModel
 * loads the image and gestures from the data and asks for a redraw, and addAnnotation adds items
 * one by one. onDraw and exportSnapshot both turn each visible item's percent position from
 * readPosition into pixels and paint it with drawItem. onDraw works in view coordinates at a fixed
 * size, and exportSnapshot works in the image's own pixels at a size scaled to the image. The one
 * Paint is shared, so drawItem sets every attribute it needs before each shape.
 */
package annotation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import java.io.ByteArrayOutputStream;

import annotate.AnnotatableImageView;
import app.account.AppController;
import app.form.FormData;
import app.form.FormField;
import app.form.OptionItem;
import app.format.DateFormatter;
import app.resources.ResourceHelper;
import app.util.NumberUtils;
import rennevan.ui.mainview.MainToolbar;
import ui.widget.UiUtils;

/**
 * The floor plan layout (8): the plan image (the list's style, FormData.variant: a URL or file id)
 * with each visible item drawn as a dot and its label at its position, "x,y" in percent of the
 * image (the item's geo, or its value). A tap runs the list's callback with the tapped position.
 */
public class AnnotationView extends AnnotatableImageView {

    /**
     * Null until setModel or addAnnotation, and onDraw skips drawing while it is null.
     */
    private FormData model;
    /**
     * Shared by every drawItem call, which is why drawItem sets style and colour anew for each
     * shape.
     */
    private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AnnotationView(Context context, MainToolbar toolbar) {
        super(context, toolbar);
    }

    public void setModel(FormData model) {
        this.model = model;
        // Each step runs only for what the data supplies, so a model without a variant keeps
        // whatever image was already shown.
        if (model.variant != null) {
            setImageUrl(model.variant);
        }
        if (model.callback != null) {
            initGestures(model.callback);
        }
        invalidate();
    }

    /** Adds an item made by the page (List.newItem) and draws it */
    public void addAnnotation(FormField item) {
        if (model == null) {
            // Lets an item be added before any model is set, so the marker shows once an image is
            // ready.
            model = new FormData();
        }
        model.addItem(item);
        invalidate();
    }

    /**
     * Draws the items onto the full plan image and saves it as the picture asked for (App.takePicture
     * with tag "plan"). Nothing happens while no plan image is loaded.
     */
    public void exportSnapshot(OptionItem option) {
        if (imagePath == null) {
            return;
        }
        Bitmap plan = BitmapFactory.decodeFile(imagePath);
        if (plan == null) {
            return;
        }
        // A decoded file bitmap is not always mutable, and Canvas needs a mutable one, so the
        // markers are drawn on an ARGB_8888 copy.
        Bitmap snapshot = plan.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(snapshot);
        // Sizes markers to the image rather than the screen: a 4000x3000 plan gives a radius of
        // 4000/80 = 50 pixels.
        float radius = Math.max(snapshot.getWidth(), snapshot.getHeight()) / 80f;
        for (int i = 0; model != null && i < model.getVisibleCount(); i++) {
            FormField item = model.getVisibleItem(i);
            float[] pos = readPosition(item);
            if (pos != null) {
                // Percent to pixels: 25,40 on a 4000x3000 plan lands at 1000,1200.
                drawItem(canvas, item, pos[0] * snapshot.getWidth() / 100f, pos[1] * snapshot.getHeight() / 100f, radius);
            }
        }
        // 50 KB is only the starting buffer size, and the stream grows as the JPEG needs.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(50 * 1024);
        snapshot.compress(Bitmap.CompressFormat.JPEG, 90, bos);
        option.imageData = bos.toByteArray();
        option.mimeType = "image/jpeg";
        option.value = "Plan " + DateFormatter.formatNow();
        // The picture bytes, type and name travel in the option handed to the controller.
        AppController.getInstance().handleAction(option);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Until the image is ready, getSWidth and sourceToViewCoord have no image size to work
        // from.
        if (model == null || !isReady()) {
            return;
        }
        // The radius is fixed in dp, so markers keep the same screen size at every zoom.
        float radius = UiUtils.dpToPx(8);
        for (int i = 0; i < model.getVisibleCount(); i++) {
            FormField item = model.getVisibleItem(i);
            float[] pos = readPosition(item);
            if (pos == null) {
                continue;
            }
            // The percent is first scaled to image pixels, then mapped through the current zoom
            // and pan into view pixels.
            PointF point = sourceToViewCoord(pos[0] * getSWidth() / 100f, pos[1] * getSHeight() / 100f);
            // A null point is skipped rather than drawn.
            if (point != null) {
                drawItem(canvas, item, point.x, point.y, radius);
            }
        }
    }

    /** The item's "x,y" percent position, or null when it has none */
    private static float[] readPosition(FormField item) {
        String geo = item.getGeo();
        if (geo == null) {
            return null;
        }
        // "12.5, 40" splits into two parts and gives 12.5 and 40 after trimming, while "5" or
        // "1,2,3" give no position.
        String[] parts = geo.split(",");
        if (parts.length != 2) {
            return null;
        }
        return new float[] { (float) NumberUtils.parseDouble(parts[0].trim()), (float) NumberUtils.parseDouble(parts[1].trim()) };
    }

    /** A dot in the item's colour with a white ring, and the label to its right */
    private void drawItem(Canvas canvas, FormField item, float x, float y, float radius) {
        itemPaint.setStyle(Paint.Style.FILL);
        // A missing or unrecognised "color" extra falls back to the default colour.
        itemPaint.setColor(ResourceHelper.parseColorName(item.getExtra("color"), ResourceHelper.getDefaultColor()));
        canvas.drawCircle(x, y, radius, itemPaint);
        itemPaint.setStyle(Paint.Style.STROKE);
        // The white ring is a quarter of the radius wide and is drawn over the edge of the fill.
        itemPaint.setStrokeWidth(radius / 4);
        itemPaint.setColor(Color.WHITE);
        canvas.drawCircle(x, y, radius, itemPaint);
        if (item.label != null && item.label.length() > 0) {
            itemPaint.setStyle(Paint.Style.FILL);
            itemPaint.setColor(Color.BLACK);
            itemPaint.setTextSize(radius * 2);
            // The text is twice the radius high, starts half a radius past the dot's right edge,
            // and sits 0.7 radius below the centre so it lines up roughly with the dot.
            canvas.drawText(item.label, x + radius * 1.5f, y + radius * 0.7f, itemPaint);
        }
    }
}
