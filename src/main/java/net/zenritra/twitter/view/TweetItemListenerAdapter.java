/*
 * Gives empty defaults for the reply, retweet, favorite and share callbacks. Subclasses then
 * override only the ones they need and must still implement the remaining listener methods.
 */
package net.zenritra.twitter.view;

import twitter4j.Status;

public abstract class TweetItemListenerAdapter implements TweetItemView.TweetItemClickListener {
    @Override
    public void onReply(Status status) {

    }

    @Override
    public void onRetweet(Status status) {

    }

    @Override
    public void onFavorite(Status status) {

    }

    @Override
    public void onShare(Status status) {

    }
}
