/*
 * Robolectric tests for the library screen opened from Home's library card. The book list fills,
 * then a typed or a spoken query narrows it. Each check waits for the expected text through
 * HomeCard.waitShown or AppHost.waitFor, since loading and filtering finish asynchronously.
 */
package ir.zendalio.ati_school_student.new_ui.menu.homee.library;

import static ir.zendalio.ati_school_student.new_ui.menu.homee.HomeCard.waitShown;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ir.zendalio.ati_school_student.AppHost;
import ir.zendalio.ati_school_student.R;
import ir.zendalio.ati_school_student.new_ui.menu.homee.HomeCard;
import ir.zendalio.ati_school_student.new_ui.menu.homee.News.newDesign.customView.NormalToolbar;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    @Test
    public void listsTheBooksAndSearchesThem() throws Exception {
        Activity library = HomeCard.open(R.id.fragment_home_libraryRoot);
        RecyclerView list = library.findViewById(R.id.activity_library_recyclerView);
        NormalToolbar search = library.findViewById(R.id.activity_library_toolbar);
        // The list starts with all three books before any search.
        waitShown(list, "شازده کوچولو|");
        assertEquals(3, list.getAdapter().getItemCount());

        // A query matching one title must leave one item; a query matching none must show the
        // no-item container with the no_item_found text.
        search.setQuery("ریاضی", false);
        AppHost.waitFor(() -> list.getAdapter().getItemCount() == 1, 10);
        waitShown(list, "ریاضیات به زبان ساده|");

        search.setQuery("فیزیک", false);
        View noItem = library.findViewById(R.id.activity_library_noItemContainer);
        AppHost.waitFor(() -> noItem.getVisibility() == View.VISIBLE, 10);
        waitShown(noItem, library.getString(R.string.no_item_found));
    }

    /** The phrase spoken into the search's microphone searches the books as a typed one does. */
    @Test
    public void aSpokenPhraseSearchesTheBooks() throws Exception {
        Activity library = HomeCard.open(R.id.fragment_home_libraryRoot);
        RecyclerView list = library.findViewById(R.id.activity_library_recyclerView);
        waitShown(list, "شازده کوچولو|");

        // The search button is tapped before the phrase is spoken, and the same single match as
        // the typed query is expected.
        library.findViewById(R.id.normal_toolbar__btnSearch).performClick();
        HomeCard.speak(library, "ریاضی");
        AppHost.waitFor(() -> list.getAdapter().getItemCount() == 1, 10);
        waitShown(list, "ریاضیات به زبان ساده|");
    }
}
