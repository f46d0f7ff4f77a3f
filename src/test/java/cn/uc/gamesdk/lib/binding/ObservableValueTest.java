/*
 * Checks ObservableValue's notification order and its view and text bindings. A recorder observer
 * logs each call as text, and plain views and TextViews show whether a binding still follows the
 * value after another is removed.
 */
package cn.uc.gamesdk.lib.binding;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.uc.gamesdk.lib.binding.core.observer.ValueObserver;

@RunWith(RobolectricTestRunner.class)
public class ObservableValueTest {

    @Test
    public void observersAttachAtOnceAndHearEveryChangeInOrder() {
        List<String> calls = new ArrayList<String>();
        ObservableValue<Integer> value = new ObservableValue<Integer>(1);
        value.addObserver(recorder("a", calls));
        // onAttached runs at once and sees the initial value.
        assertEquals(Arrays.asList("a attached 1"), calls);
        value.addObserver(recorder("b", calls));
        value.setValue(2);
        // Setting an equal value notifies both observers again, in the same order.
        value.setValue(2);
        assertEquals(Arrays.asList("a attached 1", "b attached 1", "a 2", "b 2", "a 2", "b 2"), calls);
    }

    @Test
    public void unbindRemovesOnlyThatViewsBinding() {
        Context context = RuntimeEnvironment.getApplication();
        ObservableValue<Integer> visibility = new ObservableValue<Integer>(View.GONE);
        View first = new View(context);
        View second = new View(context);
        visibility.bindView(first);
        visibility.bindView(second);
        // Binding applies the current value straight away.
        assertEquals(View.GONE, first.getVisibility());
        visibility.unbindView(first);
        visibility.setValue(View.INVISIBLE);
        // Only the second view still follows; the null is skipped, so it stays INVISIBLE.
        visibility.setValue(null);
        assertEquals(View.GONE, first.getVisibility());
        assertEquals(View.INVISIBLE, second.getVisibility());

        ObservableValue<String> message = new ObservableValue<String>("a");
        TextView one = new TextView(context);
        TextView two = new TextView(context);
        message.bindText(one);
        message.bindText(two);
        message.unbindText(one);
        message.setValue(null);
        // The unbound view keeps its old text, and the bound one shows null as empty.
        assertEquals("a", one.getText().toString());
        assertEquals("", two.getText().toString());
    }

    /**
     * Logs an attach as name, "attached" and the value, and a change as name and value.
     */
    private static ValueObserver<Integer> recorder(final String name, final List<String> calls) {
        return new ValueObserver<Integer>() {

            public void onAttached(ObservableValue<Integer> property) {
                calls.add(name + " attached " + property.getValue());
            }

            @Override
            public void onChanged(ObservableValue<Integer> property, Integer value) {
                calls.add(name + " " + value);
            }
        };
    }
}
