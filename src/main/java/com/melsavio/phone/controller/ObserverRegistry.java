package com.melsavio.phone.controller;

import e.c_2;
import e.d_2;
import e.g_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide registry of d_2 observers that dispatch feeds. There is one lazily created
 * instance, and nothing is ever removed except through remove.
 */
public class ObserverRegistry {
    private static ObserverRegistry instance;

    List<d_2> items = new ArrayList<>();

    private ObserverRegistry() {

    }

    public static ObserverRegistry getInstance() {
        if (instance == null) {
            instance = new ObserverRegistry();
        }
        return instance;
    }

    public void add(d_2 observer) {
        items.add(observer);
    }

    public void remove(d_2 observer) {
        items.remove(observer);
    }

    /**
     * Returns the live list, not a copy, so callers' changes go straight into the registry.
     */
    public List<d_2> getItems() {
        return items;
    }

    /**
     * Each call builds a fresh source that emits names once and then completes. Each registered
     * observer is handed to observable.a in registration order. With no observers, nothing runs.
     */
    public static void dispatch(NameList names) {
        c_2 observable = c_2.a(new c_2.a_2() {
            @Override
            public void call(Object o) {
                emit((g_2) o);
            }

            public void emit(g_2<? super NameList> subscriber) {
                subscriber.onNext(names);
                subscriber.onCompleted();
            }
        });
        List<d_2> list = getInstance().getItems();
        for (d_2 observer : list) {
            observable.a(observer);
        }
    }

    public static class NameList {

        public List<String> names = new ArrayList<>();

        /**
         * Replaces the contents in place rather than swapping the list, so anyone already holding
         * names sees the new entries.
         */
        public void setNames(List<String> items) {
            names.clear();
            names.addAll(items);
        }
    }
}
