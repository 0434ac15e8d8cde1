// Stand-in for the app store's billing service (not reachable here): always unpaid unless a test sets it.
package app.main;

import android.content.Context;

/**
 * Stand-in for the app store's billing service, which cannot be reached here. It always answers
 * that the unlock is not bought; only a test's own call to setPaidForTest changes that.
 */
public final class StoreClient {
    private static boolean paid;

    public static void setPaidForTest(boolean isPaid) {
        paid = isPaid;
    }

    public static boolean isPurchased(Context context) {
        return paid;
    }

    /**
     * Asks the store to buy the unlock; true when it is bought.
     */
    public static boolean purchase(Context context) {
        return paid;
    }
}
