package kd.bos.exception;

/** Stand-in for the platform type of this name: a business error shown to the user. */
public class KDBizException extends RuntimeException {

    public KDBizException(String message) {
        super(message);
    }

    /** The error code's message, its %s placeholders filled with the arguments. */
    public KDBizException(ErrorCode errorCode, Object... args) {
        super(args.length == 0 ? errorCode.getMessage() : String.format(errorCode.getMessage(), args));
    }
}
