/*
 * Process-wide event bus with two channels, built once by getInstance. post delivers only to
 * observers subscribed at that moment, while postGlobal feeds a replaying subject, so late
 * subscribers to observeGlobal still receive every earlier global message. Subscribers pick
 * messages by class. After reset, the next getInstance builds a new bus with fresh subjects.
 */
package com.melsavio.phone.event;

import rx.subjects.ReplaySubject;
import rx.subjects.SerializedSubject;

public class RxBus {
    private static final String TAG = RxBus.class.getSimpleName();
    /**
     * volatile is what makes the double-checked locking in getInstance publish a fully constructed
     * bus.
     */
    private static volatile RxBus instance;

    private SerializedSubject<Object, Object> observerSubject ;       // 订阅发送消息的队列
    private SerializedSubject<Object, Object> globalSubject ;       // 订阅发送消息的队列

    private RxBus() {
        observerSubject = new SerializedSubject(rx.subjects.PublishSubject.create());
        // ReplaySubject.create() is unbounded, so every global message stays held for replay.
        globalSubject = new SerializedSubject(ReplaySubject.create());
    }

    public static RxBus getInstance() {
        if (instance == null) {
            synchronized (RxBus.class) {
                if (instance == null) {
                    instance = new RxBus();
                }
            }
        }
        return instance;
    }

    public void post(Object message) {
        synchronized (RxBus.class) {
            // With no current subscriber the message is discarded.
            if (hasObservers()) {
                observerSubject.onNext(message);
            }
        }
    }

    public void postGlobal(Object message) {
        synchronized (RxBus.class) {
            globalSubject.onNext(message);
        }
    }

    public <T> rx.Observable<T> observe(Class<T> tClass) {
        // ofType drops messages of other classes; onBackpressureBuffer queues items for slow
        // consumers.
        return observerSubject.asObservable().ofType(tClass).onBackpressureBuffer();
    }

    public <T> rx.Observable<T> observeGlobal(Class<T> tClass) {
        synchronized (RxBus.class) {
            return globalSubject.asObservable().ofType(tClass).onBackpressureBuffer();
        }
    }

    private boolean hasObservers() {
        return observerSubject.hasObservers();
    }

    public void reset() {
        // Existing subscriptions stay on the old subjects and get nothing posted through the new
        // instance.
        instance = null;
    }


}
