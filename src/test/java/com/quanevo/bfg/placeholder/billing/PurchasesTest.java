/*
 * Checks how engine purchase calls come back to it as onMessage lines when the billing library
 * cannot connect. It also checks that an unlock reported by the store is recorded once and
 * restored on the next launch, and that resetPurchase zeroes the stored purchases. Lines are read
 * from the engine log and filtered to onMessage, and ShadowLog.clear() separates the phases of a
 * test.
 */
package com.quanevo.bfg.placeholder.billing;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.google.android.gms.games.PlayGames;
import com.quanevo.bfg.placeholder.GameActivity;
import com.quanevo.bfg.placeholder.GameTest;
import com.quanevo.bfg.placeholder.JProxy;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Here no store app exists: the billing library answers BILLING_UNAVAILABLE, so every billing
 * call reaches the engine as the failed state (6000 11) and nothing is unlocked.
 */
public class PurchasesTest extends GameTest {
    /**
     * Compared as a whole string, trailing space included, since List.equals matches exact text.
     */
    private static final String FAILED = "onMessage2 6000 11 ";

    private static List<String> messages() {
        List<String> lines = new ArrayList<>();
        for (String line : engine()) if (line.startsWith("onMessage")) lines.add(line);
        return lines;
    }

    /**
     * A default of -1 tells a key that was never written from a stored 0.
     */
    private static int pref(String key) {
        return GameActivity.m_SharedPreferences.getInt(key, -1);
    }

    @Test
    public void withoutStoreEveryRequestFailsAndNothingIsUnlocked() {
        GameActivity activity = launchIntoGame();
        // The restore at init (getPurchases) failed.
        assertEquals(List.of(FAILED), messages());

        ShadowLog.clear();
        JProxy.unlockGame(activity.getPackageName() + ".unlock");
        JProxy.requestPurchaseItemInfo("gems;coins");
        // Five calls, each answered with one failure line once a frame delivers them.
        JProxy.startPurchaseItem("gems", "{\"ProductName\":\"Gems\",\"ProductDesc\":\"d\","
                + "\"Price\":\"0.99\",\"CurrencySymbol\":\"$\"}");
        JProxy.consumePurchaseItem("gems");
        JProxy.acknowledgePurchaseItem("token");
        frames(activity, 1);
        assertEquals(List.of(FAILED, FAILED, FAILED, FAILED, FAILED), messages());

        ShadowLog.clear();
        // With the JSON cut short, no purchase is started and no line reaches the engine.
        JProxy.startPurchaseItem("gems", "{\"ProductName\":\"Gems\"");
        frames(activity, 1);
        assertEquals(List.of(), messages());

        assertEquals(0, JProxy.getGameUnlockState());
        assertEquals(-1, pref(activity.getPackageName() + ".unlock"));
        assertEquals(-1, pref(GameActivity.m_PurchaseCount));
    }

    @Test
    public void unlockReportIsTakenOnceRestoredAtLaunchAndReset() {
        GameActivity activity = launchIntoGame();
        String unlock = activity.getPackageName() + ".unlock";
        ShadowLog.clear();
        // The same unlock is reported twice. The first report sets 2 for the key, the purchase
        // count and getGameUnlockState; the second adds no line.
        activity.nativeCheckPurchase(BillingResponseCode.OK, new String[]{unlock});
        activity.nativeCheckPurchase(BillingResponseCode.OK, new String[]{unlock});
        frames(activity, 1);
        // The second report is skipped; the last line is the acknowledge failing without a store.
        assertEquals(List.of("onMessage1 1000 2", "onMessage2 6000 10 " + unlock, FAILED), messages());
        assertEquals(2, JProxy.getGameUnlockState());
        assertEquals(2, pref(unlock));
        assertEquals(2, pref(GameActivity.m_PurchaseCount));

        ShadowLog.clear();
        // A fresh launch reads the stored 2 and reports it again before the failed restore.
        activity = launchIntoGame();
        assertEquals(List.of("onMessage1 1000 2", FAILED), messages());
        assertEquals(2, JProxy.getGameUnlockState());

        // Two more keys are seeded with nonzero values, so the check shows the reset writes 0 to
        // all three rather than removing them, which would read back as -1.
        GameActivity.m_SharedPreferences.edit().putInt(activity.getPackageName() + ".deluxe", 3)
                .putInt(activity.getPackageName() + ".dop", 1).commit();
        JProxy.resetPurchase();
        assertEquals(0, JProxy.getGameUnlockState());
        for (String key : new String[]{".unlock", ".deluxe", ".dop"}) {
            assertEquals(0, pref(activity.getPackageName() + key));
        }
    }

    @Test
    public void signedInPlayerIdBecomesBillingCustomerId() throws Exception {
        GameActivity activity = launch();
        // Reads the private customerId by reflection; it must equal the player id the Play Games
        // client returns on the host.
        Field customerId = BillingService.class.getDeclaredField("customerId");
        customerId.setAccessible(true);
        String player = PlayGames.getPlayersClient(activity).getCurrentPlayer().getResult().getPlayerId();
        assertNotNull(player);
        assertEquals(player, customerId.get(activity.getBillingService()));
    }
}
