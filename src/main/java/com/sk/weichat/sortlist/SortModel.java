/*
 * Wraps a bean together with the index letter and spelling that SortHelper, in the same package,
 * computes and compares.
 */
package com.sk.weichat.sortlist;

/**
 * A list item with the first letter ("A"–"Z" or "#") and full spelling of its name.
 */
public class SortModel<T> {
    public T bean;
    String firstLetter;
    String wholeSpell;

    public T getBean() {
        return bean;
    }

    public String getFirstLetter() {
        return firstLetter;
    }
}
