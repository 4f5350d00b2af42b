/*
 * Appends the localized string of a resource id to a list, filling WorkingHoursAdapter's lists.
 */
package co.lorlevan.skiplino.Activities.Company;

import android.content.Context;

import java.util.ArrayList;

final class StringListHelper {
    static void addString(Context context, int id, ArrayList arrayList) {
        arrayList.add(context.getResources().getString(id));
    }
}
