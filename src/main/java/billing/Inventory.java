/*
 * Collects one query's results in two SKU-keyed maps, receipts and product details. Only code in
 * this package can build and fill it; other callers read a fresh list copy of the receipts or look
 * up a product by SKU, getting null when absent.
 */
package billing;

import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.Receipt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
    Map<String, Product> products;
    Map<String, Receipt> receipts;
    
    Inventory() {
        products = new HashMap<>();
        receipts = new HashMap<>();
    }
    
    void addReceipt(Receipt r) {
        receipts.put(r.getSku(), r);
    }
    
    void addProduct(Product p) {
        products.put(p.getSku(), p);
    }
    
    public List<Receipt> getReceipts() {
        return new ArrayList<>(receipts.values());
    }
    
    public Product getProduct(String sku) {
        return products.get(sku);
    }
}
