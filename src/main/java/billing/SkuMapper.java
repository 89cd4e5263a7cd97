/*
 * Translates store SKUs into the library item groups they unlock, and back, and pushes receipts
 * into the purchase library. skus lists the SKUs whose product data is queried; skuGroups maps
 * each of them, plus a _parent variant of every subscription SKU, to one of five groups, so the
 * plain, trial and loyal tiers all collapse onto sub_month or sub_year. skuForGroup reverses that
 * choice when buying, and applyReceipt sets or clears this store's flag for a receipt's group.
 */
package billing;

import android.util.Log;

import com.amazon.device.iap.model.Receipt;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.aldabex.take.notes.application.AbstractApp;
import com.aldabex.take.notes.billing.PurchaseLibrary;
import com.aldabex.take.notes.utils.DebugFlags;

public class SkuMapper {
    
    /**
     * Read by getGroup; an SKU missing here yields null, which applyReceipt ignores.
     */
    private static final ImmutableMap<String, String> skuGroups;
    
    public static final ImmutableSet<String> skus = ImmutableSet.of(
            "pdf_import",
            "tool_pack",
            "cloud_services",
            "sub_premium_month",
            "sub_premium_year",
            "sub_premium_trial_month",
            "sub_premium_trial_year",
            "sub_premium_loyal_month",
            "sub_premium_loyal_year"
    );
    
    // Maps every store SKU (and its parent SKU) to the library item it unlocks
    static {
        skuGroups = ImmutableMap.<String, String>builder()
                .put("pdf_import", "pdf_import")
                .put("tool_pack", "tool_pack")
                .put("cloud_services", "cloud_services")
                .put("sub_premium_month_parent", "sub_month")
                .put("sub_premium_month", "sub_month")
                .put("sub_premium_year_parent", "sub_year")
                .put("sub_premium_year", "sub_year")
                .put("sub_premium_trial_month_parent", "sub_month")
                .put("sub_premium_trial_month", "sub_month")
                .put("sub_premium_trial_year_parent", "sub_year")
                .put("sub_premium_trial_year", "sub_year")
                .put("sub_premium_loyal_month_parent", "sub_month")
                .put("sub_premium_loyal_month", "sub_month")
                .put("sub_premium_loyal_year_parent", "sub_year")
                .put("sub_premium_loyal_year", "sub_year")
                .build();
    }
    
    /**
     * Loyal wins over trial, so sub_month with both flags true gives sub_premium_loyal_month, and
     * with neither gives sub_premium_month; any group outside the five throws.
     */
    public static String skuForGroup(String group, boolean loyal, boolean trial) {
        switch (group) {
            case "pdf_import":
                return "pdf_import";
            case "tool_pack":
                return "tool_pack";
            case "sub_month":
                return loyal ? "sub_premium_loyal_month" : trial ? "sub_premium_trial_month" : "sub_premium_month";
            case "sub_year":
                return loyal ? "sub_premium_loyal_year" : trial ? "sub_premium_trial_year" : "sub_premium_year";
            case "cloud_services":
                return "cloud_services";
            default:
                throw new IllegalArgumentException("Unknown lib item");
        }
    }
    
    public static void applyInventory(Inventory inv) {
        if (DebugFlags.DEBUG) {
            Log.d("Billing", "setInventory:");
        }
    
        // Inventory holds at most one receipt per SKU, so each SKU is applied at most once per
        // call.
        for(Receipt t : inv.getReceipts()) {
            applyReceipt(t);
        }
    }
    
    public static void applyReceipt(Receipt t) {
        if (DebugFlags.DEBUG) {
            Log.d("Billing", "setReceipt: " + t.toString());
        }
    
        String groupId = getGroup(t.getSku());
        if (groupId != null) {
            // A canceled receipt passes false for its group and any other receipt passes true; an
            // unmapped SKU changes nothing.
            if (!t.isCanceled()) {
                AbstractApp.getPurchaseLibrary().updateStoreFlags(groupId, PurchaseLibrary.Store.AMAZON_APPSTORE, true);
            } else {
                AbstractApp.getPurchaseLibrary().updateStoreFlags(groupId, PurchaseLibrary.Store.AMAZON_APPSTORE, false);
            }
        }
    }
    
    public static String getGroup(String sku) {
        return skuGroups.get(sku);
    }
}
