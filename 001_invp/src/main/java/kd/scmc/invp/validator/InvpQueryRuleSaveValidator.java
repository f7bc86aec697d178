/*
 * Checks the match-entry rows of each rule before saving. Rows of match type "B" must have a group
 * relation, and the left and right brackets across all rows must pair up. validate runs
 * checkMatchEntry for each data entity, which calls checkMatchGroup and then checkBracketMatch.
 * Each problem is added as an error message on that entity instead of being thrown, so every
 * problem in a batch is reported.
 */
package kd.scmc.invp.validator;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * @Description 安全库存确定规则保存校验器
 *
 */
public class InvpQueryRuleSaveValidator extends AbstractValidator {
    /**
     * 操作校验
     */
    @Override
    public void validate() {
        //获取当前对象的数据包进行校验
        ExtendedDataEntity[] dataEntities = this.dataEntities;
        // Each entity is checked on its own, and an error on one entity does not stop the loop.
        for (ExtendedDataEntity dataEntity : dataEntities){
            checkMatchEntry(dataEntity);
        }
    }

    private void checkMatchEntry(ExtendedDataEntity dataEntity) {
        DynamicObject bill = dataEntity.getDataEntity();
        //查询匹配规则分录
        DynamicObjectCollection entries = bill.getDynamicObjectCollection("matchentry");
        // 判断分组关系
        checkMatchGroup(dataEntity, entries);
        // 判断左右括号匹配
        if (!checkBracketMatch(entries)) {
            this.addErrorMessage(dataEntity,
                    ResManager.loadKDString("左括号与右括号不匹配，请重新设置。", "InvpQueryRuleSaveValidator_0", "scmc-invp-form", new Object[0]));
        }
    }

    /**
     * 判断分组关系是否填写
     *
     * @param dataEntity
     * @param entries
     */
    private void checkMatchGroup(ExtendedDataEntity dataEntity,DynamicObjectCollection entries) {
        for (int rowIdx = 0; rowIdx < entries.size(); rowIdx++) {
            DynamicObject entry = entries.get(rowIdx);
            String matchType = entry.getString("matchtype");
            // Only rows of type "B" need a group relation; other match types may leave it empty.
            if ("B".equals(matchType)){
                Object matchGroup = entry.get("matchgroup");
                if (null == matchGroup){
                    // The row number is shown 1-based, so the first row of the collection is
                    // reported as row 1.
                    this.addErrorMessage(dataEntity,
                            ResManager.loadKDString("请填写“匹配规则”第{0}行：“分组关系”。", "InvpQueryRuleSaveValidator_1", "scmc-invp-form", new Object[]{rowIdx + 1}));
                }
            }
        }
    }

    /**
     * 判断左括号与右括号是否匹配
     *
     * @param entries
     * @return true：匹配，false：不匹配
     */
    private boolean checkBracketMatch(DynamicObjectCollection entries) {
        // With no rows there are no brackets to pair, so the rule passes.
        if (ObjectUtils.isEmpty(entries)) {
            return true;
        }
        Deque<String> stack = new ArrayDeque<>(entries.size());
        // A row's left brackets are added before its right brackets are matched, so "(" and ")" on
        // the same row cancel out.
        for (DynamicObject entry : entries) {
            // 收集左括号
            String leftBracket = entry.getString("leftbracket");
            if (StringUtils.isNotBlank(leftBracket)) {
                // split("") breaks the field into single characters, so "((" adds two entries at
                // the tail of the deque.
                stack.addAll(Arrays.asList(leftBracket.split("")));
            }

            // 匹配右括号
            String rightBracketStr = entry.getString("rightbracket");
            if (StringUtils.isNotBlank(rightBracketStr)) {
                String[] rightBrackets = rightBracketStr.split("");
                for (String rightBracket: rightBrackets) {
                    // A ")" only uses up an open bracket at the tail. An unmatched one is pushed
                    // at the head, which keeps the tail free for later opens. Example: rows ("((",
                    // ""), ("", ")"), ("", ")") go from two opens to one to none, so the result is
                    // true.
                    if ("(".equals(stack.peekLast())) {
                        stack.pollLast();
                    } else {
                        // 记录未匹配上的右括号
                        stack.push(rightBracket);
                    }
                }
            }
        }

        // Any open bracket left over, or any close bracket that found no match, fails the rule.
        return stack.isEmpty();
    }

}
