/*
 * Lists the in-app product IDs on sale, five episodes and one season item, and exposes them as a
 * single set of strings that GoogleActivity.enumerate queries.
 */
package com.alradex.telltale;

import java.util.HashSet;
import java.util.Set;

public enum MySKU {
    EPISODE2("com.alradex.walkingdead100.episode02"),
    EPISODE3("com.alradex.walkingdead100.episode03"),
    EPISODE4("com.alradex.walkingdead100.episode04"),
    EPISODE5("com.alradex.walkingdead100.episode05"),
    EPISODE6("com.alradex.walkingdead100.episode06"),
    SEASON("com.alradex.walkingdead100.multi");

    private String sku;

    MySKU(String sku) {
        this.sku = sku;
    }
    public String getSku() {
        return sku;
    }

    /**
     * getAll returns this same set, not a copy, so any change a caller makes is seen by every
     * other caller.
     */
    private static Set<String> SKUS = new HashSet<>();

    public static Set<String> getAll() {
        return SKUS;
    }

    static {
        // Static initializers run in textual order, so the set already exists here; a new constant
        // must also be added here to be queried.
        SKUS.add(EPISODE2.getSku());
        SKUS.add(EPISODE3.getSku());
        SKUS.add(EPISODE4.getSku());
        SKUS.add(EPISODE5.getSku());
        SKUS.add(EPISODE6.getSku());
        SKUS.add(SEASON.getSku());
    }
}
