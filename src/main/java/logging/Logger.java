package logging;

/**
 * The same logger as Logger2, under the name some files import.
 */
public final class Logger extends Logger2 {

    private Logger() {
    }
}
