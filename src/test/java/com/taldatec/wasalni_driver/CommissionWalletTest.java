/*
 * Exercises the commission wallet screen against cards stored under PrepaidCommissionCards. It
 * checks the shown balance, the stored balance, the card's redeemedBy and the toasts. Each test
 * starts signed in, with a balance of 20 and the screen already built. The redeem helper types a
 * number, checks that the button is enabled, clicks it, then calls idle() so the lookup and the
 * update finish before anything is asserted.
 */
package com.taldatec.wasalni_driver;

import static com.taldatec.wasalni_driver.TestSupport.*;
import static org.junit.Assert.*;

import android.widget.EditText;
import android.widget.TextView;

import com.taldatec.wasalni_driver.ui.commissionwallet.CommissionWalletActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** The commission wallet. */
@RunWith(RobolectricTestRunner.class)
public class CommissionWalletTest {
    /**
     * The same number is given as a card's cardNumber and typed into the input, so that the lookup
     * finds that card.
     */
    private static final String CARD = "1234567812345678";
    private CommissionWalletActivity screen;

    @Before
    public void setUp() {
        signedIn("TokTok");
        db("DriversInformation/" + PHONE + "/walletBalance").setValue(20);
        screen = Robolectric.buildActivity(CommissionWalletActivity.class).setup().get();
        // Lets the screen's start-up reads finish before any test looks at the balance.
        idle();
    }

    @After
    public void tearDown() throws Exception {
        reset();
    }

    private String balance() {
        return ((TextView) screen.findViewById(R.id.balanceTxt)).getText().toString();
    }

    private void redeem(String card) {
        ((EditText) screen.findViewById(R.id.redeemInput)).setText(card);
        // Asserts that the typed number enabled the button, so a redeem helper call always reaches
        // a real click.
        assertTrue(screen.findViewById(R.id.redeemBtn).isEnabled());
        screen.findViewById(R.id.redeemBtn).performClick();
        idle();
    }

    @Test
    public void validCardRaisesTheBalanceAndIsMarkedRedeemed() {
        assertEquals("20.00 EGP", balance());
        db("PrepaidCommissionCards/c1").setValue(Map.of("cardNumber", CARD, "value", 30));

        redeem(CARD);

        // The card's 30 plus the starting 20 gives 50. The stored value reads back as the Double
        // 50.0.
        assertEquals("50.00 EGP", balance());
        assertEquals(50.0, read("DriversInformation/" + PHONE + "/walletBalance"));
        // The card now holds the redeemer's number in redeemedBy, the same field the refusal test
        // presets to make a card count as used.
        assertEquals(PHONE, read("PrepaidCommissionCards/c1/redeemedBy"));
        assertEquals(app().getString(R.string.card_redeemed_successfly), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCardRedeemedOnTwoScreensAtOnceCountsOnce() {
        db("PrepaidCommissionCards/c1").setValue(Map.of("cardNumber", CARD, "value", 30));
        // A second wallet screen for the same driver and the same card.
        CommissionWalletActivity other = Robolectric.buildActivity(CommissionWalletActivity.class).setup().get();
        idle();

        for (CommissionWalletActivity wallet : List.of(screen, other)) {
            ((EditText) wallet.findViewById(R.id.redeemInput)).setText(CARD);
            wallet.findViewById(R.id.redeemBtn).performClick();
        }
        // Both clicks come before a single idle, so the two redemptions are in flight together.
        // The balance must end at 50, not 80 (20 + 30 + 30). One screen shows success and the
        // other shows failure.
        idle();

        assertEquals(50.0, read("DriversInformation/" + PHONE + "/walletBalance"));
        assertTrue(ShadowToast.showedToast(app().getString(R.string.card_redeemed_successfly)));
        assertTrue(ShadowToast.showedToast(app().getString(R.string.faild_to_redeem_card)));
    }

    @Test
    public void redeemedOrUnknownCardIsRefused() {
        // redeemedBy already holds another number, so this card is expected to be refused.
        db("PrepaidCommissionCards/c1").setValue(Map.of("cardNumber", CARD, "value", 30, "redeemedBy", "01099999999"));

        redeem(CARD);
        assertEquals(app().getString(R.string.faild_to_redeem_card), ShadowToast.getTextOfLatestToast());
        // No card stored in this test has this number.
        redeem("8765432187654321");

        // Exactly two toasts, one per refusal, so neither attempt also showed a success toast.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(app().getString(R.string.faild_to_redeem_card), ShadowToast.getTextOfLatestToast());
        assertEquals("20.00 EGP", balance());
        // assertEquals compares boxed types, so an untouched balance must read back as the Long
        // 20, unlike the Double 50.0 after a redeem.
        assertEquals(20L, read("DriversInformation/" + PHONE + "/walletBalance"));
    }
}
