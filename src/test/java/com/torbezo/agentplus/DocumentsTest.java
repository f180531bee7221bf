/*
 * Tests the documents screen for property P100: the page header over the pager, inspections mode,
 * downloading and opening a PDF, and storing a document type through the content provider.
 * openDocuments signs in and starts the activity with the inspections flag. After each tap the
 * test calls host.settle, so that queued work and started services finish before anything is
 * checked. server.requestLog shows which stub endpoints the app called.
 */
package com.torbezo.agentplus;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torbezo.agentplus.data.AgentPlusDataContract;
import com.torbezo.common.library.widgets.ViewPagerHeaderView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DocumentsTest extends AppTest {

    private Activity openDocuments(boolean inspections) {
        signIn();
        return host.start(new Intent(RuntimeEnvironment.getApplication(), PropertyDocumentsActivity.class)
                .putExtra(PropertyDocumentsActivity.PROPERTYID_EXTRA, "P100")
                .putExtra(PropertyDocumentsActivity.LOADINSPECTIONDOCUMENTS_EXTRA, inspections));
    }

    @Test
    public void headerShowsThePageTitlesAndMovesThePager() {
        Activity documents = openDocuments(false);
        ViewPagerHeaderView header = (ViewPagerHeaderView) documents.findViewById(R.id.viewPagerHeaderDocumentPages);
        ViewPager pager = (ViewPager) documents.findViewById(R.id.viewPagerDocumentsList);
        assertEquals(View.VISIBLE, header.getVisibility());
        // One title per adapter page, three in all; the first is marked because the pager starts
        // at page 0.
        assertEquals(3, header.getChildCount());
        assertEquals("Statements", ((TextView) header.getChildAt(0)).getText().toString());
        assertTrue(header.getChildAt(0).isSelected());

        // click taps and then settles, so the pager has moved and the header has marked the titles
        // again before the asserts.
        click(header.getChildAt(2));
        assertEquals(2, pager.getCurrentItem());
        assertTrue(header.getChildAt(2).isSelected());
        assertFalse(header.getChildAt(0).isSelected());

        // Moves the pager directly, not through the header, to check that the mark follows the
        // pager itself.
        pager.setCurrentItem(1);
        assertTrue(header.getChildAt(1).isSelected());
    }

    @Test
    public void inspectionsHaveTheirOwnSinglePage() {
        Activity documents = openDocuments(true);
        // In inspections mode the header is hidden, the adapter has a single page, and the data
        // comes from the inspections endpoint.
        assertEquals(View.GONE, documents.findViewById(R.id.viewPagerHeaderDocumentPages).getVisibility());
        assertEquals(1, ((ViewPager) documents.findViewById(R.id.viewPagerDocumentsList)).getAdapter().getCount());
        assertTrue(server.requestLog().contains("production/InspectionsForProperty"));
    }

    @Test
    public void tappingADocumentDownloadsAndOpensIt() {
        Activity documents = openDocuments(false);
        ListView list = (ListView) documents.findViewById(R.id.listViewDocumentList);
        View row = list.getChildAt(0);
        // The row's second child shows the title and the date on two lines.
        assertEquals("Owner statement\nNovember 2026", ((TextView) ((android.view.ViewGroup) row).getChildAt(1)).getText().toString());
        shadowOf(list).performItemClick(0);
        host.settle();
        Intent open = shadowOf(documents).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        // One tap starts exactly one viewer.
        assertNull(shadowOf(documents).getNextStartedActivity());
        // The viewer's path points at a local file that has content.
        assertTrue(new File(open.getData().getPath()).length() > 0);
        assertTrue(server.requestLog().contains("production/file"));
    }

    @Test
    public void theProgressClosesWhetherTheCopyFailsOrTheStoredFileOpens() {
        FragmentActivity documents = (FragmentActivity) openDocuments(false);
        ListView list = (ListView) documents.findViewById(R.id.listViewDocumentList);
        // A directory at the path of the first document's file makes writing that file fail.
        File blocked = new File(documents.getExternalCacheDir(), "D100.pdf");
        assertTrue(blocked.mkdirs());
        shadowOf(list).performItemClick(0);
        host.settle();
        // Even when the copy fails, the progress fragment is gone and no viewer is started.
        assertNull(documents.getSupportFragmentManager().findFragmentByTag("documentretrievalprogress"));
        assertNull(shadowOf(documents).getNextStartedActivity());

        assertTrue(blocked.delete());
        shadowOf(list).performItemClick(0);
        host.settle();
        assertNull(documents.getSupportFragmentManager().findFragmentByTag("documentretrievalprogress"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(documents).getNextStartedActivity().getAction());
        // Only one request to the file endpoint over both taps, so the second tap opened the file
        // without downloading it again.
        assertEquals(1, Collections.frequency(server.requestLog(), "production/file"));
    }

    @Test
    public void aStoredDocumentOpenedOnOnePageIsNotOpenedAgainByTheNextDownload() {
        Activity documents = openDocuments(false);
        ListView statements = (ListView) documents.findViewById(R.id.listViewDocumentList);
        shadowOf(statements).performItemClick(0);
        host.settle();
        shadowOf(statements).performItemClick(0);
        host.settle();
        assertEquals(Intent.ACTION_VIEW, shadowOf(documents).getNextStartedActivity().getAction());
        // Two taps on the same statement start two viewers, one for each tap.
        assertEquals(Intent.ACTION_VIEW, shadowOf(documents).getNextStartedActivity().getAction());

        ((ViewPager) documents.findViewById(R.id.viewPagerDocumentsList)).setCurrentItem(1);
        host.settle();
        // The invoices list has the same id as the statements list, so it is looked up inside the
        // pager's second child instead of through the activity.
        ListView invoices = (ListView) ((ViewPager) documents.findViewById(R.id.viewPagerDocumentsList)).getChildAt(1).findViewById(R.id.listViewDocumentList);
        shadowOf(invoices).performItemClick(0);
        host.settle();
        // Only the invoice D101 opens; the statement opened earlier is not opened again by this
        // download.
        assertTrue(shadowOf(documents).getNextStartedActivity().getData().getPath().endsWith("D101.pdf"));
        assertNull(shadowOf(documents).getNextStartedActivity());
    }

    @Test
    public void aDocumentTypeThatLooksLikeANumberKeepsItsText() {
        Activity documents = openDocuments(false);
        ContentValues type = new ContentValues();
        // "007" and "1.50" would become 7 and 1.5 if they were stored or read as numbers.
        type.put("_id", "007");
        type.put("title", "1.50");
        type.put("order_index", 9);
        type.put("columntitles_json", "[]");
        type.put("notify_jumptag", "sev");
        type.put("justify_json", "[]");
        type.put("columnwidth_json", "[]");
        documents.getContentResolver().insert(AgentPlusDataContract.DOCTYPE_URI, type);
        // order_index 9 picks out the inserted row from the document types already stored.
        Cursor stored = documents.getContentResolver().query(AgentPlusDataContract.DOCTYPE_URI, null, "order_index=?", new String[] {"9"}, null);
        stored.moveToFirst();
        // The test expects _id in column 0 and title in column 1 when the projection is null.
        assertEquals("007", stored.getString(0));
        assertEquals("1.50", stored.getString(1));
    }
}
