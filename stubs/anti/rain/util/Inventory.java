/*
 * Billing stand-in: the owned items that the store reports. With no store here nothing is owned.
 */
package anti.rain.util;

public class Inventory {

    /** The purchase of this SKU, or null when it is not owned. */
    public Purchase getPurchase(String sku) {
        return null;
    }
}
