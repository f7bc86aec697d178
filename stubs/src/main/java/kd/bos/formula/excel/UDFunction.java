package kd.bos.formula.excel;

/**
 * Stand-in for the platform type of this name: a user-defined formula function, called by name
 * (case-insensitive) with its evaluated arguments.
 */
public interface UDFunction {
    Object call(Object... params);

    String getName();
}
