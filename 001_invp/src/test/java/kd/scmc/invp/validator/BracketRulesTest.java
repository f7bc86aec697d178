/*
 * Saves invp_matchmapping_config and invp_queryrule records with two matchentry rows each and
 * compares their save errors. Both validators must read the rows' bracket texts as one sequence in
 * row order, so a closing bracket may sit on a later row than its opening one. An empty string
 * means the save passed.
 */
package kd.scmc.invp.validator;

import static kd.scmc.invp.TestData.errors;
import static kd.scmc.invp.TestData.operate;
import static kd.scmc.invp.TestData.record;
import static kd.scmc.invp.TestData.row;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;

/** The bracket rules of the match-config and query-rule saves, over the rows in order. */
class BracketRulesTest {

    private static final String UNBALANCED = "左括号与右括号不匹配，请重新设置。\n";

    @Test
    void bracketsMustCloseInRowOrder() {
        // "((" on row 1 closes with "))" on row 2. The query rule's "((" with ")" on row 1 and ")"
        // on row 2 also balances.
        assertEquals("", saveErrors("invp_matchmapping_config", "((", "", "", "))"));
        assertEquals("", saveErrors("invp_queryrule", "((", ")", "", ")"));
        // One bracket of each kind, but the ")" on row 1 comes before any "(", so order matters
        // and not just the counts.
        assertEquals(UNBALANCED, saveErrors("invp_matchmapping_config", "", ")", "(", ""));
        assertEquals(UNBALANCED, saveErrors("invp_queryrule", "", ")", "(", ""));
        // Two opening brackets against one closing bracket leave one open.
        assertEquals(UNBALANCED, saveErrors("invp_matchmapping_config", "((", ")", "", ""));
        // One opening bracket against two closing brackets leaves a closing bracket unmatched.
        assertEquals(UNBALANCED, saveErrors("invp_queryrule", "(", "))", "", ""));
    }

    private static String saveErrors(String entity, String left1, String right1, String left2, String right2) {
        DynamicObject record = record(entity, "number", entity + System.nanoTime());
        // Every row gets match type A, so only the bracket texts differ between cases.
        row(record, "matchentry", "matchtype", "A", "leftbracket", left1, "rightbracket", right1);
        row(record, "matchentry", "matchtype", "A", "leftbracket", left2, "rightbracket", right2);
        return errors(operate("save", record));
    }
}
