/*
 * Tests the contact cards for a property after signing in. Each test starts
 * PropertyContactActivity directly through Host with a property id and an address, picks cards by
 * row, and checks the intents that their links start through the activity's shadow. The names and
 * numbers expected come from the stub web service's data.
 */
package com.torbezo.agentplus;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContactsTest extends AppTest {

    private Activity openContacts(String propertyId) {
        return host.start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), PropertyContactActivity.class)
                .putExtra(PropertyContactActivity.PROPERTYID_EXTRA, propertyId)
                .putExtra(PropertyContactActivity.PROPERTYADDRESS_EXTRA, "12 Harbour Street Unit 4"));
    }

    /** The card of the contact at this row of the list, below its hidden header. */
    private static View card(Activity contacts, int row) {
        // row + 1 steps past the first child. An AbsListView holds only the rows currently laid
        // out, so a row far down the list would be null.
        return ((AbsListView) contacts.findViewById(R.id.listViewContacts)).getChildAt(row + 1);
    }

    /** Taps a link of a card and answers the address of what it opened. */
    private String opened(Activity contacts, View link) {
        click(link);
        // Each call takes one intent from the activity's queue of started activities, so each
        // check needs exactly one tap.
        return shadowOf(contacts).getNextStartedActivity().getData().toString();
    }

    @Test
    public void contactsAreListedAndEachLinkOpensItsApp() {
        signIn();
        Activity contacts = openContacts("P100");
        View jane = card(contacts, 0);
        assertEquals("Jane Smith", text(jane, R.id.textViewContactName));
        assertEquals("Leasing Consultant", text(card(contacts, 1), R.id.textViewPosition));

        // The location link opens a geo URI whose query is latitude,longitude.
        assertEquals("geo:0,0?q=-32.0553,115.7473", opened(contacts, jane.findViewById(R.id.textViewLocation)));
        click(jane.findViewById(R.id.textViewEmail));
        Intent email = shadowOf(contacts).getNextStartedActivity();
        // Email is checked by its extras, not its data: the address in EXTRA_EMAIL, and as the
        // subject the property address passed when the activity started.
        assertEquals("jane.smith@example.com", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("12 Harbour Street Unit 4", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("tel:0412 555 101", opened(contacts, jane.findViewById(R.id.textViewMobile)));
        assertEquals("tel:08 9335 1200", opened(contacts, jane.findViewById(R.id.textViewPhone)));
    }

    @Test
    public void aLoneContactIsListedBetweenTheHiddenHeaderAndFooter() {
        signIn("2002", "meadow");
        AbsListView list = (AbsListView) openContacts("P300").findViewById(R.id.listViewContacts);
        // Three children: the hidden header at 0, the one card at 1 and the footer at 2.
        assertEquals(3, list.getChildCount());
        assertEquals("Tom Brown", text(list.getChildAt(1), R.id.textViewContactName));
        // The header must end at or above the card's top, so the two don't overlap.
        assertTrue(list.getChildAt(0).getBottom() <= list.getChildAt(1).getTop());
    }

    /**
     * The land qualifier loads landscape resources, in which the same id is a GridView;
     * AbsListView covers both layouts.
     */
    @Test
    @Config(qualifiers = "land")
    public void landscapeShowsTheCardsInAGrid() {
        signIn();
        AbsListView grid = (AbsListView) openContacts("P100").findViewById(R.id.listViewContacts);
        assertTrue(grid instanceof GridView);
        assertEquals("Tom Brown", text(grid.getChildAt(1), R.id.textViewContactName));
    }

    @Test
    public void theOnlyNumberOfAContactIsDialled() {
        signIn();
        Activity contacts = openContacts("P200");
        View amy = card(contacts, 1);
        assertEquals("Amy Lee", text(amy, R.id.textViewContactName));
        // INVISIBLE rather than GONE, so the card keeps the space of the missing mobile number.
        assertEquals(View.INVISIBLE, amy.findViewById(R.id.textViewMobile).getVisibility());
        assertEquals("tel:0423 555 303", opened(contacts, amy.findViewById(R.id.textViewPhone)));

        contacts = openContacts("P100");
        View tom = card(contacts, 1);
        // Tom's card dials his own number ending 1201, not Jane's, which ends 1200.
        assertEquals("tel:08 9335 1201", opened(contacts, tom.findViewById(R.id.textViewPhone)));
    }
}
