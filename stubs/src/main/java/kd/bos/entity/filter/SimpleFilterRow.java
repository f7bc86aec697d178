package kd.bos.entity.filter;

import java.io.Serializable;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class SimpleFilterRow implements Serializable {
    private String leftBracket;
    private String rightBracket;
    private String logic;

    public String getLeftBracket() {
        return leftBracket;
    }

    public String getLogic() {
        return logic;
    }

    public String getRightBracket() {
        return rightBracket;
    }

    public void setLeftBracket(String leftBracket) {
        this.leftBracket = leftBracket;
    }

    public void setRightBracket(String rightBracket) {
        this.rightBracket = rightBracket;
    }
}
