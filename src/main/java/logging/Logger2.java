package logging;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import timber.log.Timber;

/**
 * The app's logger: printf-style messages ("%s", "%d") forwarded to Timber, either untagged
 * through the static methods or under a tag through tag(), forTag(), withTag(), tagged() and
 * channel(), which all name the same thing. Whatever trees are planted (the file log among them)
 * receive the messages; with none planted nothing is written.
 */
public class Logger2 {

    protected Logger2() {
    }

    public static Tagged tag(String tag) {
        return new Tagged(tag);
    }

    public static Tagged forTag(String tag) {
        return tag(tag);
    }

    public static Tagged withTag(String tag) {
        return tag(tag);
    }

    public static Tagged tagged(String tag) {
        return tag(tag);
    }

    public static Tagged channel(String channel) {
        return tag(channel);
    }

    public static void info(String message, Object... args) {
        Timber.i(message, args);
    }

    public static void warn(Throwable error, String message, Object... args) {
        Timber.w(error, message, args);
    }

    public static void error(String message, Object... args) {
        Timber.e(message, args);
    }

    public static void error(Throwable error, String message, Object... args) {
        Timber.e(error, message, args);
    }

    public static void logError(Throwable error, String message, Object... args) {
        error(error, message, args);
    }

    /**
     * Messages under one tag. log() is the plain trace of a step and goes out at debug level.
     */
    public static final class Tagged {
        // Formats already given to warnOne, per tag, for the whole process.
        private static final Set<String> warnedOnce = ConcurrentHashMap.newKeySet();

        private final String tag;

        Tagged(String tag) {
            this.tag = tag;
        }

        public void verbose(String message, Object... args) {
            Timber.tag(tag).v(message, args);
        }

        public void log(String message, Object... args) {
            Timber.tag(tag).d(message, args);
        }

        public void debug(String message, Object... args) {
            Timber.tag(tag).d(message, args);
        }

        public void info(String message, Object... args) {
            Timber.tag(tag).i(message, args);
        }

        public void warn(String message, Object... args) {
            Timber.tag(tag).w(message, args);
        }

        public void warn(Throwable error, String message, Object... args) {
            Timber.tag(tag).w(error, message, args);
        }

        /**
         * A warning given once: later calls with the same message format under this tag are
         * dropped, whatever their arguments.
         */
        public void warnOne(String message, Object... args) {
            if (warnedOnce.add(tag + '\0' + message)) {
                warn(message, args);
            }
        }

        public void error(String message, Object... args) {
            Timber.tag(tag).e(message, args);
        }

        public void error(Throwable error, String message, Object... args) {
            Timber.tag(tag).e(error, message, args);
        }
    }
}
