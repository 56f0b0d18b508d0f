/*
 * Exercises the account and payment screens: the balance header, top-up and deposit pages, the
 * forced payment screen when a subscription is due, charged circulars and their transaction list,
 * the advantages page, free credits and store purchases. Each test first sets the account's state
 * on the server object, then logs on, navigates, and checks a toast, a shown text or the next
 * screen. The card and voucher routes tried end in a refusal toast, not a completed payment.
 * Shared steps open a payment fragment from the drawer, the free-credits page after the server
 * reported the credits, and the forced payment screen.
 */
package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.text.format.DateFormat;
import android.widget.TextView;
import de.jaltavik.mobile.android.base.advantages.AdvantagesActivity;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.billing.AmazonIapManager;
import de.jaltavik.mobile.android.base.billing.SkuCatalog;
import de.jaltavik.mobile.android.base.transactions.BankTransactionsListActivity;
import java.util.Date;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs J70-J81: balance, buying credits, becoming an inhabitant, transactions, advantages. The stand-in takes no payment. */
public class PaymentJobsTest extends AppTestSupport {

	private static MainDrawerActivity account(String name, String password, String row) throws Exception {
		// Makes clara an inhabitant whatever account then logs on.
		server.makeInhabitant("clara");
		MainDrawerActivity main = logOn(name, password);
		clickRow(main.findViewById(R.id.left_drawer), row);
		// The drawer row opens one of two payment fragments depending on the account, so either
		// one ends the wait.
		waitUntil(() -> main.currentFragment instanceof SelectPaymentProviderFragment || main.currentFragment instanceof BecomeInhabitantPaymentFragment);
		return main;
	}

	/** The free credits page, which the code offers nowhere (notificationsOn stays off), opened once the server told the credits. */
	private static Activity freeCredits(String name, String password, int credits) throws Exception {
		server.giveFreeCredits(name, credits);
		MainDrawerActivity main = logOn(name, password);
		// The page is opened only after a status text has arrived, so the credits given above are
		// already known to the app.
		waitUntil(() -> DataManager.getInstance().lastStatusText.length() > 0);
		// The page is started directly from the main screen, since no menu entry leads to it.
		main.startActivity(new Intent(main, SuperSonicFreeCreditsActivity.class));
		return nextScreen(SuperSonicFreeCreditsActivity.class);
	}

	@Test
	public void j70_seeTheBalanceAndTheEndOfTheMembership() throws Exception {
		server.balance("clara", 250);
		MainDrawerActivity main = account("clara", "clara1", "Konto");
		// Builds the expected end date with the same device date format, 30 days from now. The L
		// suffix is needed: 30 * 86400000 = 2,592,000,000 exceeds the int maximum of
		// 2,147,483,647.
		String end = DateFormat.getDateFormat(main).format(new Date(System.currentTimeMillis() + 30 * 86400000L));
		waitUntil(() -> ((TextView) main.findViewById(R.id.select_payment_header_text)).getText().toString()
				.equals("Dein Guthaben beträgt 2,50 Cr.\nDein Abo gilt bis " + end + "."));
	}

