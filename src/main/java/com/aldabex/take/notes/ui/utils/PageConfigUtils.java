/*
 * Converts page settings between sizes in centimetres, numeric indices, enum types and Background
 * objects, and supplies localised names for each. Size.fromDimensions matches any width and height
 * to a named paper size; its result feeds getSizeName, sizeIndex and getDefaultPageConfig.
 * sizeIndex and sizeFromIndex share one 0 to 11 numbering, and orientationIndex and
 * directionFromIndex share 0 and 1. typeOf and createBackground convert between Background
 * instances and PageConfig types in opposite directions. getDefaultPageConfig builds the default
 * page from preferences, preferring a stored JSON config.
 */
package com.aldabex.take.notes.ui.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

import com.aldabex.notes.data.RepoAccess.PageEntry;
import com.aldabex.take.notes.R;
import com.aldabex.take.notes.application.AbstractApp;
import com.aldabex.take.notes.preferences.DefaultZoomFixedSizePagePreference;
import com.aldabex.take.notes.preferences.DefaultZoomInfinitePagePreference;
import com.aldabex.take.notes.preferences.TwoFingerDoubleTapFixedSizePagePreference;
import com.aldabex.take.notes.preferences.TwoFingerDoubleTapInfinitePagePreference;
import com.aldabex.take.notes.utils.AnalyticsEvents;
import com.aldabex.takenotes.data.Background;
import com.aldabex.takenotes.data.BlankBackground;
import com.aldabex.takenotes.data.PapyrBackground;
import com.aldabex.takenotes.data.QuadPaperBackground;
import com.aldabex.takenotes.data.RuledPaperBackground;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class PageConfigUtils {

    public enum Direction {
        PORTRAIT,
        LANDSCAPE
    }

    // page dimensions in centimetres
    public enum Size {
        /**
         * INFINITE and CUSTOM both have 0 by 0 sides, so a 0 by 0 lookup always matches INFINITE,
         * which is listed first. CUSTOM is returned only by the fallback in fromDimensions.
         */
        INFINITE(0, 0),
        LETTER(21.59F, 27.94F),
        LEGAL(21.59F, 35.56F),

        A3(29.7F, 42),
        A4(21, 29.7F),
        A5(14.8F, 21),

        B4(25, 35.3F),
        B5(17.6F, 25),
        EXECUTIVE(18.415F, 26.67F),

        US4X6(10.16F, 15.24F),
        US4X8(10.16F, 20.32F),
        US5X7(12.7F, 17.78F),

        CUSTOM(0, 0);

        private static boolean sizeMatches(Size size, float w, float h) {
            return floatsEqual(size.shortSide, w) &&
                    floatsEqual(size.longSide, h);
        }

        /**
         * The tolerance of 0.00001 cm lets sizes that differ only by float rounding still match;
         * any larger difference falls through to CUSTOM.
         */
        private static boolean floatsEqual(float a, float b) {
            return Math.abs(a - b) < 0.00001;
        }

        private Size(float shortSide, float longSide) {
            this.shortSide = shortSide;
            this.longSide = longSide;
        }
        /**
         * Both sides are in centimetres, and in every entry shortSide is not larger than longSide.
         * That is why fromDimensions sorts its input before comparing.
         */
        public final float shortSide;
        public final float longSide;

        /**
         * Orientation is ignored: the smaller input is compared with shortSide, and values() is
         * scanned in declaration order. Example: 29.7 by 21 becomes 21 by 29.7 and matches A4,
         * while 20 by 30 matches nothing and returns CUSTOM.
         */
        public static Size fromDimensions(float _width, float _height) {
            float width = _width;
            float height = _height;
            if (width > height) {
                float temp = width;
                width = height;
                height = temp;
            }
            for (Size size : values()) {
                if (sizeMatches(size, width, height)) {
                    return size;
                }
            }
            return CUSTOM;
        }
    }

    /**
     * Named sizes return a localised label. CUSTOM falls through the switch and is shown in
     * inches, keeping the caller's width and height order. Example: 20 by 30 cm gives 20/2.54 =
     * 7.87 and 30/2.54 = 11.81, with at most two fraction digits in the app locale.
     */
    public static String getSizeName(float sizeCmWidth, float sizeCmHeight) {
        final Size size = Size.fromDimensions(sizeCmWidth, sizeCmHeight);
        switch (size) {
            case INFINITE: return AbstractApp.getAppContext().getString(R.string.page_size_infinite);
            case LETTER: return AbstractApp.getAppContext().getString(R.string.page_size_letter);
            case LEGAL: return AbstractApp.getAppContext().getString(R.string.page_size_legal);

            case A3: return AbstractApp.getAppContext().getString(R.string.page_size_a3);
            case A4: return AbstractApp.getAppContext().getString(R.string.page_size_a4);
            case A5: return AbstractApp.getAppContext().getString(R.string.page_size_a5);

            case B4: return AbstractApp.getAppContext().getString(R.string.page_size_b4);
            case B5: return AbstractApp.getAppContext().getString(R.string.page_size_b5);
            case EXECUTIVE: return AbstractApp.getAppContext().getString(R.string.page_size_executive);

            case US4X6: return AbstractApp.getAppContext().getString(R.string.page_size_us4x6);
            case US4X8: return AbstractApp.getAppContext().getString(R.string.page_size_us4x8);
            case US5X7: return AbstractApp.getAppContext().getString(R.string.page_size_us5x7);
        }
        final NumberFormat numberFormatter = DecimalFormat.getInstance(AbstractApp.getLocale());
        numberFormatter.setMaximumFractionDigits(2);
        return AbstractApp.getAppContext().getString(R.string.page_size_dimens_inches,
                numberFormatter.format(sizeCmWidth/2.54f), numberFormatter.format(sizeCmHeight/2.54f));
    }

    /**
     * Native types use fixed string resources, and Papyr types supply their own label resource id.
     * A native value not listed leaves the switch and reaches the exception, as does any other
     * implementation of Type.
     */
    public static String getTypeName(PageConfig.Type type) {
        if (type instanceof PageConfig.NativeType) {
            switch ((PageConfig.NativeType) type) {
                case BLANK: return AbstractApp.getAppContext().getString(R.string.page_type_blank);
                case RULED_COLLEGE: return AbstractApp.getAppContext().getString(R.string.page_type_college_ruled);
                case RULED_WIDE: return AbstractApp.getAppContext().getString(R.string.page_type_wide_ruled);
                case RULED_NARROW: return AbstractApp.getAppContext().getString(R.string.page_type_narrow_ruled);

                case GRAPH_4X4: return AbstractApp.getAppContext().getString(R.string.page_type_graph_4x4);
                case GRAPH_5X5: return AbstractApp.getAppContext().getString(R.string.page_type_graph_5x5);

                case GRAPH_4X4_BOLD: return AbstractApp.getAppContext().getString(R.string.page_type_graph_4x4_bold);
                case GRAPH_5X5_BOLD: return AbstractApp.getAppContext().getString(R.string.page_type_graph_5x5_bold);
                case GRAPH_1MM_BOLD: return AbstractApp.getAppContext().getString(R.string.page_type_graph_1_per_mm_bold);
                case GRAPH_5MM: return AbstractApp.getAppContext().getString(R.string.page_type_graph_5_per_mm);
                case GRAPH_1CM: return AbstractApp.getAppContext().getString(R.string.page_type_graph_1_per_cm);

            }
        } else if (type instanceof PageConfig.PapyrType) {
            return AbstractApp.getAppContext().getString(((PageConfig.PapyrType) type).getLabelResId());
        }
        throw new IllegalArgumentException("Unknown page type");
    }

    public static String getThumbnailPath(PageConfig.Type type) {
        // The path is relative and formed only from the type id: an id X gives
        // background/thumbnail/X.svg.
        return "background/thumbnail/"+type.getId()+".svg";
    }

    public static String getOrientationName(float width, float height) {
        // Only a width strictly greater than the height counts as landscape, so a square page is
        // named portrait.
        if (width > height) {
            return AbstractApp.getAppContext().getString(R.string.page_direction_land);
        }
        return AbstractApp.getAppContext().getString(R.string.page_direction_port);
    }

    public static PageEntry.FitMode getDefaultZoomFitMode(Context context, boolean scrollable) {
        // A scrollable page reads the fixed-size page preference and any other page reads the
        // infinite-page one.
        if (scrollable) {
            return DefaultZoomFixedSizePagePreference.getFitMode(context);
        } else {
            return DefaultZoomInfinitePagePreference.getFitMode(context);
        }
    }

    public static PageEntry.FitMode getTwoFingerFitMode(Context context, boolean scrollable) {
        if (scrollable) {
            return TwoFingerDoubleTapFixedSizePagePreference.getFitMode(context);
        } else {
            return TwoFingerDoubleTapInfinitePagePreference.getFitMode(context);
        }
    }

    public static float getDefaultZoom(Context context, boolean fixed) {
        if (fixed) {
            return DefaultZoomFixedSizePagePreference.getZoom(context);
        }
        return DefaultZoomInfinitePagePreference.getZoom(context);
    }

    /**
     * The same fixed or infinite choice as getDefaultZoom, except that fixed pages read a zoom
     * scale and infinite pages read a zoom factor.
     */
    public static float getTwoFingerZoom(Context context, boolean fixed) {
        if (fixed) {
            return TwoFingerDoubleTapFixedSizePagePreference.getZoomScale(context);
        }
        return TwoFingerDoubleTapInfinitePagePreference.getZoomFactor(context);
    }

    public static int orientationIndexOf(Background.Options options) {
        return orientationIndex(options.width, options.height);
    }

    /**
     * Uses the same rule as getOrientationName and returns the index that directionFromIndex reads
     * back: 1 for landscape, 0 for portrait or square.
     */
    public static int orientationIndex(float width, float height) {
        if (width > height) {
            return 1;
        } else {
            return 0;
        }
    }

    public static String orientationNameOf(Background.Options options) {
        return getOrientationName(options.width, options.height);
    }

    public static int sizeIndexOf(Background.Options options) {
        return sizeIndex(options.width, options.height);
    }

    /**
     * The numbering matches sizeFromIndex. INFINITE and CUSTOM both give 0, so a custom size read
     * back through sizeFromIndex becomes INFINITE. Example: 21 by 29.7 is A4 and gives index 4.
     */
    public static int sizeIndex(float width, float height) {
        Size size = Size.fromDimensions(width, height);
        switch (size) {
            case LETTER: return 1;
            case LEGAL: return 2;

            case A3: return  3;
            case A4: return  4;
            case A5: return  5;

            case B4: return  6;
            case B5: return  7;
            case EXECUTIVE: return  8;

            case US4X6: return   9;
            case US4X8: return   10;
            case US5X7: return  11;
        }
        return 0;
    }

    public static String getSizeNameOf(Background.Options options) {
        return getSizeName(options.width, options.height);
    }

    public static String getBackgroundTypeName(Background background) {
        return getTypeName(typeOf(background));
    }

    /**
     * Maps a Background to its PageConfig type by its kind and, for ruled and quad paper, by its
     * style. An unmatched ruled style falls back to RULED_COLLEGE, an unmatched quad style to
     * GRAPH_4X4, and any other background kind to RULED_COLLEGE. Papyr backgrounds are looked up
     * by the name of their source.
     */
    public static PageConfig.Type typeOf(Background background) {
        switch (background.getType()) {
            case RuledPaper:
                final RuledPaperBackground ruled = (RuledPaperBackground) background;
                switch (ruled.getStyle()) {
                    case COLLEGE: return PageConfig.NativeType.RULED_COLLEGE;
                    case WIDE: return PageConfig.NativeType.RULED_WIDE;
                    case NARROW: return PageConfig.NativeType.RULED_NARROW;
                }
                return PageConfig.NativeType.RULED_COLLEGE;
            case QuadPaper:
                final QuadPaperBackground quad = (QuadPaperBackground) background;
                switch (quad.getStyle()) {
                    case GRAPH_4X4: return PageConfig.NativeType.GRAPH_4X4;
                    case GRAPH_5X5: return PageConfig.NativeType.GRAPH_5X5;
                    case GRAPH_4X4_BOLD: return PageConfig.NativeType.GRAPH_4X4_BOLD;
                    case GRAPH_5X5_BOLD: return PageConfig.NativeType.GRAPH_5X5_BOLD;
                    case GRAPH_1MM_BOLD: return PageConfig.NativeType.GRAPH_1MM_BOLD;
                    case GRAPH_5MM: return PageConfig.NativeType.GRAPH_5MM;
                    case GRAPH_1CM: return PageConfig.NativeType.GRAPH_1CM;
                }
                return PageConfig.NativeType.GRAPH_4X4;
            case Blank: return PageConfig.NativeType.BLANK;
            case Papyr: return PageConfig.PapyrType.fromName(((PapyrBackground) background).getSource().getName());
        }
        return PageConfig.NativeType.RULED_COLLEGE;
    }

    public static PageConfig createPageConfig(Background background) {
        // The type comes from typeOf, so its fallbacks apply here too; the options come from the
        // background itself.
        return new PageConfig(typeOf(background), background.toOptions());
    }

    /**
     * Works in the opposite direction to typeOf, for native types only: each listed type maps to
     * one background class and style, and any unlisted value throws. Papyr types cannot be passed
     * here, because the parameter is NativeType.
     */
    public static Background createBackground(PageConfig.NativeType type, Background.Options options) {
        switch (type) {
            case BLANK:
                return new BlankBackground(options);
            case RULED_COLLEGE:
                return new RuledPaperBackground(RuledPaperBackground.RuledPaperStyle.COLLEGE, options);
            case RULED_WIDE:
                return new RuledPaperBackground(RuledPaperBackground.RuledPaperStyle.WIDE, options);
            case RULED_NARROW:
                return new RuledPaperBackground(RuledPaperBackground.RuledPaperStyle.NARROW, options);

            case GRAPH_4X4:
                return new QuadPaperBackground(QuadPaperBackground.QuadPaperStyle.GRAPH_4X4, options);
            case GRAPH_5X5:
                return new QuadPaperBackground(QuadPaperBackground.QuadPaperStyle.GRAPH_5X5, options);
            case GRAPH_4X4_BOLD:
                return new QuadPaperBackground(QuadPaperBackground.QuadPaperStyle.GRAPH_4X4_BOLD, options);
            case GRAPH_5X5_BOLD:
                return new QuadPaperBackground(QuadPaperBackground.QuadPaperStyle.GRAPH_5X5_BOLD, options);

            case GRAPH_1MM_BOLD:
                return new QuadPaperBackground(QuadPaperBackground.QuadPaperStyle.GRAPH_1MM_BOLD, options);
            case GRAPH_5MM:
                return new QuadPaperBackground(QuadPaperBackground.QuadPaperStyle.GRAPH_5MM, options);
            case GRAPH_1CM:
                return new QuadPaperBackground(QuadPaperBackground.QuadPaperStyle.GRAPH_1CM, options);
        }
        throw new IllegalArgumentException("Unknown native paper type");
    }

    public static boolean isPapyrType(PageConfig.Type type) {
        return type instanceof PageConfig.PapyrType;
    }

    /**
     * The paper templates (Papyr types) are licensed content; the app's own blank, ruled and graph
     * papers are not.
     */
    public static boolean requiresLicense(PageConfig.Type type) {
        return isPapyrType(type);
    }

    public static boolean isPapyrBackground(Background background) {
        // Goes through typeOf, so only a background whose kind is Papyr maps to a PapyrType.
        return isPapyrType(PageConfigUtils.typeOf(background));
    }

    /**
     * A stored JSON config wins. If it is absent, or fails to parse (the exception is logged), the
     * page is rebuilt from three separate preferences for type, size and direction. Each
     * preference falls back to its resource default when unset, and to the literal in the code
     * when its value is not an integer.
     */
    public static PageConfig getDefaultPageConfig() {
        final Context context = AbstractApp.getAppContext();
        final SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(context);
        final String defaultNoteJsonString = sharedPreferences
                .getString(context.getString(R.string.pref_key_default_note), null);
        if (defaultNoteJsonString != null) {
            try {
                final PageConfig pageConfig = PageConfig.fromJson(defaultNoteJsonString);
                return pageConfig;
            } catch (Exception ex) {
                AnalyticsEvents.logException(ex);
            }
        }
        final String defaultPageTypeIndexString = sharedPreferences
                .getString(context.getString(R.string.pref_key_default_page_type), context.getString(R.string.pref_page_type_default));
        // Used only when the stored string is not an integer; 1 maps to RULED_COLLEGE in
        // typeFromIndex.
        int defaultPageTypeIndex = 1;
        try {
            defaultPageTypeIndex = Integer.parseInt(defaultPageTypeIndexString);
        } catch (NumberFormatException ignore) {}

        final String defaultPageSizePrefString = sharedPreferences
                .getString(
                        context.getString(R.string.pref_key_default_page_size),
                        context.getString(R.string.pref_page_size_default));
        int defaultPageSizeIndex = 0;
        try {
            defaultPageSizeIndex = Integer.parseInt(defaultPageSizePrefString);
        } catch (NumberFormatException ignore) {}
        final String defaultPageDirectionPrefString = sharedPreferences
                .getString(
                        context.getString(R.string.pref_key_default_page_direction),
                        context.getString(R.string.pref_page_direction_default));
        int defaultPageDirectionIndex = 0;
        try {
            defaultPageDirectionIndex = Integer.parseInt(defaultPageDirectionPrefString);
        } catch (NumberFormatException ignore) {}

        final float width;
        final float height;
        final Size size = sizeFromIndex(defaultPageSizeIndex);
        // Portrait puts the short side across. Example: size index 4 (A4) with direction 1 gives
        // width 29.7 and height 21. Size index 0 gives INFINITE, which is 0 by 0 in either
        // direction.
        if (directionFromIndex(defaultPageDirectionIndex) == Direction.PORTRAIT) {
            width = size.shortSide;
            height = size.longSide;
        } else {
            width = size.longSide;
            height = size.shortSide;
        }
        // New default pages always get a white background colour, whatever the type or size.
        return new PageConfig(typeFromIndex(defaultPageTypeIndex), new Background.Options(width, height, Color.WHITE));
    }

    public static Direction directionFromIndex(int index) {
        // Any index other than 1, including negative or out-of-range values, yields portrait.
        switch (index) {
            case 0: return Direction.PORTRAIT;
            case 1: return Direction.LANDSCAPE;
        }
        return Direction.PORTRAIT;
    }

    public static Size sizeFromIndex(int index) {
        // Indices outside 0 to 11 fall back to INFINITE, the same as index 0.
        switch (index) {
            case 0: return Size.INFINITE;
            case 1: return Size.LETTER;
            case 2: return Size.LEGAL;

            case 3: return  Size.A3;
            case 4: return  Size.A4;
            case 5: return  Size.A5;

            case 6: return  Size.B4;
            case 7: return  Size.B5;
            case 8: return  Size.EXECUTIVE;

            case 9: return   Size.US4X6;
            case 10: return   Size.US4X8;
            case 11: return  Size.US5X7;
        }
        return Size.INFINITE;
    }

    @Deprecated
    private static PageConfig.Type typeFromIndex(int index) {
        // Only indices 0 to 7 are mapped, covering blank, the three ruled types and the four 4x4
        // and 5x5 graph types. Anything else gives RULED_COLLEGE.
        switch (index) {
            case 0: return PageConfig.NativeType.BLANK;

            case 1: return PageConfig.NativeType.RULED_COLLEGE;
            case 2: return PageConfig.NativeType.RULED_WIDE;
            case 3: return PageConfig.NativeType.RULED_NARROW;

            case 4: return PageConfig.NativeType.GRAPH_4X4;
            case 5: return PageConfig.NativeType.GRAPH_5X5;

            case 6: return PageConfig.NativeType.GRAPH_4X4_BOLD;
            case 7: return PageConfig.NativeType.GRAPH_5X5_BOLD;
        }
        return PageConfig.NativeType.RULED_COLLEGE;
    }

    public static Background.Options getDefaultOptions(PageConfig.Type type) {
        // Returns the 0 by 0 infinite size for every type; the type argument does not change the
        // result.
        return new Background.Options(Size.INFINITE.shortSide, Size.INFINITE.longSide);
    }

}
