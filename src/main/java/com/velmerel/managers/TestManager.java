/*
 * Assigns the user a variant, "A" or "B", for each of two experiments, using a value in Firebase
 * Realtime Database that each new assignment flips. Each new user gets the opposite of the last
 * stored value, so successive users alternate. The result is saved through SettingsManager, and
 * the database is read only while no saved value exists. A cancelled read saves "", which still
 * counts as unassigned, so the next call tries again.
 */
package com.velmerel.managers;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.velmerel.Quotes;

public class TestManager {
    /**
     * When false, the else branches clear a stored assignment to null; while it is true, those
     * branches are not taken.
     */
    private static final boolean ACTIVE_TEST = true;

    public static void prepareTestCategories() {
        // Null or empty means unassigned; empty also results from an earlier cancelled read.
        if(SettingsManager.getTestActiveCategories() == null || SettingsManager.getTestActiveCategories().isEmpty()) {
            DatabaseReference myRef = Quotes.getFbDatabase().getReference().child("jokesTEST_CATEGORIES");
            // A single-value listener reads the node once and detaches, so later changes by other
            // users do not reassign this one.
            myRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    String result = snapshot.getValue(String.class);
                    // Null (node absent) or "B" gives this user "A" and writes "A"; "A" gives "B".
                    // Any other string is saved unchanged and the node is not written.
                    if(result == null || result.equals("B")) {
                        myRef.setValue("A");
                        result = "A";
                    } else if(result.equals("A")) {
                        myRef.setValue("B");
                        result = "B";
                    }
                    // Saved as soon as setValue is issued, without waiting for the database write
                    // to finish.
                    SettingsManager.setTestActiveCategories(result);
                    MixpanelManager.registerAction("Start test", "ABCategoriesNewUi", result);
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                    SettingsManager.setTestActiveCategories("");
                }
            });
        } else if (!ACTIVE_TEST) {
            SettingsManager.setTestActiveCategories(null);
        }
    }

    /**
     * Same alternation scheme as prepareTestCategories, on the node "jokesTEST_PROMPT", saved
     * through the prompt setting.
     */
    public static void prepareTestPrompts() {
        if(SettingsManager.getTestPrompts() == null || SettingsManager.getTestPrompts().isEmpty()) {
            DatabaseReference myRef = Quotes.getFbDatabase().getReference().child("jokesTEST_PROMPT");
            myRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    String result = snapshot.getValue(String.class);
                    if(result == null || result.equals("B")) {
                        myRef.setValue("A");
                        result = "A";
                    } else if(result.equals("A")) {
                        myRef.setValue("B");
                        result = "B";
                    }
                    SettingsManager.setTestPrompts(result);
                    MixpanelManager.registerAction("Start test", "ABPromptsCategoryThemes", result);
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                    SettingsManager.setTestPrompts("");
                }
            });
        } else if (!ACTIVE_TEST) {
            SettingsManager.setTestPrompts(null);
        }
    }
}
