// Stand-in for the VK push SDK (com.vk.push.core.remote.config.omicron), which no registry serves:
// only the members that the program calls.
package com.vk.push.core.remote.config.omicron;

import com.vk.push.core.remote.config.omicron.retriever.DataQuery;
import com.vk.push.core.remote.config.omicron.retriever.RetrievalStatus;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * One remote config cache: the data in memory (a), its settings (c), its data id (d) and what
 * updates it (g).
 */
public final class b_2 {

    public final AtomicReference<Object> a;
    public final Config c;
    public final String d;
    public final Updater g;

    public b_2(AtomicReference<Object> a, Config c, String d, Updater g) {
        this.a = a;
        this.c = c;
        this.d = d;
        this.g = g;
    }

    /** Who hears of new data (f), and the update interval (g). */
    public static final class Config {
        public final CacheListener f;
        public final long g;

        public Config(CacheListener f, long g) {
            this.f = f;
            this.g = g;
        }
    }

    public interface CacheListener {
        void onCacheUpdated(String dataId);
    }

    /** Fetches the data from the config server. */
    public interface Retriever {
        RetrievalStatus retrieve(String dataId, DataQuery query);

        Object getData();
    }

    public static final class Updater {
        public final Timetable timetable;
        public final Retriever retriever;
        public final Storage storage;
        public final Clock clock;

        public Updater(Timetable timetable, Retriever retriever, Storage storage, Clock clock) {
            this.timetable = timetable;
            this.retriever = retriever;
            this.storage = storage;
            this.clock = clock;
        }
    }

    /** When each data id was last updated; an id is due once its interval has passed. */
    public static final class Timetable {
        private final Map<String, Date> dates = new HashMap<>();
        private final Clock clock;

        public Timetable(Clock clock) {
            this.clock = clock;
        }

        public synchronized boolean shouldUpdate(String dataId, long interval, TimeUnit unit) {
            Date last = dates.get(dataId);
            return last == null || clock.getCurrentDate().getTime() - last.getTime() >= unit.toMillis(interval);
        }

        public synchronized void setUpdateDate(String dataId, Date date) {
            dates.put(dataId, date);
        }
    }

    /** The stored data by id. */
    public static final class Storage {
        private final Map<String, Object> data = new HashMap<>();

        public synchronized void putData(String dataId, Object value) {
            data.put(dataId, value);
        }

        public synchronized Object getData(String dataId) {
            return data.get(dataId);
        }
    }

    public static final class Clock {
        public Date getCurrentDate() {
            return new Date();
        }
    }
}
