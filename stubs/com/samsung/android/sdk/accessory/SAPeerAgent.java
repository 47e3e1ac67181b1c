package com.samsung.android.sdk.accessory;

/**
 * Stand-in for the accessory SDK's peer agent: the remote app on a connected accessory.
 */
public class SAPeerAgent {
    private final Accessory accessory;

    public SAPeerAgent(String vendorId, String productId) {
        this.accessory = new Accessory(vendorId, productId);
    }

    public Accessory getAccessory() {
        return accessory;
    }

    public static final class Accessory {
        private final String vendorId;
        private final String productId;

        Accessory(String vendorId, String productId) {
            this.vendorId = vendorId;
            this.productId = productId;
        }

        public String getVendorId() {
            return vendorId;
        }

        public String getProductId() {
            return productId;
        }
    }
}
