// Stand-in for androidx LiveData: a value whose changes reach the observers of started owners.
package androidx.lifecycle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Observers are stored with their owner and are called only from setValue; unlike androidx,
 * observe does not deliver the current value, and setValue runs on any thread without throwing.
 */
public class LiveData {
    private Object value;
    private final LinkedHashMap<Observer<Object>, LifecycleOwner> observers = new LinkedHashMap<>();

    public void observe(LifecycleOwner owner, Observer<Object> observer) {
        if (owner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
            observers.put(observer, owner);
        }
    }

    public void removeObservers(LifecycleOwner owner) {
        observers.values().removeIf(o -> o == owner);
    }

    public Object getValue() {
        return value;
    }

    protected void setValue(Object value) {
        this.value = value;
        for (Map.Entry<Observer<Object>, LifecycleOwner> entry : new ArrayList<>(observers.entrySet())) {
            if (entry.getValue().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                entry.getKey().onChanged(value);
            }
        }
    }
}
