/*
 * Wraps the store's in-app purchasing service as a process-wide singleton that turns its
 * asynchronous responses into per-request callbacks. Each service call returns a RequestId, and
 * the matching handler is put into pendingListeners under it; the single listener registered at
 * construction forwards each response to that handler and then drops it. Construction also starts
 * a user data request: on success a changed user id clears this store's purchases and is
 * persisted, then queryInventory loads receipts followed by product data and SkuMapper applies the
 * receipts. init2 must run before getInstance.
 */
package billing;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.collection.ArrayMap;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserDataResponse;
import com.aldabex.take.notes.application.AbstractApp;
import com.aldabex.take.notes.billing.PurchaseLibrary;
import com.aldabex.take.notes.utils.DebugFlags;

import java.util.Map;

public class AmazonBilling {
    
    /**
     * Created by init2; getInstance throws IllegalStateException while it is still null.
     */
    private static AmazonBilling instance;
    private SharedPreferences prefs;
    private Map<RequestId, PurchasingListener> pendingListeners;
    
    /**
     * Last store user id seen, restored from SharedPreferences so an account switch between
     * launches is still noticed; null on a first run.
     */
    private String userId;
    
    /**
     * Only the first call builds the instance; later calls keep the existing one whatever
     * Application they pass.
     */
    public static void init2(final Application context) {
        if (instance == null) {
            instance = new AmazonBilling(context);
        }
    }
    
    public static AmazonBilling getInstance() {
        if (instance == null) {
            throw new IllegalStateException("init() must be called first");
        }
        
        return instance;
    }
    
    private AmazonBilling(final Context context) {
        prefs = context.getSharedPreferences("AMAZON_PREFS", Context.MODE_PRIVATE);
        userId = prefs.getString("lastUserId", null);
        pendingListeners = new ArrayMap<>();
    
        // Routes every response to the listener registered for its request and forgets it afterwards
        PurchasingService.registerListener(AbstractApp.getAppContext(), new PurchasingListener() {
            @Override
            public void onProductDataResponse(ProductDataResponse response) {
                pendingListeners.get(response.getRequestId()).onProductDataResponse(response);
                // Dropping the entry after dispatch keeps the map holding only requests still
                // awaiting an answer.
                pendingListeners.remove(response.getRequestId());
            }
        
            @Override
            public void onPurchaseResponse(PurchaseResponse response) {
                pendingListeners.get(response.getRequestId()).onPurchaseResponse(response);
                pendingListeners.remove(response.getRequestId());
            }
        
            @Override
            public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
                pendingListeners.get(response.getRequestId()).onPurchaseUpdatesResponse(response);
                pendingListeners.remove(response.getRequestId());
            }
        
            @Override
            public void onUserDataResponse(UserDataResponse response) {
                pendingListeners.get(response.getRequestId()).onUserDataResponse(response);
                pendingListeners.remove(response.getRequestId());
            }
        });
    
        // The RequestId returned by getUserData keys this handler, which starts the inventory
        // refresh.
        pendingListeners.put(PurchasingService.getUserData(), new BaseListener() {
            @Override
            public void onUserDataResponse(UserDataResponse response) {
                if (DebugFlags.DEBUG) {
                    Log.d("Billing", "onGetUserIdResponse: " + response);
                }

                switch (response.getRequestStatus()) {
                    case SUCCESSFUL:
                        final String userId2 = response.getUserData().getUserId();

                        // On a first run userId is null, so any id counts as changed and gets
                        // saved; onUserChanged clears purchases only when an older id existed.
                        if (!userId2.equals(userId)) {
                            onUserChanged(userId2);
                        }

                        // Inventory is reloaded after every successful lookup, whether or not the
                        // user changed.
                        queryInventory((boolean success1, Inventory inv) -> this.handleInventory(success1, inv));
                        break;

                    case FAILED:
                        if (DebugFlags.DEBUG) {
                            Log.d("Billing", "getUserData failed");
                        }
                        break;

                    default:
                        break;
                }
            }
        
            // Only receipts reach the purchase library; on failure its current flags are left as
            // they are.
            private void handleInventory(boolean success, Inventory inv) {
                if (success) {
                    SkuMapper.applyInventory(inv);
                } else {

                    if (DebugFlags.DEBUG) {
                        Log.d("Billing", "queryInventory failed");
                    }
                }
            }
        });
    }
    
    /**
     * Clears this store's entries only when replacing a known id, so the previous account's
     * purchases do not carry over; the new id is then stored for the next launch.
     */
    private void onUserChanged(String newUserId) {
        if (DebugFlags.DEBUG) {
            Log.d("Billing", "New user ID: " + newUserId + ". Clearing purchases...");
        }
        if (userId != null) {
            AbstractApp.getPurchaseLibrary().removeStore(PurchaseLibrary.Store.AMAZON_APPSTORE);
        }
        userId = newUserId;
        // apply updates the preferences in memory at once and writes them to disk in the
        // background.
        prefs.edit().putString("lastUserId", userId).apply();
    }
    
    public interface PurchaseCallback {
        void onPurchased(PurchaseResponse.RequestStatus status, Receipt item);
    }
    
    /**
     * The callback receives the raw status and receipt; this method itself applies nothing to the
     * purchase library.
     */
    public void purchase(final String sku, final PurchaseCallback callback) {
        pendingListeners.put(PurchasingService.purchase(sku), new BaseListener() {
            @Override
            public void onPurchaseResponse(PurchaseResponse response) {
                callback.onPurchased(response.getRequestStatus(), response.getReceipt());
            }
        });
    }
    
    public interface InventoryCallback {
        void onInventory(boolean success, Inventory inventory);
    }
    
    // Loads the receipts first, then the product data for all known SKUs
    public void queryInventory(final InventoryCallback callback) {
        // Passing true asks for the full receipt history instead of only changes since the
        // previous request, so each inventory is complete.
        pendingListeners.put(PurchasingService.getPurchaseUpdates(true), new BaseListener() {
            @Override
            public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
                // Failure in either stage reports false with a null inventory, so callers must
                // check success first.
                if (response.getRequestStatus() != PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
                    callback.onInventory(false, null);
                } else {
                    final Inventory inventory = new Inventory();
                    
                    // Inventory keys receipts by SKU, so a later receipt for the same SKU replaces
                    // an earlier one.
                    for (Receipt r : response.getReceipts()) {
                        inventory.addReceipt(r);
                    }
                    
                    // Product data is requested for every SKU in SkuMapper.skus only after
                    // receipts arrive, and both stages fill the same Inventory object.
                    pendingListeners.put(PurchasingService.getProductData(SkuMapper.skus), new BaseListener() {
                        @Override
                        public void onProductDataResponse(ProductDataResponse response) {
                            if (response.getRequestStatus() != ProductDataResponse.RequestStatus.SUCCESSFUL) {
                                callback.onInventory(false, null);
                            } else {
                                for (Product p : response.getProductData().values()) {
                                    inventory.addProduct(p);
                                }
                                callback.onInventory(true, inventory);
                            }
                        }
                    });
                }
                
            }
        });
    }
    
    /**
     * No-op defaults let each request's handler override just the one response type it expects.
     */
    private abstract class BaseListener implements PurchasingListener {
        @Override
        public void onProductDataResponse(ProductDataResponse response) {}
    
        @Override
        public void onPurchaseResponse(PurchaseResponse response) {}
    
        @Override
        public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {}
    
        @Override
        public void onUserDataResponse(UserDataResponse response) {}
    }
}
