package net.zenritra.retainer;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

/**
 * Binds a target to the RetainFragment of a FragmentManager: restores the target's fields on bind
 * and saves them on every pause. Lifecycling finds RetainFragmentBinder_LifecycleAdapter by name,
 * which calls onPause.
 *
 * @param <T> LifecycleOwner type.
 */
public class RetainFragmentBinder<T extends LifecycleOwner> implements LifecycleObserver {
    private final T target;
    private final FragmentManager fragmentManager;
    private final String tag;
    private RetainFragment retainFragment;

    public RetainFragmentBinder(T target, FragmentManager fragmentManager, String tag) {
        this.target = target;
        this.fragmentManager = fragmentManager;
        this.tag = tag;
    }

    /**
     * Finds or adds the RetainFragment, restores the kept fields into the target and starts
     * observing the target's lifecycle.
     */
    @SuppressWarnings("unchecked")
    public void bindFragment() {
        retainFragment = (RetainFragment) fragmentManager.findFragmentByTag(tag);
        if (retainFragment == null) {
            retainFragment = new RetainFragment();
            // commitNow, so the next lookup under the tag finds it at once.
            fragmentManager.beginTransaction().add(retainFragment, tag).commitNow();
        } else {
            final Object<T> retainer = (Object<T>) retainFragment.getRetainer(key());
            if (retainer != null) {
                retainer.restore(target);
            }
        }
        target.getLifecycle().addObserver(this);
    }

    /**
     * Saves the target's fields into its {@code <Target>_Retainer}, created by class name the
     * first time.
     */
    @SuppressWarnings("unchecked")
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    void onPause() {
        Object<T> retainer = (Object<T>) retainFragment.getRetainer(key());
        if (retainer == null) {
            try {
                retainer = (Object<T>) Class.forName(key() + "_Retainer")
                        .getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("No retainer for " + key(), e);
            }
            retainFragment.putRetainer(key(), retainer);
        }
        retainer.save(target);
    }

    private String key() {
        return target.getClass().getName();
    }
}
