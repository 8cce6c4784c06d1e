/*
 * Copies the fragment's items list reference out on save and back on restore; the list itself is
 * shared, not copied.
 */
package net.zenritra.twitter.fragment;

import java.util.ArrayList;

import net.zenritra.twitter.adapter.TimelineStatusAdapter;

public class TimelineFragment_Retainer<T extends TimelineFragment> implements net.zenritra.retainer.Object<T> {
  private ArrayList<TimelineStatusAdapter.Item> items;

  @Override
  public void restore(T target) {
    target.items = items;
  }

  @Override
  public void save(T target) {
    items = target.items;
  }
}
