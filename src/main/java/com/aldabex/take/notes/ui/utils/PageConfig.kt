/*
 * Describes a notebook page background as a type plus Background.Options, with value equality and
 * JSON conversion. Types come from two enums behind the Type interface, NativeType and PapyrType,
 * and each is keyed by a string id that is what gets persisted. JSON goes through
 * PageConfigSerializer, so toJson and fromJson round-trip through the type id rather than the enum
 * objects. An id that neither enum knows fails decoding. Type extends java.io.Serializable, as the
 * class itself does.
 */
package com.aldabex.take.notes.ui.utils

import com.aldabex.take.notes.R
import com.aldabex.takenotes.data.Background
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import java.io.Serializable

/**
 * The custom serializer replaces generated property serialization, so the JSON shape is defined by
 * its surrogate and not by these properties.
 */
@kotlinx.serialization.Serializable(with = PageConfigSerializer::class)
class PageConfig(val type: Type, val options: Background.Options) : Serializable {

    /**
     * This is a shallow copy: the new config shares the same type and options instances as src.
     */
    constructor(src: PageConfig) : this(src.type, src.options)

    /**
     * Uses the default Json configuration; the serializer writes a null options color as
     * 0xFFFFFFFF.
     */
    fun toJson(): String {
        return Json.encodeToString(this)
    }

    /**
     * Two configs are equal when both type and options match; the options comparison relies on
     * Background.Options.equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PageConfig) return false

        if (type != other.type) return false
        if (options != other.options) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines the same two fields that equals checks, so equal configs keep equal hash codes.
        var result = type.hashCode()
        result = 31 * result + options.hashCode()
        return result
    }

    override fun toString(): String {
        return "PageConfig(type=$type, options=$options)"
    }

    companion object {
        @JvmStatic
        fun fromJson(json: String): PageConfig {
            return Json.decodeFromString<PageConfig>(json)
        }
    }

    /**
     * This is the common face of both enums. The id is the string stored in JSON, so renaming an
     * existing id makes previously saved configs with the old id fail to decode.
     */
    interface Type : Serializable {
        val id: String

        companion object {
            /**
             * NativeType is searched first, so a shared id would resolve there. For example,
             * "blank" gives NativeType.BLANK, "staff" gives PapyrType.STAFF and an unknown id
             * gives null. No id currently appears in both enums.
             */
            fun fromId(id: String): Type? {
                return NativeType.fromId(id)
                        ?: PapyrType.fromId(id)
            }
        }
    }

    /** This object is the list of the available backgrounds of the notebook
     * @property id is the identifier name */
    @Suppress("unused")
    enum class NativeType(override val id: String) : Type {
        BLANK("blank"),
        RULED_COLLEGE("ruled_college"),
        RULED_WIDE("ruled_wide"),
        RULED_NARROW("ruled_narrow"),
        GRAPH_4X4("graph_4x4"),
        GRAPH_5X5("graph_5x5"),
        GRAPH_4X4_BOLD("graph_4x4_bold"),
        GRAPH_5X5_BOLD("graph_5x5_bold"),
        /**
         * Enum names are not ids: GRAPH_1MM_BOLD is stored as "graph_1_mm_bold", and lookups match
         * only the id string.
         */
        GRAPH_1MM_BOLD("graph_1_mm_bold"),
        GRAPH_5MM("graph_5_mm"),
        GRAPH_1CM("graph_1_cm");

        companion object {
            /** Instantiates a [NativeType] from its identifier [id].
             * @return instantiated [NativeType] or null if not found. */
            fun fromId(id: String): NativeType? {
                // Scans a freshly allocated values() array linearly and returns null, rather than
                // throwing, for unknown ids.
                for (t in values()) {
                    if (t.id == id) {
                        return t
                    }
                }
                return null
            }
        }
    }

    /**
     * Each entry pairs its persisted id with a string resource for its display label; multi-word
     * ids here are hyphen-separated, unlike the underscored NativeType ids.
     */
    @Suppress("unused")
    enum class PapyrType(override val id: String, val labelResId: Int) : Type {
        // Dots and Grids
        GRID_CROSSES_4("grid-crosses-4-per-in", R.string.page_type_grid_crosses_4_per_in),
        GRID_CROSSES_5("grid-crosses-5-per-in", R.string.page_type_grid_crosses_5_per_in),
        GRID_DOTS_4("grid-dots-4-per-in", R.string.page_type_grid_dots_4_per_in),
        GRID_DOTS_5("grid-dots-5-per-in", R.string.page_type_grid_dots_5_per_in),
        GRID_ISO("grid-isometric", R.string.page_type_grid_isometric),
        GRID_ISO_DOTS("grid-isometric-dots", R.string.page_type_grid_isometric_dots),

        // Polar Coordinates
        POLAR_SINGLE("polar", R.string.page_type_polar),
        POLAR_DEGREES("polar-degrees", R.string.page_type_polar_degrees),
        POLAR_RADIANS("polar-radians", R.string.page_type_polar_radians),

