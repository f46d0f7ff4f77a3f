/*
 * Receives an ObservableValue's changes: onAttached once when added, then onChanged with each
 * value set.
 */
package cn.uc.gamesdk.lib.binding.core.observer;

import cn.uc.gamesdk.lib.binding.ObservableValue;

public interface ValueObserver<T> {

    /**
     * Called once, as soon as the observer is added.
     */
    void onAttached(ObservableValue<T> property);

    void onChanged(ObservableValue<T> property, T value);
}
