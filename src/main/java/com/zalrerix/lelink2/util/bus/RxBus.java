/*
 * A process-wide event bus: post pushes any object into a serialized PublishSubject and observe
 * returns it, so subscribers get only events posted after they subscribe.
 */
package com.zalrerix.lelink2.util.bus;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

public class RxBus {
    private final Subject<Object, Object> subject = new SerializedSubject<>(PublishSubject.create());//线程安全
    private final Subject<Object, Object> otherSubject = new SerializedSubject<>(PublishSubject.create());

    public void post(Object o) {
        subject.onNext(o);
    }

    public Observable<Object> observe() {
        return subject;
    }
}
