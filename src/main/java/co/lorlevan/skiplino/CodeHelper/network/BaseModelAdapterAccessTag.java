/*
 * Declares an empty final class with no fields or methods.
 */
package co.lorlevan.skiplino.CodeHelper.network;

public final class BaseModelAdapterAccessTag {
}
