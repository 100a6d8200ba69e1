/*
 * Static helpers that look up app resources through the application context that BaseApplication
 * provides: resource-id constants, colors, strings, drawables and bitmaps. Icon names pass through
 * a fixed alias table and then Resources.getIdentifier. Successful lookups are remembered in two
 * name-keyed caches, one for plain icons and one for their white variants. Several readers swallow
 * exceptions and return a default such as 0, null or a marker string, so callers must check
 * results instead of catching. Color names go through a lazily built table before
 * Color.parseColor, and getTintedBitmap combines these lookups to recolor icon bitmaps.
 */
package app.resources;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.rennevan.BaseApplication;
import com.rennevan.R;

import ui.widget.UiUtils;

import java.util.HashMap;

/**
 * Abstract and holding only static members, so it is used without an instance.
 */
public abstract class ResourceHelper {

    // Resource ids, named after their hexadecimal value
    public static int RES_7F080241 = 2131231297;
    public static int RES_7F08011C = 2131231004;
    public static int RES_7F080242 = 2131231298;
    public static int RES_7F0801CB = 2131231179;
    public static int RES_7F08008E = 2131230862;
    public static int RES_7F080179 = 2131231097;
    public static int RES_7F0801A0 = 2131231136;
    public static int RES_7F0801A1 = 2131231137;
    public static int RES_7F080129 = 2131231017;
    public static int RES_7F0800A6 = 2131230886;
    public static int RES_7F0800A7 = 2131230887;
    public static int RES_7F080216 = 2131231254;
    public static int RES_7F080217 = 2131231255;
    public static int RES_7F0800A5 = 2131230885;
    public static int RES_7F080215 = 2131231253;
    public static int RES_7F08021E = 2131231262;
    public static int RES_7F08021F = 2131231263;
    public static int RES_7F080220 = 2131231264;
    public static int RES_7F080221 = 2131231265;
    public static int RES_7F080222 = 2131231266;
    public static int RES_7F0800EE = 2131230958;
    public static int RES_7F0700BE = 2131165374;
    public static int RES_7F0700BD = 2131165373;
    public static int RES_7F0700F2 = 2131165426;
    public static int RES_7F080076 = 2131230838;
    public static int RES_7F080074 = 2131230836;
    public static int RES_7F07008D = 2131165325;
    public static int RES_7F080073 = 2131230835;
    public static int RES_7F0B0092 = 2131427474;
    public static int RES_7F0800A3 = 2131230883;
    public static int RES_7F0B004C = 2131427404;
    public static int RES_7F08006F = 2131230831;
    public static int RES_7F0B004D = 2131427405;
    public static int RES_7F08009E = 2131230878;
    public static int RES_7F0B0025 = 2131427365;
    public static int RES_7F080170 = 2131231088;
    public static int RES_7F0B0021 = 2131427361;
    public static int RES_7F08019F = 2131231135;
    public static int RES_7F0B009B = 2131427483;
    public static int RES_7F0B0028 = 2131427368;
    public static int RES_7F0B009C = 2131427484;
    public static int RES_7F0B0029 = 2131427369;
    public static int RES_7F0B009D = 2131427485;
    public static int RES_7F0B002A = 2131427370;
    public static int RES_7F0B002C = 2131427372;
    public static int RES_7F01001E = 2130771998;
    public static int RES_7F0B0048 = 2131427400;
    public static int RES_7F01001D = 2130771997;
    public static int RES_7F0B0044 = 2131427396;
    public static int RES_7F01002F = 2130772015;
    public static int RES_7F0B0020 = 2131427360;
    public static int RES_7F01002E = 2130772014;
    public static int RES_7F0B002F = 2131427375;
    public static int RES_7F0B0093 = 2131427475;
    public static int RES_7F0B0027 = 2131427367;
    public static int RES_7F08019E = 2131231134;
    public static int RES_7F0B0046 = 2131427398;
    public static int RES_7F0800F6 = 2131230966;
    public static int RES_7F0B00A0 = 2131427488;
    public static int RES_7F0B0042 = 2131427394;
    public static int RES_7F0B00A1 = 2131427489;
    /**
     * Holds the same id value as RES_7F08019E.
     */
    public static int RES_7F08019E_ALT = 2131231134;
    public static int RES_7F0B004B = 2131427403;
    public static int RES_7F080094 = 2131230868;
    public static int RES_7F0B0095 = 2131427477;
    /**
     * Holds the same id value as RES_7F0800F6.
     */
    public static int RES_7F0800F6_ALT = 2131230966;
    public static int RES_7F080104 = 2131230980;
    public static int RES_7F0B003F = 2131427391;
    public static int RES_7F08010E = 2131230990;
    public static int RES_7F070289 = 2131165833;
    public static int RES_7F08010F = 2131230991;
    public static int RES_7F0F0002 = 2131689474;
    public static int RES_7F0800E1 = 2131230945;
    public static int RES_7F0F0001 = 2131689473;
    public static int RES_7F0801C7 = 2131231175;
    public static int RES_7F0F0000 = 2131689472;
    public static int RES_7F08011B = 2131231003;

