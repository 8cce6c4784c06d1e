/*
 * Holds references to UserListActivity's users and nextCursor fields. save reads both from one
 * activity, and restore writes the held values into another.
 */
package net.zenritra.twitter;

import java.util.ArrayList;

import twitter4j.User;

public class UserListActivity_Retainer<T extends UserListActivity> implements net.zenritra.retainer.Object<T> {
    private ArrayList<User> users;
    private long nextCursor;

    @Override
    public void restore(T target) {
        target.users = users;
        target.nextCursor = nextCursor;
    }

    @Override
    public void save(T target) {
        users = target.users;
        nextCursor = target.nextCursor;
    }
}
