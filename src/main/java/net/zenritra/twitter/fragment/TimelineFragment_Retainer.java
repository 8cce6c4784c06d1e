package net.zenritra.twitter.fragment;

import java.util.ArrayList;

import net.zenritra.twitter.adapter.TimelineStatusAdapter;

/**
 * Carries items from save to restore, passing the same list reference back.
 */
public class TimelineFragment_Retainer<T extends TimelineFragment> implements net.zenritra.retainer.Object<T> {
  private ArrayList<TimelineStatusAdapter.Item> items;

  @Override
  public void restore(T t) {
    // Replaces the fragment's list. The adapter must therefore be built from items after restore.
    t.items = items;
  }

  @Override
  public void save(T t) {
    items = t.items;
  }
}