    // Resources the callers read by name
    public static int LAYOUT_CARD = R.layout.card;
    public static int LAYOUT_CARD_ROW = R.layout.card_row;
    public static int LAYOUT_CARD_NUMBER_ROW = R.layout.card_number_row;
    public static int LAYOUT_CARD_ICON_ROW = R.layout.card_icon_row;
    public static int LAYOUT_SPLIT_ROW = R.layout.split_row;
    public static int LAYOUT_TEXT_ITEM = R.layout.text_item;
    public static int LAYOUT_TEXT_ITEM_RIGHT = R.layout.text_item_right;
    public static int ID_TEXT = R.id.text;
    public static int ID_DETAIL = R.id.detail;
    public static int ID_LABEL = R.id.label;
    public static int ID_PRIORITY = R.id.priority;
    public static int ID_IMAGE = R.id.image;
    public static int ID_ICON = R.id.icon;
    public static int ID_DESCRIPTION = R.id.description;
    public static int ID_ON_ICON = R.id.on_icon;
    public static int ID_SUBTITLE = R.id.subtitle;
    public static int ID_LABEL_RIGHT = R.id.label_right;
    public static int ID_SUBTITLE_RIGHT = R.id.subtitle_right;
    public static int ID_PRIORITY_RIGHT = R.id.priority_right;
    public static int ID_IMAGE_RIGHT = R.id.image_right;
    public static int actionRowLayout = R.layout.action_row;
    public static int actionTitleId = R.id.action_title;
    public static int actionDateId = R.id.action_date;
    public static int actionValueId = R.id.action_value;
    public static int actionTimeId = R.id.action_time;
    public static int actionRowId = R.id.action_row;
    public static int actionSecondaryId = R.id.action_secondary;
    public static int actionIconId = R.id.action_icon;
    public static int colorBarLayout = R.layout.color_bar_row;
    public static int colorBarId = R.id.color_bar;
    public static int headerRowLayout = R.layout.header_row;
    public static int dividerId = R.id.divider;
    public static int iconRowLayout = R.layout.icon_row;
    public static int backgroundId = R.id.background;
    public static int labelLayout = R.layout.label_row;
    public static int textImageLayout = R.layout.text_image_row;
    public static int titleValueLayout = R.layout.title_value_row;
    public static int titleTextId = R.id.title;
    public static int subtitleTextId = R.id.subtitle;
    public static int valueTextId = R.id.value;
    public static int imageId = R.id.image;
    public static int detailChipLayout = R.layout.detail_chip;
    public static int optionChipsLayout = R.layout.option_chips;
    /**
     * Same id as titleTextId and titleId; the name only says which layout the caller is filling.
     */
    public static int chipTitleId = R.id.title;
    public static int option0Id = R.id.option0;
    public static int option1Id = R.id.option1;
    public static int option2Id = R.id.option2;
    public static int option3Id = R.id.option3;
    public static int option4Id = R.id.option4;
    public static int itemLayout = R.layout.dialog_item;
    public static int iconId = R.id.icon;
    public static int titleId = R.id.title;
    public static int subtitleId = R.id.subtitle;
    public static int errorDialogLayout = R.layout.error_dialog_title;
    public static int faceCaptureLayout = R.layout.face_capture;
    public static int faceCaptureFrame = R.id.face_frame;
    public static int faceCapturePreview = R.id.face_preview;
    public static int faceCaptureOverlay = R.id.face_overlay;
    public static int DRAWABLE_LIST_SELECTOR = R.drawable.list_selector;
    /**
     * Same drawable as DRAWABLE_LIST_SELECTOR.
     */
    public static int listSelectorDrawable = R.drawable.list_selector;
    public static int serviceNotificationIcon = R.drawable.notification_icon;
    public static int homeIndicatorIcon = R.drawable.home_indicator;
    public static int menuIconId = R.drawable.menu_icon;
    public static int authConfig = R.raw.auth_config;
    public static int yellowBrandAuthConfig = R.raw.yellow_brand_auth_config;
    public static int noRatingBrandAuthConfig = R.raw.no_rating_brand_auth_config;

