/*
 * Gathers demand rows and supply rows, each a positional Object array, around one inventory level
 * entry. Callers add rows and then read the net usable quantity or the last demand as a field map.
 * In both cases they pass index maps from field name to array position.
 */
package kd.scmc.invp.business.pojo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

    /**
     * @Description 匹配中组
     */
    public class MatchGroup {
        private DynamicObject invLevelEntryInfo;
        private List<Object[]> demandBills; //需求组集合
        private List<Object[]> supplyBills; //供给组集合

        public MatchGroup(DynamicObject invLevelEntryInfo) {
            this.demandBills = new ArrayList<>();
            this.supplyBills = new ArrayList<>(16);
            this.invLevelEntryInfo = invLevelEntryInfo;
        }

        public DynamicObject getInvLevelEntryInfo() {
            return invLevelEntryInfo;
        }

        public void addDemandBills(Object[] demandBill) {
            this.demandBills.add(demandBill);
        }

        public void addSupplyBills(Object[] supplyBill) {
            this.supplyBills.add(supplyBill);
        }

        /**
         * 获取可用量
         *
         * @param demandIndex 需求集合索引情况
         * @param supplyIndex 供给集合索引情况
         * @return 可用量
         */
        public BigDecimal getUsableQty(Map<String, Integer> demandIndex, Map<String, Integer> supplyIndex) {
            // Adds up every supply's baseqty, zeroes that value in the array and drops the supply,
            // then subtracts every demand's qty. With supplies 10 and 0 and demands 4 and 3, the
            // result is 3. A second call sees no supplies and returns -7.
            BigDecimal usableQty = BigDecimal.ZERO;

            // Both index maps must hold these keys. A missing key gives a null Integer, which
            // throws when used as an array index.
            Integer supplyQtyIndex = supplyIndex.get("baseqty");
            Integer demandQtyIndex = demandIndex.get("qty");

            Iterator<Object[]> iterator = this.supplyBills.iterator();
            while (iterator.hasNext()) {
                Object[] supplyBill = iterator.next();
                //剔除可用量为0的供给
                if (((BigDecimal) supplyBill[supplyQtyIndex]).compareTo(BigDecimal.ZERO) == 0) {
                    // A zero-quantity supply is removed without changing the total.
                    iterator.remove();
                    continue;
                }
                //累加供给量后清零并移出该供给
                usableQty = usableQty.add((BigDecimal) supplyBill[supplyQtyIndex]);
                // The zero is written into the shared array, so any other holder of that supply
                // row sees it as used up.
                supplyBill[supplyQtyIndex] = BigDecimal.ZERO;
                iterator.remove();
            }

            for (Object[] demandBill : this.demandBills) {
                // Demands are only read here; they stay in the group and their quantities are not
                // changed.
                usableQty = usableQty.subtract((BigDecimal) demandBill[demandQtyIndex]);
            }

            return usableQty;
        }

        /**
         * 获取最后一个需求值
         * @param demandIndex 需求集合索引情况
         * @return 字段名到值的映射
         */
        public Map<String, Object> getLastDemandData(Map<String, Integer> demandIndex) {
            // Uses the most recently added demand; an empty demand list throws
            // IndexOutOfBoundsException.
            Object[] demandValue = this.demandBills.get(this.demandBills.size() - 1);
            Map<String, Object> demandData = new HashMap<>(16);
            // Copies every field named in the index map, so the result holds exactly the keys of
            // demandIndex.
            for (Map.Entry<String, Integer> indexEntry : demandIndex.entrySet()) {
                demandData.put(indexEntry.getKey(), demandValue[indexEntry.getValue()]);
            }
            return demandData;
        }

        public List<Object[]> getDemandBills() {
            return demandBills;
        }
    }
