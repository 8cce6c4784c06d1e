/*
 * On save, copies the reference to SearchResultActivity's statuses list into this holder; on
 * restore, assigns that same reference back to the target.
 */
package net.zenritra.twitter;

import java.util.ArrayList;

import twitter4j.Status;

public class SearchResultActivity_Retainer<T extends SearchResultActivity> implements net.zenritra.retainer.Object<T> {
    private ArrayList<Status> statuses;

    @Override
    public void restore(T target) {
        target.statuses = statuses;
    }

    @Override
    public void save(T target) {
        statuses = target.statuses;
    }
}
