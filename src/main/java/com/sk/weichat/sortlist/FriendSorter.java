/*
 * Turns each item into a SortModel with one SortHelper, which also serves as the comparator, then
 * sorts the list.
 */
package com.sk.weichat.sortlist;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Sorts items by the pinyin of their names and records in existMap which first letters occur.
 */
public class FriendSorter {

    public static <T> List<SortModel<T>> sort(List<T> items, Map<String, Boolean> existMap, NameProvider<T> nameProvider) {
        SortHelper<T> helper = new SortHelper<>();
        List<SortModel<T>> models = new ArrayList<>();
        for (T item : items) {
            SortModel<T> model = helper.toSortModel(item, nameProvider.getName(item));
            // existMap is added to, never cleared, so letters from earlier calls stay marked; pass
            // it to SideBar.setExistMap to grey out letters with no entries.
            existMap.put(model.getFirstLetter(), true);
            models.add(model);
        }
        // Collections.sort is stable, so items whose keys compare equal keep their input order.
        Collections.sort(models, helper);
        return models;
    }

    public interface NameProvider<T> {
        String getName(T item);
    }
}
