package kd.bos.orm.query;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class QCP {
  public static final String equals = "=";

  public static final String in = "in";
}
