/*
 * Checks FavoritesManager and CollectionsManager against their stored state under Robolectric.
 * Favourites are added, matched and removed by quote text, and collections are updated, looked up,
 * checked for use and removed by id.
 */
package com.velmerel.managers;

import com.velmerel.model.Category;
import com.velmerel.model.Collection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FavoritesCollectionsTest {

    @Test
    public void favouritesAreStoredOnceAndRemoved() {
        FavoritesManager.addFavorite("Keep going @ Ana");
        // A quote shown on an ad slot carries the SHOW AD # prefix, and isFavorite still matches
        // it to the stored text.
        assertTrue(FavoritesManager.isFavorite("SHOW AD #Keep going @ Ana"));
        assertFalse(FavoritesManager.isFavorite("Other @ Ana"));

        // History, own quotes and collections add without checking, so a quote can come twice.
        FavoritesManager.addFavorite("Keep going @ Ana");
        assertEquals(1, FavoritesManager.getFavoritesCount());

        FavoritesManager.removeFavorite("Keep going @ Ana");
        assertFalse(FavoritesManager.isFavorite("Keep going @ Ana"));
    }

    @Test
    public void collectionsAreUpdatedAndRemovedById() {
        CollectionsManager.addCollection(new Collection("c1", "Morning", new ArrayList<>()));
        CollectionsManager.addCollection(new Collection("c2", "Evening", new ArrayList<>()));

        ArrayList<String> quotes = new ArrayList<>(Collections.singletonList("Keep going @ Ana"));
        // The collection with id c1 gets the new name and quotes, while c2 keeps its own.
        CollectionsManager.updateCollection(new Collection("c1", "Dawn", quotes));
        assertEquals("Dawn", CollectionsManager.getCollectionById("c1").getName());
        assertEquals(quotes, CollectionsManager.getCollectionById("c1").getQuotes());
        assertEquals("Evening", CollectionsManager.getCollectionById("c2").getName());

        // A collection counts as used once a category with its id is in the own mix.
        CategoryManager.addCategoryOwnMix(new Category("c2", "Evening"));
        assertTrue(CollectionsManager.isCollectionUsed("c2"));
        assertFalse(CollectionsManager.isCollectionUsed("c1"));

        // Removal takes the collection object found by id; afterwards the lookup gives null and
        // one collection is left.
        CollectionsManager.removeCollection(CollectionsManager.getCollectionById("c1"));
        assertNull(CollectionsManager.getCollectionById("c1"));
        assertEquals(1, CollectionsManager.getCollections().size());
    }
}
