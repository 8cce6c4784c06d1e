/*
 * Copies the statuses reference out of the activity on save and back into it on restore, so the
 * same list object, not a copy, is carried across.
 */
package net.zenritra.twitter;

import java.util.ArrayList;

import twitter4j.Status;

public class TweetListActivity_Retainer<T extends TweetListActivity> implements net.zenritra.retainer.Object<T> {
    private ArrayList<Status> statuses;
    @Override
    public void restore(T target) {
        target.statuses = this.statuses;
    }

    @Override
    public void save(T target) {
        this.statuses = target.statuses;
    }
}
