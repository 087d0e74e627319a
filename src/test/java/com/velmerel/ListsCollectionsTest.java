/*
 * Tests collections through ListsFlow, where each screen opens on top with over() and closes with
 * back() or returned(). A free user tapping add is sent to premium. A premium user keeps one
 * collection through a long chain where each step relies on the last. It is created from home with
 * the first quote and given a second one. It is then opened from Categories and protected from
 * deletion while a routine uses it. After that it is opened from More to start home's feed,
 * renamed while home shows it, and finally deleted.
 */
package com.velmerel;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import com.velmerel.jokes.R;
import com.velmerel.managers.*;
import com.velmerel.model.Category;
import com.velmerel.model.Collection;
import com.velmerel.model.Routine;
import com.velmerel.view.categories.CategoriesActivity;
import com.velmerel.view.collections.*;
import com.velmerel.view.menu.MoreActivity;
import com.velmerel.view.premium.PremiumActivity;
import com.velmerel.view.quotes.QuotesHomeActivity;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.velmerel.AppStart.*;
import static com.velmerel.ListsFlow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListsCollectionsTest {

    /** A long press with the finger: down, held past the long-press time, up. */
    private static void press(View view) {
        // The up event is stamped 3000 ms after the down, well past the default long-press
        // timeout. The idle in between lets queued work, such as the long-press check, run before
        // the up arrives.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        AppStart.idle();
        view.dispatchTouchEvent(MotionEvent.obtain(0, 3000, MotionEvent.ACTION_UP, 1, 1, 0));
        AppStart.idle();
    }

    /** A free user is offered premium instead of a new collection. */
    @Test
    public void freeUserIsOfferedPremium() {
        ActivityController<QuotesHomeActivity> home = start();
        ActivityController<CategoriesActivity> categories = over(home, R.id.cardCategory);
        ActivityController<CollectionsActivity> collections = over(categories, R.id.cardCategoryCollection);
        tap(collections.get(), R.id.txtAdd);
        Intent premium = shadowOf(collections.get()).getNextStartedActivity();
        assertEquals(PremiumActivity.class.getName(), premium.getComponent().getClassName());
        // The origin extra shows that the premium screen was reached from the collections add
        // button.
        assertEquals("Collections", premium.getStringExtra("origin"));
    }

    /** Premium: create with a quote, add one, open it from Categories, delete (refused while a routine uses it), rename, open a quote → that collection's feed. */
    @Test
    public void premiumUserKeepsCollections() {
        PaidBilling.install();
        ActivityController<QuotesHomeActivity> home = start();
        // The quote on home when the collection is created; creating it from home puts this quote
        // in it.
        String first = page(home.get()).getQuote();
        ActivityController<CollectionsActivity> add = over(home, R.id.linearCollection);
        tap(add.get(), R.id.btnCreateCollection);
        fill(R.id.editCollection, "Keepers", R.id.btnSave);
        // Saving closes the picker, so home is brought back with back().
        assertTrue(add.get().isFinishing());
        back(home);
        // Home moves one page on, so a second quote can be added to Keepers.
        swipe(home);
        String second = page(home.get()).getQuote();
        add = over(home, R.id.linearCollection);
        tap(add.get(), "Keepers");
        assertTrue(add.get().isFinishing());
        back(home);

        // Categories → Collections → Keepers, a general quote on home: the feed starts with Keepers'.
        swipe(home);
        ActivityController<CategoriesActivity> categories = over(home, R.id.cardCategory);
        ActivityController<CollectionsActivity> open = over(categories, R.id.cardCategoryCollection);
        tap(open.get(), "Keepers");
        // The collections screen starts home; its intent reaches the existing home as a new
        // intent, then Categories' result is delivered.
        home.newIntent(shadowOf(open.get()).getNextStartedActivity());
        returned(home, categories);
        // Either of the two quotes may come first, so only membership is checked.
        assertTrue(Arrays.asList(first, second).contains(page(home.get()).getQuote()));

        // A routine uses it: deleting it is refused.
        Collection keepers = CollectionsManager.getCollectionByName("Keepers");
        // Default routines are created so there is one to attach Keepers to. updateRoutine then
        // saves it while keeping its active state.
        RoutinesManager.createDefaultRoutines();
        Routine routine = RoutinesManager.getRoutines().get(0);
        routine.addCategoriesRoutine(new Category(keepers.getId(), keepers.getName()));
        RoutinesManager.updateRoutine(routine, routine.isActive());
        ActivityController<MoreActivity> more = over(home, R.id.cardProfile);
        ActivityController<CollectionsActivity> list = over(more, R.id.relativeCollections);
        // Peek does not consume the intent, so comparing by identity after the press shows the
        // long press started nothing.
        Intent opened = shadowOf(list.get()).peekNextStartedActivity();
        press(row(list.get().getWindow().getDecorView(), "Keepers"));
        // Item 0 of the row's options is the one that, as the toast checked next shows, tries to
        // delete.
        pick(0);
        assertEquals(list.get().getString(R.string.delete_using_collection), ShadowToast.getTextOfLatestToast());
        assertSame(opened, shadowOf(list.get()).peekNextStartedActivity()); // the long press is no tap as well

        // Open it and tap a quote: home shows that collection, the quote first.
        tap(list.get(), "Keepers");
        ActivityController<CollectionsQuotesActivity> quotes = over(list);
        // shown() turns the stored line into the text the list displays, so the tap finds the
        // right row.
        tap(quotes.get(), shown(second));
        home.newIntent(shadowOf(quotes.get()).getNextStartedActivity());
        returned(home, more);
        assertEquals("Keepers", title(home));
        // Sets make this an order-free check: the feed holds exactly the two quotes, with ad marks
        // already stripped by feed().
        assertEquals(new HashSet<>(Arrays.asList(first, second)), new HashSet<>(feed(home)));
        // The tapped quote is the one home shows first.
        assertEquals(second, page(home.get()).getQuote());

        // Renamed while home shows it, then deleted once no routine uses it.
        more = over(home, R.id.cardProfile);
        list = over(more, R.id.relativeCollections);
        tap(list.get(), "Keepers");
        quotes = over(list);
        tap(quotes.get(), R.id.txtEdit);
        fill(R.id.editCollection, "Best_ones", R.id.btnSave);
        assertEquals("Best_ones", quotes.get().<TextView>findViewById(R.id.txtNameCollection).getText().toString());
        // Home was stopped during the rename, yet its title follows the new name once it comes
        // back.
        returned(home, more);
        assertEquals("Best_ones", title(home));
        // The routine is emptied and saved, so the delete below is allowed.
        routine.clearCategoriesRoutine();
        RoutinesManager.updateRoutine(routine, routine.isActive());
        more = over(home, R.id.cardProfile);
        list = over(more, R.id.relativeCollections);
        // A direct long click this time, instead of the touch sequence from press().
        row(list.get().getWindow().getDecorView(), "Best_ones").performLongClick();
        pick(0);
        assertFalse(texts(list.get()).contains("Best_ones"));
        returned(home, more);
        // With the collection it showed gone, home falls back to the General category.
        assertEquals("General", title(home));
    }
}