        // Grids
        ENGINEERING("engineering", R.string.page_type_engineering),
        LOG_LOG("log-log", R.string.page_type_log_log),
        LOG_X_4_PER_IN_BOLD_Y("log-x-4-per-in-bold-y", R.string.page_type_log_x_4_per_in_bold_y),
        LOG_X_4_PER_IN_Y("log-x-4-per-in-y", R.string.page_type_log_x_4_per_in_y),
        LOG_X_5_PER_IN_BOLD_Y("log-x-5-per-in-bold-y", R.string.page_type_log_x_5_per_in_bold_y),
        LOG_X_5_PER_IN_Y("log-x-5-per-in-y", R.string.page_type_log_x_5_per_in_y),
        LOG_Y_4_PER_IN_BOLD_X("log-y-4-per-in-bold-x", R.string.page_type_log_y_4_per_in_bold_x),
        LOG_Y_4_PER_IN_X("log-y-4-per-in-x", R.string.page_type_log_y_4_per_in_x),
        LOG_Y_5_PER_IN_BOLD_X("log-y-5-per-in-bold-x", R.string.page_type_log_y_5_per_in_bold_x),
        LOG_Y_5_PER_IN_X("log-y-5-per-in-x", R.string.page_type_log_y_5_per_in_x),

        // Music
        STAFF("staff", R.string.page_type_staff),
        STAFF_BASS("staff-bass", R.string.page_type_staff_bass),
        STAFF_DOUBLE("staff-double", R.string.page_type_staff_double),
        STAFF_GRAND("staff-grand", R.string.page_type_staff_grand),
        STAFF_TREBLE("staff-treble", R.string.page_type_staff_treble),

        // Sports
        BASEBALL_FIELD("baseball-field", R.string.page_type_baseball_field),
        BASEBALL_SCORECARD("baseball-scorecard", R.string.page_type_baseball_scorecard),
        BASKETBALL_COURT_HIGH_SCHOOL("basketball-full-court-high-school", R.string.page_type_basketball_court_high_school),
        BASKETBALL_HALF_COURT_HIGH_SCHOOL("basketball-half-court-high-school", R.string.page_type_basketball_half_court_high_school),
        FOOTBALL_FIELD("football-field", R.string.page_type_football_field),
        FOOTBALL_FIELD_PARTIAL("football-field-partial", R.string.page_type_football_field_partial),
        HOCKEY_RINK_INT("hockey-rink-international", R.string.page_type_hockey_rink_international),
        HOCKEY_RINK_USA("hockey-rink-usa", R.string.page_type_hockey_rink_usa),
        SOCCER_FULL_FIELD("soccer-full-field", R.string.page_type_soccer_full_field),
        SOCCER_HALF_FIELD("soccer-half-field", R.string.page_type_soccer_half_field),

        // Note-taking
        CORNELL_STYLED_GRAY_BLANK("cornell-styled-gray-blank", R.string.page_type_cornell_styled_gray_blank),
        CORNELL_STYLED_GRAY_COLLEGE_RULED("cornell-styled-gray-college-ruled", R.string.page_type_cornell_styled_gray_college_ruled),
        CORNELL_BASIC_BLANK("cornell-basic-blank", R.string.page_type_cornell_basic_blank),
        CORNELL_BASIC_COLLEGE_RULED("cornell-basic-college-ruled", R.string.page_type_cornell_basic_college_ruled),

        // Planners
        PLANNER_DAILY_BLANK("planner-daily-blank", R.string.page_type_planner_daily_blank),
        PLANNER_DAILY_DOTS("planner-daily-dots", R.string.page_type_planner_daily_dots),
        PLANNER_DAILY_LINED("planner-daily-lined", R.string.page_type_planner_daily_lined),
        PLANNER_WEEKLY_BOXES_BLANK("planner-weekly-boxes-blank", R.string.page_type_planner_weekly_boxes_blank),
        PLANNER_WEEKLY_BOXES_DOTS("planner-weekly-boxes-dots", R.string.page_type_planner_weekly_boxes_dots),
        PLANNER_WEEKLY_BOXES_LINED("planner-weekly-boxes-lined", R.string.page_type_planner_weekly_boxes_lined),
        PLANNER_WEEKLY_COLUMNS_5("planner-weekly-columns-5", R.string.page_type_planner_weekly_columns_5),
        PLANNER_WEEKLY_COLUMNS_7("planner-weekly-columns-7", R.string.page_type_planner_weekly_columns_7),
        PLANNER_MONTHLY_BLANK("planner-monthly-blank", R.string.page_type_planner_monthly_blank),
        PLANNER_MONTHLY_6W_BLANK("planner-monthly-6w-blank", R.string.page_type_planner_monthly_6w_blank),

        // Task Lists
        TASK_LIST_COLUMN_2("task-list-column-2", R.string.page_type_task_list_column_2),
        TASK_LIST_INFINITE("task-list-infinite", R.string.page_type_task_list_infinite);

        companion object {
            /** Instantiates a [PapyrType] from its identifier [id].
             * @return instantiated [PapyrType] or null if not found. */
            fun fromId(id: String): PapyrType? {
                // Same linear id scan as NativeType.fromId, returning null when nothing matches.
                for (t in values()) {
                    if (t.id == id) {
                        return t
                    }
                }
                return null
            }

            /**
             * Looks up by id, not by enum constant name: "grid-isometric" returns GRID_ISO, while
             * "GRID_ISO" throws IllegalArgumentException.
             */
            @JvmStatic
            fun fromName(name: String): PapyrType {
                return fromId(name)
                        ?: throw IllegalArgumentException("Unknown papyr name")
            }
        }
    }
}