    /**
     * Built on the first parseColorName call that gets a non-empty name, and reused after that.
     */
    private static HashMap colorNameMap = null;
    /**
     * Keyed by the name after aliasing, so "checked" is stored under "checkon". Only found ids are
     * stored, so a missing name calls getIdentifier again each time.
     */
    private static HashMap drawableIdCache = new HashMap();
    /**
     * Keyed by the plain name but holds the id of the "_w" drawable.
     */
    private static HashMap whiteDrawableIdCache = new HashMap();
    /**
     * Parsed anew on every getDefaultColor call, so this must stay a string Color.parseColor
     * accepts.
     */
    public static String defaultColorHex = "#5794DA";

    /**
     * Takes the bare name; the "_w" suffix is added during the lookup.
     */
    public static int getWhiteDrawableId(String name) {
        return findWhiteDrawableId(name);
    }

    /**
     * A "-w" suffix selects the white variant: "task-w" is cut to "task", and findWhiteDrawableId
     * then looks up "task_w". Null gives -1.
     */
    public static int getIconId(String name) {
        int id = -1;
        if (name == null) {
            return id;
        } else if (name.endsWith("-w")) {
            // Drops the two characters of "-w" before the lookup.
            name = name.substring(0, name.length() - 2);
            id = findWhiteDrawableId(name);
        } else {
            id = findDrawableId(name);
        }
        return id;
    }

    /**
     * Returns 0 if anything fails, for example when the application instance or its resources are
     * not yet available.
     */
    public static int getPrimaryColor() {
        int primaryColor = 0;
        try {
            Context context = BaseApplication.getInstance().getApplicationContext();
            Resources resources = context.getResources();
            primaryColor = resources.getColor(R.color.primary_color);
        } catch (Exception e) {
        }
        return primaryColor;
    }

    /**
     * Same failure rule as getPrimaryColor: 0 on any exception.
     */
    public static int getSecondaryColor() {
        int secondaryColor = 0;
        try {
            Context context = BaseApplication.getInstance().getApplicationContext();
            Resources resources = context.getResources();
            secondaryColor = resources.getColor(R.color.secondary_color);
        } catch (Exception e) {
        }
        return secondaryColor;
    }

    /**
     * Same failure rule as getPrimaryColor: 0 on any exception.
     */
    public static int getAccentColor() {
        int accentColor = 0;
        try {
            Context context = BaseApplication.getInstance().getApplicationContext();
            Resources resources = context.getResources();
            accentColor = resources.getColor(R.color.accent_color);
        } catch (Exception e) {
        }
        return accentColor;
    }

