/*
 * Holds one value and pushes each new value to a list of ValueObserver instances, calling
 * onAttached when one is added and onChanged on every setValue. bindView and bindText wrap views
 * in observers made here and remember them per view. unbindView and unbindText use that record to
 * remove the same observer later.
 */
package cn.uc.gamesdk.lib.binding;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.uc.gamesdk.lib.binding.core.observer.ValueObserver;

/**
 * A value that tells its observers of every change, an equal value too, in the order they were
 * added. Views are bound to it through observers of their own.
 */
public class ObservableValue<T> {

    /**
     * The order of addition is the order of notification.
     */
    private final List<ValueObserver<T>> observers = new ArrayList<ValueObserver<T>>();
    /**
     * Keyed by view, so unbindView removes exactly the observer made for that view.
     */
    private final Map<View, ValueObserver<T>> viewBindings = new HashMap<View, ValueObserver<T>>();
    private final Map<TextView, ValueObserver<T>> textBindings = new HashMap<TextView, ValueObserver<T>>();
    private T value;

    public ObservableValue(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        // The value is stored before any observer runs, so getValue inside onChanged already
        // returns the new value.
        this.value = value;
        for (ValueObserver<T> observer : observers) {
            observer.onChanged(this, value);
        }
    }

    public void addObserver(ValueObserver<T> observer) {
        // The observer is in the list before onAttached runs, so a setValue made from onAttached
        // reaches it too.
        observers.add(observer);
        observer.onAttached(this);
    }

    public void removeObserver(ValueObserver<T> observer) {
        observers.remove(observer);
    }

    /**
     * A view that is itself an observer observes the value; any other view takes it as its
     * visibility, a null skipped.
     */
    @SuppressWarnings("unchecked")
    public void bindView(final View view) {
        ValueObserver<T> observer;
        if (view instanceof ValueObserver) {
            // A view that is itself an observer, such as ShapeButton, is added directly; the cast
            // is unchecked, so its type argument must match T.
            observer = (ValueObserver<T>) view;
        } else {
            observer = new ValueObserver<T>() {

                public void onAttached(ObservableValue<T> property) {
                    onChanged(property, property.getValue());
                }

                @Override
                public void onChanged(ObservableValue<T> property, T value) {
                    if (value != null) {
                        // Needs T to be Integer holding a View visibility constant such as
                        // View.GONE; any other type fails this cast.
                        view.setVisibility((Integer) value);
                    }
                }
            };
        }
        viewBindings.put(view, observer);
        addObserver(observer);
    }

    public void unbindView(View view) {
        removeObserver(viewBindings.remove(view));
    }

    /**
     * The text shows the value, a null as empty.
     */
    public void bindText(final TextView textView) {
        ValueObserver<T> observer = new ValueObserver<T>() {

            public void onAttached(ObservableValue<T> property) {
                onChanged(property, property.getValue());
            }

            @Override
            public void onChanged(ObservableValue<T> property, T value) {
                // String.valueOf uses the value's toString, so 60 shows as "60".
                textView.setText(value == null ? "" : String.valueOf(value));
            }
        };
        textBindings.put(textView, observer);
        addObserver(observer);
    }

    public void unbindText(TextView textView) {
        removeObserver(textBindings.remove(textView));
    }
}
