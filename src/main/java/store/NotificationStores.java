package store;

/**
 * Makes the store of held-back notifications that a notifier owns.
 */
public final class NotificationStores {

    private NotificationStores() {
    }

    public static PendingNotificationStore create() {
        return new PendingNotificationStore();
    }
}
