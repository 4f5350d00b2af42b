/*
 * Sets up end-to-end encrypted file transfer for a chat between the current customer and one other
 * user, or plain byte copying when the chat is not secure. The secondary constructor builds the
 * EThree client and either looks up both identities at once or registers first. Registration feeds
 * onRegisterCustomerListener, which then looks up both identities. A registration error leads to
 * one key rotation before the error is reported. findUserListener stores the lookup result and
 * signals readiness. The secure branches of the file methods rely on that stored result, so they
 * must run only after onReady.
 */
package co.lorlevan.skiplino.Activities.Chat.Virgil

import android.content.Context
import android.util.Log

import co.lorlevan.skiplino.CodeHelper.network.AuthCallBack
import co.lorlevan.skiplino.CodeHelper.network.ServiceGenerator
import co.lorlevan.skiplino.CodeHelper.network.SkiplinoCustomerApi
import co.lorlevan.skiplino.Models.Chat
import co.lorlevan.skiplino.Models.RestResponse

import com.bridabex.android.common.model.EThreeParams
import com.bridabex.android.common.model.FindUsersResult
import com.bridabex.android.ethree.interaction.EThree
import com.bridabex.common.callback.OnCompleteListener
import com.bridabex.common.callback.OnResultListener

import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

import kotlinx.coroutines.GlobalScope

import retrofit2.Call
import retrofit2.Response

open class VirgilAPI {
    /**
     * Set only after registration or rotation succeeds, so onReady receives false on that path and
     * true when a local private key already existed.
     */
    var isLookup = false
    var isSecureChat = false

    /**
     * Used by logoutFromAnyWhere, which assigns the IDs, JWT and eThree itself afterwards.
     */
    constructor() {}

    constructor(
        CustomerID: String?, CustomerJWT: String?, UserID: String?, context: Context?,
        virgilAPIListener: VirgilAPIListener?,
        isSecureChat: Boolean?
    ) {
        this.CustomerID = CustomerID
        this.CustomerJWT = CustomerJWT
        this.UserID = UserID
        // Throws NullPointerException when null is passed, before any other setup runs.
        this.isSecureChat = isSecureChat!!
        this.virgilAPIListener = virgilAPIListener
        // In a non-secure chat eThree is never initialised, and the listener must be non-null
        // here.
        if (!isSecureChat) {
            virgilAPIListener!!.onReady(true)
            return
        }
        val params = EThreeParams(this.CustomerID, getAuthToken, context)
        eThree = EThree(params)
        Log.e("virgilAPI", "CustomerID: $CustomerID")
        Log.e("virgilAPI", "UserID: $UserID")
        // With a key already on the device, registration is skipped and both identities are looked
        // up directly.
        if (eThree.hasLocalPrivateKey()) {
            eThree.findUsers(listOf(CustomerID, UserID))
                .addCallback(findUserListener, GlobalScope)
        } else {
            // A synchronous failure from register() is only logged, and the listener never hears
            // about it.
            try {
                Log.e("virgilAPI", "$CustomerID Register()")
                val task = eThree.register()
                task.addCallback(onRegisterCustomerListener, GlobalScope)
            } catch (throwable: Throwable) {
                Log.e("virgilAPI", "$CustomerID registration failed", throwable)
            }
        }
    }

    /**
     * Each access returns a new lambda that reads CustomerJWT when it is invoked, so later
     * reassignment of the field changes the token it supplies.
     */
    val getAuthToken: Function0<String?>
        get() = { CustomerJWT }

    lateinit var eThree: EThree
    /**
     * Stays null until findUserListener succeeds, and the secure decrypt methods dereference it
     * with !!.
     */
    var eThreeFindUsersResult: FindUsersResult? = null
    val onRegisterCustomerListener: OnCompleteListener = object : OnCompleteListener {
        override fun onSuccess() {
            isLookup = true
            val task = eThree.findUsers(listOf(CustomerID, UserID))
            task.addCallback(findUserListener, GlobalScope)
        }

        // Permits exactly one rotation attempt: the first error sets it, and a second error is
        // reported to the listener.
        private var rotated = false

        override fun onError(throwable: Throwable) {
            if (rotated) {
                virgilAPIListener?.onError("Failed to rotate private key. Error: " + throwable.localizedMessage)
                return
            }
            rotated = true
            try {
                // A cleanup failure is swallowed, and the log line records the original
                // registration error.
                eThree.cleanup()
            } catch (ignored: Throwable) {
                Log.e("virgilAPI", "$CustomerID has no private key on device", throwable)
            }

            // rotate the private key; its result comes back to this listener
            try {
                // The result routes back into this same listener: success proceeds to lookup, and
                // failure now hits the rotated branch and reports.
                val task = eThree.rotatePrivateKey()
                task.addCallback(onRegisterCustomerListener)
            } catch (ignored: Throwable) {
                Log.e("virgilAPI", "$CustomerID rotatePrivateKey failed", throwable)
            }
        }
    }

