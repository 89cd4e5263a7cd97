/*
 * Applies the app's remote-config defaults and reads them back through FirebaseRemoteConfig's
 * typed getters. The checks cover long, double and boolean keys, plus one key the app never set.
 */
package com.aldabex.take.notes.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The remote-config defaults the app sets are what the billing screens and banners read. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigSetupTest {

    @Test
    public void readersGetTheDefaultsTheAppSets() {
        RemoteConfigSetup.applyRemoteConfig();
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();

        assertEquals(5L, config.getLong("num_views_to_show_trial"));
        assertEquals(14L, config.getLong("gp_sub_trial_days"));
        // The double is compared within 1e-6 rather than exactly, as is usual for floating-point
        // values.
        assertEquals(4.99, config.getDouble("gp_pdf_import_price"), 1e-6);
        assertTrue(config.getBoolean("show_premium_item_info_screen"));
        assertFalse(config.getBoolean("show_chromebook_promo_2019_banner"));
        // a key the app never set reads as the library's zero value
        assertEquals(0L, config.getLong("no_such_key"));
    }
}
