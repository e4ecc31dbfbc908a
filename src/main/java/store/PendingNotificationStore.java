package store;

import android.app.Notification;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Notifications held back until they may be posted, one per tag and id: adding under a tag and id
 * already held replaces the notification.
 */
public final class PendingNotificationStore {
    private final Map<Entry, Notification> notifications = new HashMap<>();

    public void add(String tag, int id, Notification notification) {
        notifications.put(new Entry(tag, id, null), notification);
    }

    public void remove(String tag, int id) {
        notifications.remove(new Entry(tag, id, null));
    }

    /**
     * A snapshot of the held notifications; later changes to the store do not show in it.
     */
    public Set<Entry> entries() {
        Set<Entry> entries = new HashSet<>();
        for (Map.Entry<Entry, Notification> held : notifications.entrySet()) {
            entries.add(new Entry(held.getKey().tag, held.getKey().id, held.getValue()));
        }
        return Collections.unmodifiableSet(entries);
    }

    /**
     * One held notification. Entries are equal when their tag and id are.
     */
    public static final class Entry {
        private final String tag;
        private final int id;
        private final Notification value;

        Entry(String tag, int id, Notification value) {
            this.tag = tag;
            this.id = id;
            this.value = value;
        }

        public String getTag() {
            return tag;
        }

        public int getId() {
            return id;
        }

        public Notification getValue() {
            return value;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof Entry)) {
                return false;
            }
            Entry entry = (Entry) other;
            return id == entry.id && Objects.equals(tag, entry.tag);
        }

        @Override
        public int hashCode() {
            return Objects.hash(tag, id);
        }
    }
}
