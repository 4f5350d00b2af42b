/*
 * Holds the list of units for one kind of quantity and finds a unit by its numeric id.
 */
package co.lorlevan.skiplino.CodeHelper.utils.unit;

import java.util.List;

public final class Conversion {
    public List<Unit> units;

    public Conversion(int id, int name, List<Unit> units) {
        this.units = units;
    }

    /**
     * Scans the units in list order and returns the first unit whose id matches, so with duplicate
     * ids the earlier entry wins. An unknown id throws instead of returning null.
     */
    public Unit getUnitById(int id) {
        for (int i = 0; i < units.size(); i++)
            if (units.get(i).id == id)
                return units.get(i);
        throw new IllegalArgumentException("Invalid unit id supplied");
    }
}
