/*
 * Holds the four values a progress panel binds to; they start hidden, at progress 0, with empty
 * text and no state, so a freshly bound panel shows nothing.
 */
package cn.uc.gamesdk.core.updategame.model;

import android.view.View;

import cn.uc.gamesdk.lib.binding.ObservableValue;

/**
 * What UpdateProgressView shows. Even states mean running and odd ones stopped; null is no state
 * yet.
 */
public class UpdateViewModel {

    public final ObservableValue<Integer> visibility = new ObservableValue<Integer>(View.GONE);
    public final ObservableValue<Integer> progress = new ObservableValue<Integer>(0);
    public final ObservableValue<String> message = new ObservableValue<String>("");
    public final ObservableValue<Integer> state = new ObservableValue<Integer>(null);
}
