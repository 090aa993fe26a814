/*
 * Wraps SimpleDateFormat in a ThreadLocal so that each thread gets its own lazily created
 * formatter for the same pattern, letting one instance be shared across threads.
 */
package jp.melvoza.amebasp.common.android.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class SafeDateFormat {
  final String pattern;

  private final ThreadLocal<DateFormat> formatter = new ThreadLocal<DateFormat>() {
    protected DateFormat initialValue() {
      return new SimpleDateFormat(pattern);
    }
  };

  public SafeDateFormat(String pattern) {
    this.pattern = pattern;
  }

  public String format(Date date) {
    return formatter.get().format(date);
  }

  public Date parse(String source) throws ParseException {
    return formatter.get().parse(source);
  }

  public void setTimeZone(TimeZone zone) {
    // Changes only the calling thread's formatter; other threads keep their own time zone.
    formatter.get().setTimeZone(zone);
  }
}
