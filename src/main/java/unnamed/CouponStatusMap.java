/*
 * A string-keyed map of coupon statuses whose lookup reports each hit or miss through
 * AppUtils.trackEvent.
 */
package unnamed;

import java.util.HashMap;

public class CouponStatusMap extends HashMap<String, String> {

    public CouponStatusMap() {
    }

    public CouponStatusMap(HashMap couponStatusMap) {
    this.putAll(couponStatusMap);
    }

    /**
     * Returns the literal text "null", not a null reference, when the map is empty or lacks the
     * key.
     */
    public String getStatus(String key) {
        if(!this.isEmpty()) {
            if (this.containsKey(key)) {
                AppUtils.trackEvent("Coupon getstatus", "contain key: "+key);
                return this.get(key);
            }else{
                AppUtils.trackEvent("Coupon getstatus", "contain key: FALSE");
            }
        }else{
            AppUtils.trackEvent("Coupon getstatus", "NULL");
        }

        return "null";
    }
}
