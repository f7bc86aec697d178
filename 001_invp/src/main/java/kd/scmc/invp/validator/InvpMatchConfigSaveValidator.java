/*
 * Rejects saving a match configuration whose matchentry rows have unbalanced brackets. validate
 * calls entryValidate for each record, which adds a single error when bracketValidate fails.
 * bracketValidate tracks opening brackets on a deque while scanning the rows in order.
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
import kd.bos.util.StringUtils;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 匹配配置保存校验器
 *
 */
public class InvpMatchConfigSaveValidator extends AbstractValidator {
    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.dataEntities;
        // 校验分录
        for (ExtendedDataEntity dataEntity : dataEntities) {
            entryValidate(dataEntity);
        }
    }

    /**
     * 校验分录数据
     *
     */
    public void entryValidate(ExtendedDataEntity dataEntity) {
        DynamicObject bill = dataEntity.getDataEntity();
        DynamicObjectCollection entries = bill.getDynamicObjectCollection("matchentry");
        //校验左括号与右括号是否匹配
        if (!bracketValidate(entries)) {
            this.addErrorMessage(dataEntity, ResManager.loadKDString("左括号与右括号不匹配，请重新设置。",
                    "InvpMatchConfigEditPlugin_5", "scmc-invp-form"));
        }
    }


    /**
     * 校验左右括号是否匹配
     * 判断括号的合法性时，我们只需要判断：
     * 1.在扫描的过程中，任何时候，遇到的右括号数量都不大于左括号数量。
     * 2.当我们扫描完整个分录后，左括号的数量等于右括号的数量。
     *
     */
    public boolean bracketValidate(DynamicObjectCollection entries) {
        // A null or empty entry collection is treated as balanced and produces no error.
        if (ObjectUtils.isEmpty(entries)) {
            return true;
        }
        //创建模拟栈，存放左括号
        Deque<String> stack = new ArrayDeque<>(entries.size());
        for (DynamicObject entry : entries) {
            // Each character of leftbracket becomes one deque entry via split(""), regardless of
            // which character it is; "(((" adds three.
            String leftBracket = entry.getString("leftbracket");
            // 左括号判断逻辑
            if (StringUtils.isNotEmpty(leftBracket)) {
                // 左括号加入栈
                stack.addAll(Arrays.asList(leftBracket.split("")));
            }
            // 右括号判断逻辑
            String rightBracket = entry.getString("rightbracket");
            // A row's left brackets are added before its right brackets are consumed, so "(" and
            // ")" on the same row cancel out.
            if (StringUtils.isNotEmpty(rightBracket)) {
                String[] rightBrackets = rightBracket.split("");
                for (String singleBracket : rightBrackets) {
                    // 移除最近出现的一个左括号
                    if (stack.pollLast() == null) {
                        // One entry is removed per right character; if none is left, the closing
                        // count has passed the opening count, e.g. first row ")" fails at once.
                        return false;
                    }
                }
            }
        }
        // The deque must end empty: rows "(" and "()" leave one entry and return false, while "("
        // then ")" returns true.
        return stack.isEmpty();
    }
}
