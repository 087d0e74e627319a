package com.velmerel.managers;

import com.velmerel.model.Section;
import com.velmerel.model.Theme;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class OrderByDayTest {

    @Test
    public void shortListsKeepEveryItemOnAnyDay() {
        // A section of fewer than four categories keeps them all, in their order.
        ArrayList<String> ids = new ArrayList<>(Arrays.asList("love", "work_life", "puns"));
        Section section = CategoryManager.orderCategoriesByDay(new Section("Few", new ArrayList<>(ids)));
        assertEquals(ids, section.getCategoriesId());

        // 14 themes: a chunk of 12, then a last chunk of 2 that is kept too.
        ArrayList<Theme> themes = new ArrayList<>();
        for (int i = 0; i < 14; i++) {
            themes.add(new Theme());
        }
        ArrayList<Theme> ordered = ThemeManager.orderThemesByDay(themes);
        assertEquals(14, ordered.size());
        assertEquals(new HashSet<>(themes), new HashSet<>(ordered));
        assertEquals(new HashSet<>(themes.subList(12, 14)), new HashSet<>(ordered.subList(12, 14)));
    }
}
