/*
 * Maps the numeric purchase tiers used by callers to the Amazon SKU strings of the running app.
 * One of six parallel SKU arrays is chosen once, when the class is first initialized. The static
 * block picks the array from the DataManager's app type and copies its nine entries into tierSkus;
 * getSku and getAllSkus only read that map afterwards. If no app type matches, the map stays
 * empty.
 */
package de.jaltavik.mobile.android.base.billing;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.DataManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class SkuCatalog {

    /**
     * Tier numbers are map keys, not array indexes: tickets use 1 to 3 and packs 10 to 15. The
     * fields are not final, but tierSkus is filled with their values at class initialization, so
     * later changes do not move existing entries.
     */
    public static int DAY_TICKET = 1;
    public static int WEEK_TICKET = 2;
    public static int MONTH_TICKET = 3;
    public static int PACK_150 = 10;
    public static int PACK_500 = 11;
    public static int PACK_1000 = 12;
    public static int PACK_1500 = 13;
    public static int PACK_2500 = 14;
    public static int PACK_5000 = 15;

    /**
     * Every array must keep the same nine-entry order (day, week and month ticket, then packs 150
     * to 5000), because the static block reads positions 0 to 8 by fixed index.
     */
    private static String[] jaltavikSkus = {
            "de.jaltavik.iap.consumable.day_ticket",
            "de.jaltavik.iap.consumable.week_ticket",
            "de.jaltavik.iap.consumable.month_ticket",
            "de.jaltavik.iap.consumable.150",
            "de.jaltavik.iap.consumable.500",
            "de.jaltavik.iap.consumable.1000",
            "de.jaltavik.iap.consumable.1500",
            "de.jaltavik.iap.consumable.2500",
            "de.jaltavik.iap.consumable.5000"
    };

    private static String[] skatSkus = {
            "de.liveskat.iap.consumable.day_ticket",
            "de.liveskat.iap.consumable.week_ticket",
            "de.liveskat.iap.consumable.month_ticket",
            "de.liveskat.iap.consumable.150",
            "de.liveskat.iap.consumable.500",
            "de.liveskat.iap.consumable.1000",
            "de.liveskat.iap.consumable.1500",
            "de.liveskat.iap.consumable.2500",
            "de.liveskat.iap.consumable.5000"
    };

    private static String[] knobelSkus = {
            "de.liveknobel.iap.consumable.day_ticket",
            "de.liveknobel.iap.consumable.week_ticket",
            "de.liveknobel.iap.consumable.month_ticket",
            "de.liveknobel.iap.consumable.150",
            "de.liveknobel.iap.consumable.500",
            "de.liveknobel.iap.consumable.1000",
            "de.liveknobel.iap.consumable.1500",
            "de.liveknobel.iap.consumable.2500",
            "de.liveknobel.iap.consumable.5000"
    };

    private static String[] canastaSkus = {
            "de.livecanasta.iap.consumable.day_ticket",
            "de.livecanasta.iap.consumable.week_ticket",
            "de.livecanasta.iap.consumable.month_ticket",
            "de.livecanasta.iap.consumable.150",
            "de.livecanasta.iap.consumable.500",
            "de.livecanasta.iap.consumable.1000",
            "de.livecanasta.iap.consumable.1500",
            "de.livecanasta.iap.consumable.2500",
            "de.livecanasta.iap.consumable.5000"
    };

    private static String[] maumauSkus = {
            "de.livemaumau.iap.consumable.day_ticket",
            "de.livemaumau.iap.consumable.week_ticket",
            "de.livemaumau.iap.consumable.month_ticket",
            "de.livemaumau.iap.consumable.150",
            "de.livemaumau.iap.consumable.500",
            "de.livemaumau.iap.consumable.1000",
            "de.livemaumau.iap.consumable.1500",
            "de.livemaumau.iap.consumable.2500",
            "de.livemaumau.iap.consumable.5000"
    };

    private static String[] backgammonSkus = {
            "de.livebackgammon.iap.consumable.day_ticket",
            "de.livebackgammon.iap.consumable.week_ticket",
            "de.livebackgammon.iap.consumable.month_ticket",
            "de.livebackgammon.iap.consumable.150",
            "de.livebackgammon.iap.consumable.500",
            "de.livebackgammon.iap.consumable.1000",
            "de.livebackgammon.iap.consumable.1500",
            "de.livebackgammon.iap.consumable.2500",
            "de.livebackgammon.iap.consumable.5000"
    };

    /**
     * Filled only by the static block and not changed afterwards by the code here.
     */
    private static HashMap<Integer, String> tierSkus = new HashMap<Integer, String>();

    public static String getSku(final int tier) {
        // Returns null for an unknown tier or when no app type matched; for example
        // getSku(PACK_500), tier 11, yields skus[4], the entry ending in 500.
        return tierSkus.get(tier);
    }

    /**
     * @return All SKUs in the catalog
     */
    public static Set<String> getAllSkus() {
        // Returns a fresh copy, so callers can modify it without touching tierSkus; it is empty
        // when no app type matched.
        return new HashSet<String>(tierSkus.values());
    }

    static {
        String[] skus = null;

        // The checks run in this order and the first match wins; the skat and canasta cases
        // compare the app_typ string resource ignoring case, which needs the DataManager context
        // at initialization.
        if (DataManager.getInstance().isEdenApp())
            skus = jaltavikSkus;
        else if (DataManager.getInstance().isKnobelApp())
            skus = knobelSkus;
        else if (DataManager.getInstance().getContext().getString(R.string.app_typ).equalsIgnoreCase("skat"))
            skus = skatSkus;
        else if (DataManager.getInstance().getContext().getString(R.string.app_typ).equalsIgnoreCase("canasta"))
            skus = canastaSkus;
        else if (DataManager.getInstance().isBackgammonApp())
            skus = backgammonSkus;
        else if (DataManager.getInstance().isMauMauApp())
            skus = maumauSkus;

        if (skus != null) {
            // Each tier takes a fixed index, e.g. PACK_150 (10) takes skus[3]; an array shorter
            // than nine entries would throw here during class initialization.
            tierSkus.put(DAY_TICKET, skus[0]);
            tierSkus.put(WEEK_TICKET, skus[1]);
            tierSkus.put(MONTH_TICKET, skus[2]);
            tierSkus.put(PACK_150, skus[3]);
            tierSkus.put(PACK_500, skus[4]);
            tierSkus.put(PACK_1000, skus[5]);
            tierSkus.put(PACK_1500, skus[6]);
            tierSkus.put(PACK_2500, skus[7]);
            tierSkus.put(PACK_5000, skus[8]);
        }

    }
}
