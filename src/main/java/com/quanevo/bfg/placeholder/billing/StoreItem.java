package com.quanevo.bfg.placeholder.billing;

/**
 * A product from the in-game store, as the engine describes it when it starts a purchase.
 */
public class StoreItem {
    public final String productId;
    public final String productName;
    public final String productDesc;
    public final String price;
    public final String localizedPrice;

    public StoreItem(String productId, String productName, String productDesc, String price,
                     String localizedPrice) {
        this.productId = productId;
        this.productName = productName;
        this.productDesc = productDesc;
        this.price = price;
        this.localizedPrice = localizedPrice;
    }
}
