package co.lorlevan.skiplino.CodeHelper.utils.unit;

/**
 * One unit of a Conversion: its id, the string resource of its label, and the factors to and from
 * the base unit.
 */
public final class Unit {
    public int id;
    public int labelResource;
    public double conversionToBase;
    public double conversionFromBase;

    public Unit(int id, int labelResource, double conversionToBase, double conversionFromBase) {
        this.id = id;
        this.labelResource = labelResource;
        this.conversionToBase = conversionToBase;
        this.conversionFromBase = conversionFromBase;
    }
}
