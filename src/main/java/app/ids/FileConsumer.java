/*
 * Raw Consumer that passes each File it receives to MainApplication.clearLogFiles.
 */
package app.ids;

import com.gallarex.btbattery.MainApplication;

import java.io.File;
import java.util.function.Consumer;

public final class FileConsumer implements Consumer {
   @Override
   public final void accept(Object file) {
      // Input that is not a File throws ClassCastException.
      MainApplication.clearLogFiles((File)file);
   }
}
