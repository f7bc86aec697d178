package kd.bos.exception;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class KDBizException extends RuntimeException {
    private String message;

    public KDBizException(String message) {
        this.message = message;
    }
}
