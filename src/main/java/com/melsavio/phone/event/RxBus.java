package com.melsavio.phone.event;

import e.h.b_2;
import e.h.c_2;

/**
 * Process-wide bus with two streams: post forwards a message only while hasObservers() returns
 * true, postGlobal forwards every message.
 */
public class RxBus {
    private static final String TAG = RxBus.class.getSimpleName();
    private static RxBus instance;

    private c_2<Object, Object> observerSubject ;       // 订阅发送消息的队列
    private c_2<Object, Object> globalSubject ;       // 订阅发送消息的队列

    private RxBus() {
        observerSubject = new c_2(e.h.a_2.e());
        globalSubject = new c_2(b_2.e());
    }

    /**
     * Lazy creation; the second null check inside the lock stops two threads that both saw null
     * from building two buses.
     */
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

    public <T> e.c_2<T> observe(Class<T> tClass) {
        return observerSubject.b().b(tClass).c();
    }

    public <T> e.c_2<T> observeGlobal(Class<T> tClass) {
        synchronized (RxBus.class) {
            return globalSubject.b().b(tClass).c();
        }
    }

    private boolean hasObservers() {
        return observerSubject.f();
    }

    /**
     * The next getInstance builds a new bus with new subjects; streams obtained earlier stay tied
     * to the old ones.
     */
    public void reset() {
        instance = null;
    }


}