    /**
     * Null on any failure, such as an unknown id, so callers must null-check.
     */
    public static Drawable loadDrawable(int id) {
        Drawable drawable = null;
        try {
            Context context = BaseApplication.getInstance().getApplicationContext();
            Resources resources = context.getResources();
            drawable = resources.getDrawable(id);
        } catch (Exception e) {
            drawable = null;
        }
        return drawable;
    }

    /**
     * On failure it returns the marker "__BADID__" rather than null, so callers such as
     * formatResource can use the result without a null check.
     */
    public static String getStringSafe(int id) {
        String value = null;
        try {
            Context context = BaseApplication.getInstance().getApplicationContext();
            Resources resources = context.getResources();
            value = resources.getString(id);
        } catch (Exception e) {
            value = "__BADID__";
        }
        return value;
    }

    /**
     * Results line up with ids index for index; a bad id yields the marker at its slot. A null
     * array throws at ids.length.
     */
    public static String[] getStrings(int[] ids) {
        int count = ids.length;
        String[] values = new String[count];
        for (int i = 0; i < count; i++) {
            int id = ids[i];
            String value = getStringSafe(id);
            values[i] = value;
        }

        return values;
    }

    /**
     * Replaces only the first "%1" with the decimal count: "You have %1 items" with 3 gives "You
     * have 3 items". A string without "%1", including the failure marker, comes back unchanged.
     */
    public static String formatResource(int id, int count) {
        String value = getStringSafe(id);
        String searchValue = "%1";

        int index = value.indexOf(searchValue);
        if (index >= 0) {
            String prefix = value.substring(0, index);
            String countString = String.valueOf(count);
            String suffix = value.substring(index + searchValue.length());
            value = prefix + countString + suffix;
        }
        return value;
    }

    /**
     * The table of names is checked first; any other string goes to Color.parseColor, which takes
     * forms such as "#RRGGBB". Null, empty or unparsable input returns fallback.
     */
    public static int parseColorName(String colorName, int fallback) {
        if (colorName == null || colorName.length() == 0)
            return fallback;

        // The table is filled once. "gray" stores whatever getSecondaryColor returns on that first
        // call, so if resources were unavailable then, gray stays 0 for the life of the process.
        if (colorNameMap == null) {
            colorNameMap = new HashMap();
            colorNameMap.put("blue", -11037478);
            colorNameMap.put("green", -9128119);
            colorNameMap.put("orange", -1677568);
            colorNameMap.put("yellow", -19456);
            colorNameMap.put("red", -961972);
            colorNameMap.put("gray", getSecondaryColor());
            colorNameMap.put("brown", -5475746);
            colorNameMap.put("purple", -8498234);
            colorNameMap.put("bluegray", -10453621);
            colorNameMap.put("indigo", -12693324);
            colorNameMap.put("teal", -16738937);
        }

        // Lookup is case-sensitive; "Blue" skips the table and goes to Color.parseColor.
        if (colorNameMap.containsKey(colorName)) {
            Integer i = (Integer) colorNameMap.get(colorName);
            return i;
        } else {
            int color;
            try {
                // Throws IllegalArgumentException for an unknown name or bad hex; the catch turns
                // that into fallback.
                color = Color.parseColor(colorName);
            } catch (Exception e) {
                color = fallback;
            }

            return color;
        }
    }

    public static Bitmap getTintedBitmap(String resourceName, String color) {
        // The name goes through the same aliasing and cache as icons. A missing drawable gives
        // null before any decode.
        int drawableId = findDrawableId(resourceName);
        if (drawableId <= 0)
            return null;

        Bitmap bitmap = loadBitmap(drawableId);
        // A fallback of -1 means "no tint". Because -1 is also opaque white, a request for
        // "#FFFFFF" returns the bitmap untinted. A drawable that decodes to no bitmap (a shape or
        // vector) gives null.
        int colorValue = parseColorName(color, -1);
        if (colorValue == -1 || bitmap == null) {
            return bitmap;
        } else {
            // SRC_ATOP paints the tint only where the source pixels are not transparent, so the
            // icon keeps its shape and alpha and takes a single color.
            PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(colorValue, PorterDuff.Mode.SRC_ATOP);

            int w = bitmap.getWidth();
            int h = bitmap.getHeight();

            // Draws into a new bitmap of the same size and config, leaving the decoded source
            // untouched.
            Bitmap resultBitmap = Bitmap.createBitmap(w, h, bitmap.getConfig());
            Canvas canvas = new Canvas(resultBitmap);
            Paint paint = new Paint();
            paint.setColorFilter(colorFilter);
            canvas.drawBitmap(bitmap, 0, 0, paint);
            return resultBitmap;
        }
    }

