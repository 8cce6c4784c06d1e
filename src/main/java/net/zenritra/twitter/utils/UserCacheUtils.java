package net.zenritra.twitter.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import twitter4j.User;

/**
 * Keeps the last loaded copy of each user as a serialized file in the app's cache directory, one
 * file per user id.
 */
public class UserCacheUtils {

    public static void saveUser(Context context, User user) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(cacheFile(context, user.getId())))) {
            out.writeObject(user);
        } catch (IOException e) {
            Logger.log(e);
        }
    }

    /**
     * Returns null when the user was never cached or the file cannot be read.
     */
    public static User loadCachedUser(Context context, long userId) {
        File file = cacheFile(context, userId);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (User) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            Logger.log(e);
            return null;
        }
    }

    private static File cacheFile(Context context, long userId) {
        return new File(context.getCacheDir(), "user_" + userId);
    }
}