    val findUserListener: OnResultListener<FindUsersResult> =
        object : OnResultListener<FindUsersResult> {
            override fun onSuccess(result: FindUsersResult) {
                eThreeFindUsersResult = result
                // Callbacks that arrive when there is no listener or the chat is not secure are
                // dropped silently.
                if (virgilAPIListener != null && isSecureChat) {
                    if (isLookup) virgilAPIListener!!.onReady(false) else virgilAPIListener!!.onReady(
                        true
                    )
                }
            }

            override fun onError(throwable: Throwable) {
                if (virgilAPIListener != null && isSecureChat) {
                    virgilAPIListener!!.onError("Failed to lookup users. Error: " + throwable.localizedMessage)
                }
            }
        }

    var CustomerID: String? = null
    var CustomerJWT: String? = null
    var UserID: String? = null
    var virgilAPIListener: VirgilAPIListener? = null

    /**
     * The plain branch copies in 8 KiB chunks until read returns 0 or less; for example, 20000
     * bytes arrive as 8192, 8192 and 3616. The secure branch passes the whole lookup result rather
     * than a single identity's entry.
     */
    @Throws(IOException::class)
    fun fileEncrypt(out: FileOutputStream, inputLength: Int, `in`: InputStream): FileOutputStream {
        if (!isSecureChat) {
            val blockSize = 8 * 1024
            val buf = ByteArray(blockSize)
            while (true) {
                val len = `in`.read(buf)
                if (len <= 0) {
                    break
                }
                out.write(buf, 0, len)
            }
            return out
        }
        eThree.authEncrypt(`in`, inputLength, out, eThreeFindUsersResult)
        return out
    }

    @Throws(IOException::class)
    fun fileDecrypt(out: OutputStream, `in`: InputStream): OutputStream {
        if (!isSecureChat) {
            val blockSize = 8 * 1024
            val buf = ByteArray(blockSize)
            while (true) {
                val len = `in`.read(buf)
                if (len <= 0) {
                    break
                }
                out.write(buf, 0, len)
            }
            return out
        }
        eThree.authDecrypt(`in`, out, eThreeFindUsersResult!![UserID])
        return out
    }

    @Throws(IOException::class)
    fun selfFileDecrypt(out: OutputStream, `in`: InputStream): OutputStream {
        if (!isSecureChat) {
            val blockSize = 8 * 1024
            val buf = ByteArray(blockSize)
            while (true) {
                val len = `in`.read(buf)
                if (len <= 0) {
                    break
                }
                out.write(buf, 0, len)
            }
            return out
        }
        eThree.authDecrypt(`in`, out, eThreeFindUsersResult!![CustomerID])
        return out
    }

    /**
     * onReady receives true when a local key already existed and false after a registration or
     * rotation.
     */
    interface VirgilAPIListener {
        fun onReady(isRegister: Boolean)
        fun onError(message: String?)
    }

    companion object {
        @JvmStatic
        fun logoutFromAnyWhere(context: Context?) {
            val virgilAPI = VirgilAPI()
            val service: SkiplinoCustomerApi =
                ServiceGenerator.createService(SkiplinoCustomerApi::class.java)
            val call = service.secureChatToken
            call.enqueue(object : AuthCallBack<RestResponse<Chat>>() {
                override fun onResponse(response: Response<RestResponse<Chat>>, call: Call<RestResponse<Chat>>) {
                    if (checkStatusCode(200)) {
                        if (context != null) {
                            virgilAPI.CustomerID = response.body()!!.data!!.identity
                            virgilAPI.CustomerJWT = response.body()!!.data!!.token
                            if (virgilAPI.CustomerID != null && virgilAPI.CustomerJWT != null) {
                                val params = EThreeParams(
                                    virgilAPI.CustomerID,
                                    virgilAPI.getAuthToken,
                                    context
                                )
                                virgilAPI.eThree = EThree(params)
                                if (virgilAPI.eThree.hasLocalPrivateKey()) {
                                    object : Thread() {
                                        override fun run() {
                                            val task = virgilAPI.eThree.unregister()
                                            task.addCallback(object : OnCompleteListener {
                                                override fun onSuccess() {
                                                    virgilAPI.eThree.cleanup()
                                                }

                                                override fun onError(throwable: Throwable) {
                                                    throwable.printStackTrace()
                                                }
                                            })
                                        }
                                    }.start()
                                }
                            }
                        }
                    }
                }
            })
        }
    }
}
