/*
 * Base model that carries an id and a name, where equality and hashing depend only on id.
 */
package co.lorlevan.skiplino.Models

import androidx.lifecycle.ViewModel

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.Objects

open class BaseModel : ViewModel {
    @JvmField
    @SerializedName(value = "_id", alternate = ["id"])
    @Expose
    var id: String? = null

    @JvmField
    @SerializedName("name")
    @Expose
    var name: String? = null

    constructor(id: String?, name: String?) {
        this.id = id
        this.name = name
    }

    constructor() {}

    /**
     * Distinct instances are equal only when both ids are non-null and match, so a model with a
     * null id equals only itself.
     */
    override fun equals(other: Any?): Boolean {
        if (other != null && other is BaseModel) {
            if (other === this) {
                return true
            }
            return if (id != null && other.id != null) {
                id == other.id
            } else false
        }
        return false
    }

    /**
     * Hashing by id alone keeps equal models on the same hash code.
     */
    override fun hashCode(): Int {
        return Objects.hash(id)
    }

    override fun toString(): String {
        // Gson is given BaseModel as the type to serialize with, not the runtime subclass.
        return Gson().toJson(this, BaseModel::class.java)
    }
}
