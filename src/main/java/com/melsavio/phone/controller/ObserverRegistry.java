package com.melsavio.phone.controller;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide registry of Observer observers that dispatch feeds. There is one lazily created
 * instance, and nothing is ever removed except through remove.
 */
public class ObserverRegistry {
    private static ObserverRegistry instance;

    List<Observer> items = new ArrayList<>();

    private ObserverRegistry() {

    }

    public static ObserverRegistry getInstance() {
        if (instance == null) {
            instance = new ObserverRegistry();
        }
        return instance;
    }

    public void add(Observer observer) {
        items.add(observer);
    }

    public void remove(Observer observer) {
        items.remove(observer);
    }

    /**
     * Returns the live list, not a copy, so callers' changes go straight into the registry.
     */
    public List<Observer> getItems() {
        return items;
    }

    /**
     * Each call builds a fresh source that emits names once and then completes. Each registered
     * observer is handed to observable.subscribe in registration order. With no observers, nothing runs.
     */
    public static void dispatch(NameList names) {
        Observable observable = Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                emit((Subscriber) o);
            }

            public void emit(Subscriber<? super NameList> subscriber) {
                subscriber.onNext(names);
                subscriber.onCompleted();
            }
        });
        List<Observer> list = getInstance().getItems();
        for (Observer observer : list) {
            observable.subscribe(observer);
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
