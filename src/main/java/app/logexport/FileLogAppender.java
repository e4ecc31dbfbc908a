package app.logexport;

import android.content.Context;
import android.util.Log;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.SizeAndTimeBasedRollingPolicy;
import ch.qos.logback.core.status.StatusUtil;
import ch.qos.logback.core.util.FileSize;
import ch.qos.logback.core.util.StatusPrinter;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.function.Consumer;

import org.slf4j.LoggerFactory;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.core.OutputStreamAppender;
import timber.log.Timber;

/**
 * Log tree that forwards messages to logback, which writes rolling files under files/logs. install
 * keeps at most one instance planted.
 */
public final class FileLogAppender extends Timber.DebugTree {


    /**
     * reset() stops and detaches the context's appenders, which closes the open log file.
     */
    private static void resetLogger() {
        var context = (LoggerContext) LoggerFactory.getILoggerFactory();
        context.reset();
        context.getStatusManager().clear();
    }

    private boolean startFileLogging(Context context) {
        var logDir = getLogDir(context);
        var logDirPath = logDir.getPath();
        var success = configureFileAppender(logDirPath);
        return success;
    }

    // Returns whether the logger was successfully configured
    private static boolean configureFileAppender(String logDirPath) {
        var context = (LoggerContext) LoggerFactory.getILoggerFactory();

        // Reset the logger context.
        context.reset();
        // Clearing first means a repeated configure does not stack a second appender onto the root
        // logger.
        context.getStatusManager().clear();

        var appender = new RollingFileAppender();
        appender.setContext(context);
        appender.setName("file-appender");  // looked up again by flushAppender
        appender.setAppend(true);

        var rollingPolicy = new SizeAndTimeBasedRollingPolicy();
        rollingPolicy.setContext(context);
        // Files roll daily and also when one passes 5MB, with %i numbering the parts of a day.
        // With this pattern, history counts days: 60 are kept, and older files are pruned at
        // start.
        rollingPolicy.setMaxFileSize(FileSize.valueOf("5MB"));
        rollingPolicy.setFileNamePattern(logDirPath + File.separatorChar + "logs.%d{yyyy-MM-dd}.%i.txt");
        rollingPolicy.setMaxHistory(60);
        rollingPolicy.setCleanHistoryOnStart(true);
        rollingPolicy.setParent(appender);
        rollingPolicy.start();  // `rollingPolicy` is passed to `setRollingPolicy`; it will be already started.

        var encoder = new PatternLayoutEncoder();
        encoder.setContext(context);
        encoder.setCharset(Charset.forName("UTF-8"));
        // %logger{5} abbreviates logger names; the timestamp carries the zone offset.
        encoder.setPattern("%date{yyyy-MM-dd HH:mm:ss.SSS XX} %level [%thread][%logger{5}] %msg%n");
        encoder.start();  // `encoder` is passed to `setEncoder`; it will be already started.

        appender.setRollingPolicy(rollingPolicy);
        appender.setEncoder(encoder);
        appender.start();

        // Ensure that it's accepting all logs
        var rootLogger = (Logger) LoggerFactory.getLogger("ROOT");
        // Level.ALL leaves all filtering to the tree.
        rootLogger.setLevel(Level.ALL);
        rootLogger.addAppender(appender);

        // Statuses are checked from time 0. Level 2 is ERROR, so warnings alone still count as
        // configured.
        StatusPrinter.printInCaseOfErrorsOrWarnings(context);

        // return true if there are no errors in the logger context
        return new StatusUtil(context).getHighestLevel(0L) < 2;
    }

    private static void flushAppender() throws IOException {
        // Get the already set up file appender.
        var rootLogger = (Logger) LoggerFactory.getLogger("ROOT");

        // The name must match the one given in configureFileAppender.
        var appender = (OutputStreamAppender) rootLogger.getAppender("file-appender");
        if (appender == null) return;  // not configured; nothing to do.

        // Force flush logs to disk
        var outputStream = appender.getOutputStream();
        // The stream is null when the appender has no open file.
        if (outputStream != null) outputStream.flush();
    }

    /**
     * Writes the lines the file appender still buffers to its file; nothing when file logging is
     * not configured.
     */
    public static void flush() throws IOException {
        flushAppender();
    }

    private static File getLogDir(Context context) {
        var filesDir = context.getFilesDir();
        return new File(filesDir.getPath() + File.separatorChar + "logs" + File.separatorChar);
    }

    public static void install(Context context) {
        // Install the logger if there is none yet.
        var trees = Timber.forest();
        // This check makes repeated install calls no-ops.
        for (var t : trees) {
            if (t instanceof FileLogAppender) return;
        }

        // Create the logger and start to write to the file
        var appender = new FileLogAppender();
        var configured = appender.startFileLogging(context);
        if (configured) {
            Timber.plant(appender);
        } else {
            // On failure the tree is not planted, so find() returns null and withLogFile does
            // nothing.
            Timber.e("Failed to configure file logging. Check runtime permissions.");
        }
    }

    public static FileLogAppender find() {
        // Get the installed logger from the current trees.
        var trees = Timber.forest();
        for (var t : trees) {
            if (t instanceof FileLogAppender) {
                return (FileLogAppender) t;
            }
        }

        return null;
    }

    /**
     * Temporary give the log file exclusive read/write access for read/write operations.
     * @param action A function that uses the log file. The function will receive the root directory for the log file.
     */
    public static void withLogFile(Context context, Consumer<File> action) {
        // Get the installed file logger.
        var instance = find();
        // After this runs, the tree is removed and the context reset, and nothing here reinstalls
        // file logging.
        if (instance == null) return;

        // Stop to write log file
        Timber.uproot(instance);
        resetLogger();  // release the file resource

        action.accept(getLogDir(context));
    }

    // Invoked for every logged message.
    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        // Route to the logger named after the tag.
        var logger = LoggerFactory.getLogger(tag);
        // Unknown priorities are dropped, and ASSERT is logged as error.
        switch (priority) {
            case Log.VERBOSE:
                logger.trace(message);
                break;
            case Log.DEBUG:
                logger.debug(message);
                break;
            case Log.INFO:
                logger.info(message);
                break;
            case Log.WARN:
                logger.warn(message);
                break;
            case Log.ERROR:
            case Log.ASSERT:
                logger.error(message);
                break;
        }
    }

    public void exportTo(Context context, File outputFile) throws IOException {
        // Force flush logs
        flushAppender();

        // Zip the logs dir into the output file
        var logsDir = getLogDir(context);
        // This runs after the flush, so buffered lines are already in the files.
        ZipUtil.zip(logsDir, outputFile);
    }

    private FileLogAppender() {}

}
