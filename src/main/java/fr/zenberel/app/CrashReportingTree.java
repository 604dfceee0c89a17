/*
 * Timber tree that forwards log lines to Crashlytics as text prefixed with the level name. The
 * variants taking a Throwable drop it and log only the message, except e, which also reports the
 * throwable through Crashlytics.logException.
 */
package fr.zenberel.app;

import com.crashlytics.android.Crashlytics;

import java.util.MissingFormatArgumentException;

import timber.log.Timber;

class CrashReportingTree extends Timber.Tree {

  private void log(String level, String message, Object... args) {
    try {
      // The level prefix becomes part of the format string; e.g. "id %s" passed with no arguments
      // throws MissingFormatArgumentException, and the fallback logs "DEBUG: id %s" with any
      // non-null arguments appended after ", ".
      Crashlytics.log(String.format(level + ": " + message, args));
    } catch (MissingFormatArgumentException e) {
      StringBuilder simpleMessage = new StringBuilder(level + ": " + message);
      if ( args != null ) {
        for ( Object arg : args ) if ( arg != null ) {
          simpleMessage.append(", ").append(arg);
        }
      }
      Crashlytics.log(simpleMessage.toString());
    } catch (Throwable t) {
      // any other failure while logging is ignored
    }
  }

  @Override
  public void v(String message, Object... args) {
    log("VERBOSE", message, args);
  }

  @Override
  public void v(Throwable t, String message, Object... args) {
    v(message, args);
  }

  @Override
  public void d(String message, Object... args) {
    log("DEBUG", message, args);
  }

  @Override
  public void d(Throwable t, String message, Object... args) {
    d(message, args);
  }

  @Override
  public void i(String message, Object... args) {
    log("INFO", message, args);
  }

  @Override
  public void i(Throwable t, String message, Object... args) {
    i(message, args);
  }

  @Override
  public void w(String message, Object... args) {
    log("WARNING", message, args);
  }

  @Override
  public void w(Throwable t, String message, Object... args) {
    w(message, args);
  }

  @Override
  public void e(String message, Object... args) {
    log("ERROR", message, args);
  }

  @Override
  public void e(Throwable t, String message, Object... args) {
    e(message, args);
    // Reported in addition to the text line, so errors with a throwable appear both in the log and
    // as exceptions.
    Crashlytics.logException(t);
  }

  @Override
  protected void log(int priority, String tag, String message, Throwable t) {
    // Timber.log and Timber.wtf arrive here with the message formatted and the throwable appended;
    // it is passed as an argument, so a '%' in it is not read as a placeholder.
    log("PRIORITY " + priority, "%s", message);
  }
}
