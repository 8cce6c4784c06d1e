package net.zenritra.twitter.utils.manager;

import java.util.ArrayList;
import java.util.List;

import net.zenritra.twitter.adapter.StatusAdapter;
import net.zenritra.twitter.adapter.TimelineStatusAdapter;

/**
 * Keeps every open status list in step. Screens register their adapter while their view exists,
 * and a changed or deleted status is passed on to each registered adapter.
 */
public class StatusAdapterManager {
    private static final StatusAdapterManager instance = new StatusAdapterManager();

    private final List<StatusAdapter> statusAdapters = new ArrayList<>();
    private final List<TimelineStatusAdapter> timelineAdapters = new ArrayList<>();

    public static StatusAdapterManager getInstance() {
        return instance;
    }

    public void registerAdapter(StatusAdapter adapter) {
        statusAdapters.add(adapter);
    }

    public void registerAdapter(TimelineStatusAdapter adapter) {
        timelineAdapters.add(adapter);
    }

    public void unregisterAdapter(StatusAdapter adapter) {
        statusAdapters.remove(adapter);
    }

    public void unregisterAdapter(TimelineStatusAdapter adapter) {
        timelineAdapters.remove(adapter);
    }

    /**
     * Replaces the rows showing this status (or, for a retweet, its original) in every adapter.
     */
    public void updateStatus(twitter4j.Status status) {
        for (StatusAdapter adapter : statusAdapters) {
            adapter.updateStatus(status);
        }
        for (TimelineStatusAdapter adapter : timelineAdapters) {
            adapter.updateStatus(status);
        }
    }

    /**
     * Removes the status and retweets of it from every adapter.
     */
    public void removeStatus(long statusId) {
        for (StatusAdapter adapter : statusAdapters) {
            adapter.removeStatusById(statusId);
        }
        for (TimelineStatusAdapter adapter : timelineAdapters) {
            adapter.removeStatusById(statusId);
        }
    }

    /**
     * Redraws every registered list, for example after a display setting changed.
     */
    public void refreshAll() {
        for (StatusAdapter adapter : statusAdapters) {
            adapter.notifyDataSetChanged();
        }
        for (TimelineStatusAdapter adapter : timelineAdapters) {
            adapter.notifyDataSetChanged();
        }
    }
}
