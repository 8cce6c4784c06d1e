/*
 * Accumulates search text and builds twitter4j Query objects from it.
 */
package net.zenritra.twitter.utils;

import twitter4j.Query;

public class TwitterQueryBuilder {

    private String queryText;

    private TwitterQueryBuilder(String queryText) {
        this.queryText = queryText;
    }

    public static TwitterQueryBuilder create(String queryText) {
        return new TwitterQueryBuilder(queryText);
    }

    public Query buildQuery(int count) {
        Query q = new Query(queryText);
        q.setCount(count);
        return q;
    }

    /**
     * Mutates this builder: calling it twice appends the operator twice, and every later
     * buildQuery includes it.
     */
    public TwitterQueryBuilder excludeRetweets() {
        queryText += " exclude:retweets";
        return this;
    }

}
