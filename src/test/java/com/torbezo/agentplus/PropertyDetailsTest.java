/*
 * Opens a property's details from the signed-in portfolio and checks the formatted rent, income,
 * expense and tenancy values and the expandable sections. It also covers the notification switches
 * with their store and server round trips, the sales appraisal request, and the intents for
 * calling, emailing and contacts. Position 0 is the property with a part payment; position 1 has
 * none, and its paid-to date is drawn in the alert colour. In landscape the details appear in a
 * fragment beside the list instead of a new activity. notificationRows, notificationSwitch and
 * storedEnabled reach the switch rows and their stored values by id.
 */
package com.torbezo.agentplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.torbezo.agentplus.data.AgentPlusDataContract;
import com.torbezo.common.library.widgets.ExpandableLinearLayout;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PropertyDetailsTest extends AppTest {

    /** Signs in and taps the property at this position of the portfolio. */
    private Activity openDetails(int position) {
        PortfolioActivity portfolio = signIn();
        // The tap queues the details activity as a started intent; after settle, startNext
        // launches it and returns it.
        shadowOf((ListView) portfolio.findViewById(R.id.listViewPortfolio)).performItemClick(position);
        host.settle();
        return host.startNext();
    }

    @Test
    public void detailsShowRentIncomeExpensesTenancyAndServices() {
        Activity details = openDetails(0);
        assertEquals("05 Jan 2027", text(details, R.id.textViewPaidToValue));
        assertEquals("$150.00", text(details, R.id.textViewPartPaymentValue));
        assertEquals("Per week", text(details, R.id.textViewPayPeriodTitle));
        assertEquals("$620.00", text(details, R.id.textViewPayPeriodValue));
        // The annual amount is the weekly rent times 52: 620 × 52 = 32,240. Last month's income
        // matches a twelfth of that: 32,240 / 12 = 2,686.67.
        assertEquals("$32,240.00", text(details, R.id.textViewAnnualAmountValue));
        assertEquals("$2,686.67", text(details, R.id.textViewIncomeLastMonthValue));
        assertEquals("$5,230.75", text(details, R.id.textViewExpenseLastYearValue));
        assertEquals("15 Mar 2026", text(details, R.id.textViewLeaseStartValue));
        // The 3.3% is taken against the old rent: a $20 rise to $620 means $600 before, and 20 /
        // 600 ≈ 0.033.
        assertEquals("15 Jun 2026: $20.00 (3.3%)", text(details, R.id.textViewRentIncreaseValue));
        assertEquals("None", text(details, R.id.textViewLastAppraisalRequestValue));
        // The rows group holds one child besides the switch rows, so four switches mean five
        // children.
        assertEquals(4, notificationRows(details).getChildCount() - 1);
    }

    @Test
    public void vacantRowsAndNoPartPaymentFollowTheStoredValues() {
        Activity details = openDetails(1);
        assertEquals("7 Meadow Lane\nSubiaco WA 6008", text(details, R.id.textViewAddress));
        assertEquals(View.GONE, details.findViewById(R.id.linearLayoutPartPayment).getVisibility());
        // Property 1's paid-to date is drawn in the alertText colour rather than the normal text
        // colour.
        assertEquals(details.getResources().getColor(R.color.alertText),
                ((android.widget.TextView) details.findViewById(R.id.textViewPaidToValue)).getCurrentTextColor());
        assertEquals("None", text(details, R.id.textViewRentIncreaseValue));
    }

    @Test
    public void sectionsOpenAndCloseOnATapOfTheirTitle() {
        Activity details = openDetails(0);
        ExpandableLinearLayout income = (ExpandableLinearLayout) details.findViewById(R.id.linearLayoutPropertyIncome);
        View incomeValue = details.findViewById(R.id.textViewIncomeLastMonthValue);
        // The income section starts collapsed. Tapping its title, child 0, opens it, and a second
        // tap closes it again without hiding the rent section.
        assertFalse(incomeValue.isShown());
        click(income.getChildAt(0));
        assertTrue(incomeValue.isShown());
        click(income.getChildAt(0));
        assertFalse(incomeValue.isShown());
        assertTrue(details.findViewById(R.id.textViewPaidToValue).isShown());
    }

    @Test
    public void notificationChangeIsSentAndKept() {
        Activity details = openDetails(0);
        // Row 3 is stored under P1004. Turning it off writes 0 to the store and sends
        // SetPropertyNotification.
        CompoundButton statements = notificationSwitch(details, 3);
        assertTrue(statements.isChecked());
        click(statements);
        assertFalse(statements.isChecked());
        assertEquals(0, storedEnabled(details.getContentResolver(), "P1004"));
        assertTrue(server.requestLog().contains("production/SetPropertyNotification"));
    }

    @Test
    public void refusedNotificationChangeIsRevertedWithTheServiceMessage() {
        Activity details = openDetails(0);
        CompoundButton arrears = notificationSwitch(details, 0);
        click(arrears);
        // The service refuses the arrears change, so the switch flips back on, the store keeps 1
        // for P1001 and the service's message is shown.
        assertTrue(arrears.isChecked());
        assertEquals(1, storedEnabled(details.getContentResolver(), "P1001"));
        assertEquals("The Rent arrears notification can't be changed", shadowOf(latestAlert()).getMessage().toString());
    }

    @Test
    public void backToDefaultRestoresTheMasterSettingsForLaterAnswers() {
        Activity details = openDetails(0);
        // Row 1 is changed first, then the reset is pressed. Reopening P100 must show row 1 on and
        // row 3 off, the master values rather than the earlier changes.
        click(notificationSwitch(details, 1));
        click(details, R.id.buttonSetNotifyDefault);
        assertTrue(server.requestLog().contains("production/SetPropertyNotificationsToMatchMaster"));

        Activity again = host.start(new Intent(details, PropertyDetailsActivity.class)
                .putExtra(PropertyDetailsActivity.PROPERTYID_INTENTEXTRA, "P100"));
        assertTrue(notificationSwitch(again, 1).isChecked());
        assertFalse(notificationSwitch(again, 3).isChecked());
    }

    @Test
    public void backToDefaultLeavesTheOtherPropertiesAlone() {
        Activity details = openDetails(1);
        click(details, R.id.buttonSetNotifyDefault);
        // Resetting property 1 must not touch P1004, a setting of property 0 that stays at 1.
        assertEquals(1, storedEnabled(details.getContentResolver(), "P1004"));
    }

    @Test
    public void salesAppraisalIsRequestedOnlyWhenConfirmed() {
        Activity details = openDetails(0);
        click(details, R.id.buttonViewRequestSalesAppraisal);
        click(latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(server.requestLog().contains("production/requestsalesappraisal"));

        click(details, R.id.buttonViewRequestSalesAppraisal);
        AlertDialog confirmation = latestAlert();
        assertEquals(details.getString(R.string.requestappraisal_dialogtitle), shadowOf(confirmation).getTitle().toString());
        click(confirmation.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(server.requestLog().contains("production/requestsalesappraisal"));
        // After confirming, the last request date on screen becomes today, formatted in the same
        // day, short month and year pattern.
        assertEquals(new SimpleDateFormat("dd MMM yyyy").format(new Date()), text(details, R.id.textViewLastAppraisalRequestValue));
        assertEquals("Your request for a sales appraisal has been sent to your property manager.",
                shadowOf(latestAlert()).getMessage().toString());
    }

    @Test
    public void callDialsTheChosenNumberOfTheManager() {
        Activity details = openDetails(0);
        shadowOf(details).clickMenuItem(R.id.menu_phonemanager);
        host.settle();
        AlertDialog choice = latestAlert();
        assertEquals("Jane Smith", shadowOf(choice).getTitle().toString());
        // The second option's label is read from the dialog's root view; the first option dials
        // the office number as a tel: URI.
        assertEquals("Mobile: 0412 555 101", text(choice.findViewById(R.id.buttonCallOptionTwo).getRootView(), R.id.buttonCallOptionTwo));
        click(choice.findViewById(R.id.buttonCallOptionOne));
        Intent dial = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:08 9335 1200", dial.getData().toString());
    }

    @Test
    public void emailAndContactsGoToTheManagerAndTheTeam() {
        Activity details = openDetails(1);
        shadowOf(details).clickMenuItem(R.id.menu_emailmanager);
        Intent email = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        // The email goes to property 1's manager, with the first address line as its subject.
        assertEquals("amy.lee@example.com", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("7 Meadow Lane", email.getStringExtra(Intent.EXTRA_SUBJECT));

        shadowOf(details).clickMenuItem(R.id.menu_viewcontacts);
        Activity contacts = host.startNext();
        assertEquals(PropertyContactActivity.class, contacts.getClass());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeShowsTheTappedPropertyBesideTheList() {
        PortfolioActivity portfolio = signIn();
        ListView list = (ListView) portfolio.findViewById(R.id.listViewPortfolio);
        shadowOf(list).performItemClick(1);
        host.settle();
        // In landscape no activity is started: the tapped property fills the fragment beside the
        // list, and the same fragment view shows property 0 after the second tap.
        assertEquals(null, shadowOf(portfolio).getNextStartedActivity());
        View details = portfolio.getSupportFragmentManager().findFragmentById(R.id.fragmentPropertyDetails).getView();
        assertTrue(details.findViewById(R.id.textViewAddress).isShown());
        assertEquals("7 Meadow Lane\nSubiaco WA 6008", text(details, R.id.textViewAddress));

        shadowOf(list).performItemClick(0);
        host.settle();
        assertEquals(View.VISIBLE, details.findViewById(R.id.linearLayoutPartPayment).getVisibility());
        assertEquals("$150.00", text(details, R.id.textViewPartPaymentValue));
    }

    private static ViewGroup notificationRows(Activity details) {
        return (ViewGroup) ((ViewGroup) details.findViewById(R.id.linearLayoutPropertyNotifications)).getChildAt(1);
    }

    private static CompoundButton notificationSwitch(Activity details, int row) {
        return (CompoundButton) notificationRows(details).getChildAt(row).findViewById(R.id.compoundButtonNotifyValue);
    }

    private static int storedEnabled(ContentResolver resolver, String id) {
        // The id must have a stored row: the cursor is read at its first row, and getInt would
        // throw if there were none.
        Cursor cursor = resolver.query(AgentPlusDataContract.NOTIFYSETTINGS_URI, new String[] {"enabled"}, "_id=?", new String[] {id}, null);
        cursor.moveToFirst();
        return cursor.getInt(0);
    }
}