    /**
     * Null if the decode throws.
     */
    public static Bitmap loadBitmap(int resourceId) {
        Bitmap bitmap = null;
        try {
            Context context = BaseApplication.getInstance().getApplicationContext();
            Resources resources = context.getResources();
            bitmap = BitmapFactory.decodeResource(resources, resourceId);
        } catch (Exception e) {
        }

        return bitmap;
    }

    /**
     * Applies the aliases, then the cache, then getIdentifier in the app's own package. Null or
     * empty gives -1 without touching resources.
     */
    public static int findDrawableId(String name) {
        if (name == null || name.isEmpty())
            return -1;

        // Aliasing happens before the cache check, so an alias and its target share one cache
        // entry.
        if ("foldertask".equals(name))
            name = "task";
        else if ("arrow".equals(name))
            name = "next";
        else if ("checked".equals(name))
            name = "checkon";
        else if ("unchecked".equals(name))
            name = "checkoff";
        else if ("new".equals(name))
            name = "plus";

        if (drawableIdCache.containsKey(name)) {
            int id = (Integer) drawableIdCache.get(name);
            return id;
        }

        // Unlike the color and string readers, this path does not catch exceptions, so a failure
        // here reaches the caller.
        Context context = BaseApplication.getInstance().getApplicationContext();
        Resources resources = context.getResources();

        String packageName = context.getPackageName();
        int drawableId = resources.getIdentifier(name, "drawable", packageName);

        // getIdentifier returns 0 when no resource matches, which is mapped to -1.
        if (drawableId > 0) {
            drawableIdCache.put(name, drawableId);
            return drawableId;
        } else {
            return -1;
        }
    }

    /**
     * Same aliasing and caching as findDrawableId, but against the white cache. Only null is
     * rejected, so an empty name still reaches getIdentifier.
     */
    public static int findWhiteDrawableId(String name) {
        if (name == null)
            return -1;

        if ("foldertask".equals(name))
            name = "task";
        else if ("arrow".equals(name))
            name = "next";
        else if ("checked".equals(name))
            name = "checkon";
        else if ("unchecked".equals(name))
            name = "checkoff";
        else if ("new".equals(name))
            name = "plus";

        if (whiteDrawableIdCache.containsKey(name)) {
            int id = (Integer) whiteDrawableIdCache.get(name);
            return id;
        }

        Context context = BaseApplication.getInstance().getApplicationContext();
        Resources resources = context.getResources();

        String packageName = context.getPackageName();
        // the white variant of an icon carries the "_w" suffix; the cache is keyed by the plain name
        int drawableId = resources.getIdentifier(name + "_w", "drawable", packageName);

        if (drawableId > 0) {
            whiteDrawableIdCache.put(name, drawableId);
            return drawableId;
        } else
            return -1;
    }

    /**
     * Builds a GradientDrawable in its default rectangle shape, filled with color, with corners
     * rounded by cornerRadiusDP converted to pixels through UiUtils.dpToPx.
     */
    public static Drawable createRoundedDrawable(int color, int cornerRadiusDP) {
        GradientDrawable drawable = new GradientDrawable();
        float radius = UiUtils.dpToPx(cornerRadiusDP);
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        return drawable;
    }

    /**
     * Color.parseColor throws IllegalArgumentException on an unparsable string, so this has no
     * fallback if defaultColorHex is changed to a bad value.
     */
    public static int getDefaultColor() {
        return Color.parseColor(defaultColorHex);
    }
}
