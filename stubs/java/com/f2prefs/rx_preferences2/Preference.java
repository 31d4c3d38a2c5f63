/*
 * Stand-in for rx-preferences2's Preference (com.f2prefs.rx_preferences2), which no registry serves.
 */
package com.f2prefs.rx_preferences2;

import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Offers get and set only, without rx-preferences' change observable.
 */
public final class Preference<T> {
    private final Supplier<T> getter;
    private final Consumer<T> setter;

    Preference(Supplier<T> getter, Consumer<T> setter) {
        this.getter = getter;
        this.setter = setter;
    }

    public T get() {
        return getter.get();
    }

    public void set(T value) {
        setter.accept(value);
    }
}
