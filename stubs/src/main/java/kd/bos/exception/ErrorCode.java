package kd.bos.exception;

import java.io.Serializable;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class ErrorCode implements Serializable {
    private String code;
    private String message;

    public ErrorCode(String code, String message) {
        this.code = code;
        this.message = message;
    }
}
