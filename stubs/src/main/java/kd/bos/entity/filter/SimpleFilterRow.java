package kd.bos.entity.filter;

import java.io.Serializable;
import java.util.List;

/**
 * Stand-in for the platform type of this name: one row of a filter grid, {@code fieldName
 * compareType value} (the compare type is a {@code QFilter} operator; several values mean "in"),
 * with brackets and the logic joining it to the next row ("1" or, otherwise and).
 */
public class SimpleFilterRow implements Serializable {
    private String fieldName;
    private String compareType;
    private List<Object> value;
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

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getCompareType() {
        return compareType;
    }

    public void setCompareType(String compareType) {
        this.compareType = compareType;
    }

    public List<Object> getValue() {
        return value;
    }

    public void setValue(List<Object> value) {
        this.value = value;
    }

    public void setLogic(String logic) {
        this.logic = logic;
    }
}
