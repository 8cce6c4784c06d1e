package net.zenritra.twitter;

import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SmokeTest extends AppTestCase {
    @Test
    public void homeTimelineShows() throws Exception {
        signIn("alice");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        waitFor(() -> {
            RecyclerView list = activity.findViewById(R.id.recycler_view);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 3;
        });
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        System.out.println("rows: " + list.getAdapter().getItemCount());
        assertTrue(list.getAdapter().getItemCount() > 3);
    }
}
