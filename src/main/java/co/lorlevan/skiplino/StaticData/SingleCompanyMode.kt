package co.lorlevan.skiplino.StaticData

import androidx.lifecycle.MutableLiveData
import co.lorlevan.skiplino.Models.Company
import co.lorlevan.skiplino.Models.Theme

object SingleCompanyMode {
    /**
     * Reading theme before it has been assigned throws UninitializedPropertyAccessException.
     */
    lateinit var theme: Theme

    val company = MutableLiveData<Company>()

    var CompanyID: String? = null

    fun get() = company.value
}
