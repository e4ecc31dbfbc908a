package app.pir;

/**
 * One battery-voltage warning per PIR id; a second post for the same id replaces the first.
 */
public interface PirNotifier {
    void postNotification(String str);

    void removeNotification(String str);
}
