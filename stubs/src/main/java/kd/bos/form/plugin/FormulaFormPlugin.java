package kd.bos.form.plugin;

import java.util.EventObject;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.botp.CRFormula;
import kd.bos.entity.tree.TreeNode;
import kd.bos.formula.FormulaEngine;

/**
 * Stand-in for the platform's formula editor form: it shows the formula passed in (custom param
 * {@code formula}, a CRFormula JSON) in {@code fexpression}; OK returns the typed expression as a
 * CRFormula JSON, whose description names each variable by the text of its node in the variable
 * tree ({@code treenodes}), and closes. A blank expression returns an empty text.
 */
public class FormulaFormPlugin extends AbstractFormPlugin {

    @Override
    public void registerListener(EventObject e) {
        addClickListeners("btnok");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        String formula = (String) getView().getFormShowParameter().getCustomParams().get("formula");
        if (formula != null && !formula.isBlank()) {
            getModel().setValue("fexpression", SerializationUtils.fromJsonString(formula, CRFormula.class).getExpression());
        }
    }

    @Override
    public void click(EventObject evt) {
        String expression = (String) getModel().getValue("fexpression");
        if (expression == null || expression.isBlank()) {
            getView().returnDataToParent("");
        } else {
            CRFormula formula = new CRFormula();
            formula.setExpression(expression);
            formula.setExprDesc(describe(expression));
            getView().returnDataToParent(SerializationUtils.toJsonString(formula));
        }
        getView().close();
    }

    private String describe(String expression) {
        Map<String, Object> params = getView().getFormShowParameter().getCustomParams();
        String nodes = (String) params.get("treenodes");
        TreeNode tree = nodes == null ? new TreeNode() : SerializationUtils.fromJsonString(nodes, TreeNode.class);
        String description = expression;
        for (String variable : FormulaEngine.extractVariables(expression)) {
            TreeNode node = tree.getTreeNode(variable, 6);
            if (node != null) {
                description = description.replaceAll("\\b" + Pattern.quote(variable) + "\\b", Matcher.quoteReplacement(node.getText()));
            }
        }
        return description;
    }
}
