package net.zenritra.retainer;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;

public class Retainer {

    /**
     * Not available.
     */
    private Retainer() {
        // nop
    }

    /**
     * @param fragmentActivity    FragmentActivity.
     * @param <T>  FragmentActivity type.
     */
    public static <T extends FragmentActivity> void bind(T fragmentActivity) {
        bind(fragmentActivity, fragmentActivity.getSupportFragmentManager(), RetainFragment.DEFAULT_TAG);
    }

    /**
     * @param fragment    Fragment.
     * @param <T>  Fragment type.
     */
    public static <T extends Fragment> void bind(T fragment) {
        bind(fragment, fragment.getChildFragmentManager(), RetainFragment.DEFAULT_TAG);
    }

    /**
     * @param lifecycleOwner   LifecycleOwner(FragmentActivity/Fragment).
     * @param fragmentManager   FragmentManager.
     * @param tag      Fragment tag.
     * @param <T>  LifecycleOwner type.
     */
    public static <T extends LifecycleOwner> void bind(T lifecycleOwner, FragmentManager fragmentManager, String tag) {
        final RetainFragmentBinder<T> binder = new RetainFragmentBinder<>(lifecycleOwner, fragmentManager, tag);
        binder.bindFragment();
    }


}
