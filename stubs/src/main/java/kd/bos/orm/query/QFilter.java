package kd.bos.orm.query;

import java.io.Serializable;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class QFilter implements Serializable {
    private String property;
    private String cp;
    private Object value;
    private boolean isExpressValue;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter(String property, String cp, Object value, boolean isExpressValue) {
        this.property = property;
        this.cp = cp;
        this.value = value;
        this.isExpressValue = isExpressValue;
    }

    public QFilter and(String property, String cp, Object value) {
        throw new UnsupportedOperationException("QFilter.and");
    }

    public QFilter and(QFilter filter) {
        throw new UnsupportedOperationException("QFilter.and");
    }

    public QFilter copy() {
        throw new UnsupportedOperationException("QFilter.copy");
    }

    public static QFilter of(String expression, Object... params) {
        throw new UnsupportedOperationException("QFilter.of");
    }

    public QFilter or(QFilter filter) {
        throw new UnsupportedOperationException("QFilter.or");
    }

    public QFilter[] toArray() {
        throw new UnsupportedOperationException("QFilter.toArray");
    }
}
