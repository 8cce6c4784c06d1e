/*
 * Holds the fragment's trends list reference on save and assigns it back on restore, without
 * copying it.
 */
package net.zenritra.twitter.fragment;

import java.util.ArrayList;

import twitter4j.Trend;

public class TrendsFragment_Retainer<T extends TrendsFragment> implements net.zenritra.retainer.Object<T> {
  private ArrayList<Trend> trends;

  @Override
  public void restore(T target) {
    target.trends = trends;
  }

  @Override
  public void save(T target) {
    trends = target.trends;
  }
}
