/*
 * Sets in-app defaults for remote flags, prices and trial settings, then fetches and activates
 * server values so they replace those defaults.
 */
package com.aldabex.take.notes.application;

import com.google.common.collect.ImmutableMap;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.Map;

public class RemoteConfigSetup {

    private final static Map<String, Object> defaults = ImmutableMap.<String, Object>builder()
        .put("show_back_to_school_sale_banner_2017", false)
        .put("show_chromebook_promo_2019_banner", false)
        .put("show_premium_item_info_screen", true)
        .put("gp_tool_pack_price", 2.99f)
        .put("gp_cloud_backup_price", 2.99f)
        .put("gp_pdf_import_price", 4.99f)
        .put("aa_tool_pack_price", 2.99f)
        .put("aa_cloud_backup_price", 2.99f)
        .put("aa_pdf_import_price", 4.99f)
        .put("gp_sub_trial_days", 14)
        .put("aa_sub_trial_days", 14)
        .put("num_views_to_show_trial", 5)
        .build();

    public static void applyRemoteConfig() {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        // A builder with no options keeps the library's default fetch settings.
        config.setConfigSettingsAsync(new FirebaseRemoteConfigSettings.Builder().build());
        // Defaults are supplied before the fetch, so reads return these values until fetched ones
        // activate; none of these async calls is awaited here.
        config.setDefaultsAsync(defaults);
        config.fetchAndActivate();
    }
}
