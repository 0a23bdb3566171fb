/*
 * Billing stand-in: one purchase of an in-app item, known by its SKU.
 */
package anti.rain.util;

public class Purchase {
    private final String mSku;

    public Purchase(String sku) {
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }
}
