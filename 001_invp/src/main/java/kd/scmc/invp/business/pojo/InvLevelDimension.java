/*
 * Reads the dimension entry rows of a level-dimension object and keeps the id of each row's
 * associated object, in row order, as a list of field names.
 */
package kd.scmc.invp.business.pojo;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * @description: 库存层级维度
 */
public class InvLevelDimension {

    private List<String> dimensions;

    public InvLevelDimension(DynamicObject invLevelDim) {
        init(invLevelDim);
    }

    private void init(DynamicObject invLevelDim) {
        DynamicObjectCollection dimEntries = invLevelDim.getDynamicObjectCollection("entryentity");
        dimensions = new ArrayList<>();

        for (DynamicObject dimEntry : dimEntries) {
            // Duplicate ids are kept, and the list is returned without copying.
            String dimension = dimEntry.getDynamicObject("associationobject").getString("id");
            dimensions.add(dimension);
        }
    }

    public List<String> getDimensions() {
        return dimensions;
    }
}
