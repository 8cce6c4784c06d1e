/*
 * Builds twitter4j Paging objects for timeline requests, always on page 1 with the given count.
 */
package net.zenritra.twitter.utils;

import twitter4j.Paging;

public class TwitterPagingUtils {


    public static Paging createPaging(int count) {
        return createPagingMaxId(count, null);
    }

    public static Paging createPagingMaxId(int count, Long maxId) {
        return createPagingRange(count, maxId, null);
    }

    /**
     * A null id leaves that bound unset, so createPaging sets neither bound.
     */
    public static Paging createPagingRange(int count, Long maxId, Long sinceId) {
        Paging p = new Paging(1, count);
        if (maxId != null) {
            p.setMaxId(maxId);
        }
        if (sinceId != null) {
            p.setSinceId(sinceId);
        }
        return p;
    }
}
