package net.zenritra.retainer;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

/**
 * Headless fragment kept across configuration changes. It holds, per bound target class, the
 * generated {@code <Target>_Retainer} object with the target's saved fields.
 */
public class RetainFragment extends Fragment {
    public static final String DEFAULT_TAG = "net.zenritra.retainer.RetainFragment";

    /**
     * Keyed by the target's class name.
     */
    private final Map<String, Object<?>> retainers = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    /**
     * @return the retainer kept for the key, or null when none was saved yet.
     */
    Object<?> getRetainer(String key) {
        return retainers.get(key);
    }

    void putRetainer(String key, Object<?> retainer) {
        retainers.put(key, retainer);
    }
}
