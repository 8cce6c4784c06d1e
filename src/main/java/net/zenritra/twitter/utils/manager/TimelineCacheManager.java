package net.zenritra.twitter.utils.manager;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.zenritra.twitter.adapter.TimelineStatusAdapter;
import net.zenritra.twitter.utils.Logger;

import rx.Completable;
import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Caches the rows of each timeline per timeline type and account, in memory and as one serialized
 * file per timeline in the app's private cache directory.
 */
public class TimelineCacheManager {
    private static TimelineCacheManager instance;

    private final File cacheDir;
    private final Map<String, List<TimelineStatusAdapter.Item>> memoryCache = new ConcurrentHashMap<>();

    private TimelineCacheManager(Context context) {
        cacheDir = new File(context.getCacheDir(), "timelines");
    }

    public static synchronized TimelineCacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new TimelineCacheManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Keeps a copy of the rows, newest first, in memory at once and writes it to disk in the
     * background.
     */
    public void saveCache(int timelineType, List<TimelineStatusAdapter.Item> items, long userId) {
        final String key = key(timelineType, userId);
        final List<TimelineStatusAdapter.Item> copy = new ArrayList<>(items);
        memoryCache.put(key, copy);
        Completable.fromCallable(() -> writeFile(key, copy))
                .subscribeOn(Schedulers.io())
                .subscribe(() -> { }, Logger::log);
    }

    /**
     * Emits up to count saved rows, newest first, then completes. Nothing is emitted when no
     * cache exists; the disk copy is used when the memory cache has none.
     */
    public Observable<TimelineStatusAdapter.Item> loadCache(int timelineType, long userId, int count) {
        final String key = key(timelineType, userId);
        return Observable.fromCallable(() -> {
            List<TimelineStatusAdapter.Item> items = memoryCache.get(key);
            if (items == null) {
                items = readFile(key);
                if (!items.isEmpty()) memoryCache.put(key, items);
            }
            return items;
        }).concatMap(items -> Observable.from(items).take(count));
    }

    public Completable clearMemoryCache() {
        return Completable.fromAction(memoryCache::clear);
    }

    public Completable clearDiskCache() {
        return Completable.fromAction(() -> {
            synchronized (this) {
                File[] files = cacheDir.listFiles();
                if (files == null) return;
                for (File file : files) {
                    file.delete();
                }
            }
        });
    }

    private static String key(int timelineType, long userId) {
        return userId + "_" + timelineType;
    }

    private synchronized File writeFile(String key, List<TimelineStatusAdapter.Item> items) throws IOException {
        cacheDir.mkdirs();
        File file = new File(cacheDir, key);
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(items);
        }
        return file;
    }

    @SuppressWarnings("unchecked")
    private synchronized List<TimelineStatusAdapter.Item> readFile(String key) throws IOException, ClassNotFoundException {
        File file = new File(cacheDir, key);
        if (!file.exists()) return Collections.emptyList();
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (List<TimelineStatusAdapter.Item>) in.readObject();
        }
    }
}