	@Test
	public void j72_buyCreditsByPaysafecardIsRefused() throws Exception {
		account("clara", "clara1", "Konto").findViewById(R.id.select_payment_pay_button).performClick();
		Activity deposit = nextScreen(DepositActivity.class);
		deposit.findViewById(R.id.payment_500_layout).performClick();
		// An amount and the voucher method are chosen before paying; the toast is awaited because
		// the refusal comes back asynchronously.
		deposit.findViewById(R.id.payment_paysafecard_layout).performClick();
		clickText(deposit, "Bezahlen");
		waitUntil(() -> "Bezahlen ist hier nicht möglich.".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void j71_topUpWhatAnActionLacks() throws Exception {
		server.makeInhabitant("clara");
		MainDrawerActivity main = logOn("clara", "clara1");
		// Opens the top-up screen as an action lacking credits would, passing the shown lack and
		// the amount as extras.
		main.startActivity(new Intent(main, SelectPaymentProviderActivity.class).putExtra("needed", "5,00 Cr").putExtra("value", "500"));
		Activity top = nextScreen(SelectPaymentProviderActivity.class);
		// Only the start of the header is checked, because the balance shown depends on the
		// server's state.
		assertTrue(((TextView) top.findViewById(R.id.select_payment_header_text)).getText().toString().startsWith("Dein Guthaben betr\u00e4gt "));
		top.findViewById(R.id.select_payment_pay_button).performClick();
		nextScreen(DepositActivity.class);
	}

	@Test
	public void j73_payByCreditCardIsRefused() throws Exception {
		server.makeInhabitant("clara");
		MainDrawerActivity main = logOn("clara", "clara1");
		clickRow(main.findViewById(R.id.left_drawer), "Einstellungen");
		waitUntil(() -> main.findViewById(R.id.settings_vip_checkBox) != null && main.findViewById(R.id.settings_vip_checkBox).isShown());
		// The settings checkbox is ticked before the account row is opened, and the credit card
		// route is tried afterwards.
		main.findViewById(R.id.settings_vip_checkBox).performClick();
		clickRow(main.findViewById(R.id.left_drawer), "Konto");
		waitUntil(() -> main.currentFragment instanceof SelectPaymentProviderFragment);
		main.findViewById(R.id.select_payment_pay_button).performClick();
		Activity deposit = nextScreen(DepositActivity.class);
		deposit.findViewById(R.id.payment_radioButton_500).performClick();
		deposit.findViewById(R.id.payment_radioButton_creditcard).performClick();
		clickText(deposit, "Bezahlen");
		Activity card = nextScreen(PayByCreditCardActivity.class);
		// input[i] is typed into ids[i], so both arrays must keep the same length and order:
		// surname, first name, number, month, year and check code.
		String[] input = { "Muster", "Clara", "4111111111111111", "12", "2030", "123" };
		int[] ids = { R.id.pay_by_creditcard_name, R.id.pay_by_creditcard_firstname, R.id.pay_by_creditcard_cardnumber, R.id.pay_by_creditcard_month,
				R.id.pay_by_creditcard_year, R.id.pay_by_creditcard_cvc2 };
		for (int i = 0; i < ids.length; i++) {
			type(card, ids[i], input[i]);
		}
		clickText(card, "Senden");
		waitUntil(() -> "Die Karte wurde abgelehnt.".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void j74_becomeAnInhabitantByPaysafecardIsRefused() throws Exception {
		MainDrawerActivity main = account("anna", "anna1", "Einwohner werden");
		// A non-inhabitant's row opens the inhabitant payment page with the monthly offer.
		assertTrue(shows(main, "Monatszugang für 9,99 €"));
		main.findViewById(R.id.payment_radioButton_paysafecard).performClick();
		main.findViewById(R.id.payment_radioButton_monthly_account).performClick();
		main.findViewById(R.id.payment_pay_button).performClick();
		waitUntil(() -> "Bezahlen ist hier nicht möglich.".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** bernd's subscription is due: the next page he opens is the payment screen. */
	private static Activity paymentDue() throws Exception {
		MainDrawerActivity main = logOn("bernd", "bernd1");
		// The subscription is marked as due only after the logon, so the app learns of it while
		// running.
		server.paymentDue("bernd", 999, "Dein Abo ist abgelaufen.");
		// Waits until the app has received the due notice before navigating.
		waitUntil(() -> DataManager.getInstance().hasOpenInvites());
		// Opening any page from the drawer now leads to the forced payment screen.
		clickRow(main.findViewById(R.id.left_drawer), "Einstellungen");
		return nextScreen(InhabitantHasToPayActivity.class);
	}

	@Test
	public void j75_theForcedPaymentScreen() throws Exception {
		Activity pay = paymentDue();
		assertTrue(shows(pay, "Dein Abo ist abgelaufen.") && shows(pay, "Tageszugang für 1,99 €"));
		pay.onBackPressed();
		// Back must not leave the forced screen while the payment is still due.
		assertFalse(pay.isFinishing());
		// Clearing the due amount on the server makes the screen close itself.
		server.paymentDue("bernd", 0, "");
		waitUntil(pay::isFinishing);
	}

	/** Signing out from the payment screen ends on the logon screen, which leads nowhere else. */
	@Test
	public void j07_signOutFromThePaymentScreen() throws Exception {
		clickText(paymentDue(), "Abmelden");
		nextScreen(LogonActivity.class);
		// A limit of 0 means no further start is awaited; the logon screen must start no other
		// screen.
		assertNull(nextStarted(0));
	}

	@Test
	public void j76_aCircularIsChargedAndBooked() throws Exception {
		server.makeInhabitant("clara");
		// A balance of 800 covers the 8,00 € circular, so the send goes through without the
		// payment screen.
		server.balance("clara", 800);
		MainDrawerActivity main = MessagingJobsTest.inbox("clara", "clara1", "bernd", 1, "Hallo Clara");
		main.findViewById(R.id.send_invitation_button).performClick();
		Activity write = nextScreen(WriteCircularMessage.class);
		clickText(write, "Alle");
		type(write, R.id.circular_message_text_edit, "Hallo alle");
		clickText(write, "Senden");
		waitUntil(() -> server.delivered("bernd").contains("clara: Hallo alle") && DataManager.getInstance().getTotalUnread() == 0);
		clickRow(main.findViewById(R.id.left_drawer), "Konto");
		waitUntil(() -> main.currentFragment instanceof SelectPaymentProviderFragment);
		main.findViewById(R.id.select_payment_show_transactions_button).performClick();
		BankTransactionsListActivity list = nextScreen(BankTransactionsListActivity.class);
		// The charge appears as one booking; switching the list's filter keeps that single entry.
		waitUntil(() -> list.getListView().getCount() == 1);
		list.findViewById(R.id.bank_transactions_select2).performClick();
		assertEquals(1, list.getListView().getCount());
	}

	@Test
	public void j80_theAdvantagesLeadToPayment() throws Exception {
		MainDrawerActivity main = logOn("anna", "anna1");
		// The advantage is passed as the string form of its resource id.
		main.startActivity(new android.content.Intent(main, AdvantagesActivity.class).putExtra("advantage", String.valueOf(R.string.Advantage_Dating)));
		Activity advantages = nextScreen(AdvantagesActivity.class);
		clickText(advantages, "Bezahlen");
		assertTrue(nextScreen(BecomeInhabitantFragmentActivity.class).findViewById(R.id.payment_pay_button).isShown());
	}

	@Test
	public void j77_freeCreditsPage() throws Exception {
		Activity page = freeCredits("bernd", "bernd1", 0);
		// With 0 credits the page still offers the 100-credit day.
		assertTrue(shows(page, "Du hast 0 Freecredits."));
		assertTrue(shows(page, "Einen Tag Einwohner werden (100 Freecredits)"));
		clickText(page, "Apps laden");
		// Loading apps shows the apps progress bar.
		assertTrue(page.findViewById(R.id.supersonic_free_credits_appsProgressBar).isShown());
	}

	@Test
	public void j78_redeemFreeCredits() throws Exception {
		Activity page = freeCredits("anna", "anna1", 40);
		clickText(page, "10 Nachrichten an Spieler (30 Freecredits)");
		// Redeeming the 30-credit offer from 40 leaves 40 - 30 = 10.
		waitUntil(() -> shows(page, "Du hast 10 Freecredits."));
	}

	@Test
	public void j79_becomeAnInhabitantWithFreeCredits() throws Exception {
		// A guest with 100 credits takes the day offer and must then set a password and an e-mail
		// address.
		clickText(freeCredits("gast", "", 100), "Einen Tag Einwohner werden (100 Freecredits)");
		Activity register = nextScreen(SuperSonicEnterPasswordAndBecomeInhabitantActivity.class);
		type(register, R.id.select_payment_password_editText, "gast1");
		type(register, R.id.select_payment_email_editText, "gast@example.org");
		clickText(register, "Senden");
		waitUntil(register::isFinishing);
		// After registering this way the account counts as invisible.
		assertTrue(DataManager.getInstance().isInvisible());
	}

	@Test
	public void j81_storePurchasesStayHiddenAndUnpaid() throws Exception {
		MainDrawerActivity main = account("anna", "anna1", "Einwohner werden");
		// Neither store payment layout is visible, so a store cannot be chosen on this page.
		assertFalse(main.findViewById(R.id.payment_amazon_layout).isShown() || main.findViewById(R.id.payment_google_play_layout).isShown());
		main.findViewById(R.id.payment_radioButton_amazon).performClick();
		main.findViewById(R.id.payment_radioButton_day_account).performClick();
		main.findViewById(R.id.payment_pay_button).performClick();
		// Ticking the hidden store's radio button still leaves no valid payment type, so paying
		// asks for one.
		assertEquals("Bitte w\u00e4hle eine Zahlungsart.", ShadowToast.getTextOfLatestToast());
		DataManager.getInstance().getBillingHelper();
		// Starts a store purchase directly through the billing classes, after the billing helper
		// has been fetched from DataManager.
		AmazonIapManager.buy(SkuCatalog.DAY_TICKET);
		// The condition never holds, so this call only lets up to 500 ms pass, giving any purchase
		// result time to arrive before the check below.
		waitFor(() -> false, 500);
		// The purchase must not have granted the day ticket: the account is still not invisible.
		assertFalse(DataManager.getInstance().isInvisible());
	}
}
