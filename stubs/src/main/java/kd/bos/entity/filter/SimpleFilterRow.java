package kd.bos.entity.filter;

import java.io.Serializable;
import java.util.List;

/** Stand-in for the platform type of this name: one row of a filter condition, {@code fieldName compareType value}, joined to the next row by its logic ("1" or, else and). */
public class SimpleFilterRow implements Serializable {
    private String leftBracket = "";
    private String rightBracket = "";
    private String logic;
    private String fieldName;
    private String compareType;
    private List<String> value;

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

    public void setLogic(String logic) {
        this.logic = logic;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    /** A compare operator as filters write it: =, <>, >, >=, <, <=, like, in, not in, is null, is not null. */
    public String getCompareType() {
        return compareType;
    }

    public void setCompareType(String compareType) {
        this.compareType = compareType;
    }

    public List<String> getValue() {
        return value;
    }

    public void setValue(List<String> value) {
        this.value = value;
    }
}
