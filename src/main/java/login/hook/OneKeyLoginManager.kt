/*
 * Fetches an encrypted provider list from a server, decrypts it with a key derived from appSecret,
 * initialises the one-key login providers it names and selects the one marked current. Callers set
 * context, appId and appSecret before calling initProviders, because context is dereferenced with
 * !! when a provider is initialised. initProviders holds a Mutex for its whole run and skips all
 * work if a provider was chosen less than 60 seconds ago. Providers are initialised only during
 * the first run that completes, while the current choice can change on later runs. The chosen
 * provider's name is published in the shared currentProvider field.
 */
package login.hook

import android.content.Context
import com.qiniu.qlogin_core.IOneKeyLogin
import com.qiniu.qlogin_core.inner.QLogUtil
import com.qiniu.qlogin_core.inner.http.HttpClient
import com.qiniu.qlogin_core.inner.mode.SDKInfo
import app.login.OneKeyLoginImpl
import onekey.CmccOneKeyLogin
import org.json.JSONArray
import org.json.JSONObject
import java.security.MessageDigest
import java.util.Formatter
import java.util.Locale
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class OneKeyLoginManager {

    /**
     * Shared by all instances. It holds the provider name of the last completed selection and is
     * chuanglan before any run.
     */
    companion object {
        @JvmField
        var currentProvider = "chuanglan"
    }

    private var initialized = false

    private val syOneKeyLogin: IOneKeyLogin = OneKeyLoginImpl()

    private val cmccOneKeyLogin: IOneKeyLogin = CmccOneKeyLogin()

    /**
     * Stays null until a run finds an entry whose current flag is true.
     */
    private var currentOneKeyLogin: IOneKeyLogin? = null

    val chuanglanLogin get() = syOneKeyLogin

    val cmccLogin get() = cmccOneKeyLogin

    val currentLogin get() = currentOneKeyLogin

    var context: Context? = null

    var appId = ""

    var appSecret = ""

    var lastInitTime: Long = 0L

    // Serialises initProviders, so concurrent calls init the providers only once.
    private val lock = Mutex()

    suspend fun initProviders(): Unit = lock.withLock {
        val now = System.currentTimeMillis()

        // 时间低于 60s 且已有当前 Provider 时不再初始化，更新时间进行其他操作
        if (currentOneKeyLogin != null && (now - lastInitTime) < 60000) {
            return
        } else {
            // The time is recorded before the request, so it marks an attempt, not a success.
            // Example: with a provider already set and lastInitTime 30000 ms ago, the call returns
            // at once; at 60000 ms or more, or with no provider yet, it proceeds.
            lastInitTime = now
        }

        // The signature covers the same three values as the body, in alphabetical key order, with
        // the timestamp in seconds.
        val timestamp = now / 1000
        val jsonObject = JSONObject()
        jsonObject.put("sdk_version", "1.0.0")
        jsonObject.put("app_id", appId)
        jsonObject.put("timestamp", timestamp)
        // 根据请求参数计算 HMAC 签名
        val signContent = StringBuilder("app_id=")
            .append(appId)
            .append("&sdk_version=")
            .append("1.0.0")
            .append("&timestamp=")
            .append(timestamp)
        var sign = ""
        // If signing throws, the stack trace is printed, sign stays empty and the request is still
        // sent.
        try {
            val hmacKey = SecretKeySpec(appSecret.toByteArray(), "HmacSHA256")
            val mac = Mac.getInstance("HmacSHA256")
            mac.init(hmacKey)
            val hmac = mac.doFinal(signContent.toString().toByteArray())
            // Each byte becomes two lowercase hex digits, and the result is then uppercased. A
            // 32-byte HMAC gives 64 characters.
            val formatter = Formatter()
            for (b in hmac) {
                formatter.format("%02x", b)
            }
            sign = formatter.toString().uppercase(Locale.getDefault())
            formatter.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        jsonObject.put("sign", sign)

        val url = "http://ums.api.dev.example" + "/v1/verification/init"
        val httpResp = HttpClient.post(url, jsonObject.toString())
        // The response body is read as hex, two characters per byte, so "0aff" becomes the bytes
        // 0x0a and 0xff.
        val hexLength = httpResp.data.length
        val encrypted = ByteArray(hexLength / 2)
        var i = 0
        while (i < hexLength) {
            encrypted[i / 2] = ((Character.digit(httpResp.data[i], 16) shl 4)
                    + Character.digit(httpResp.data[i + 1], 16)).toByte()
            i += 2
        }

        // The AES key and IV both come from appSecret. Its MD5 digest is written as 32 uppercase
        // hex characters; the first 16 characters become the 16-byte key and the last 16 become
        // the IV.
        val md5 = MessageDigest.getInstance("MD5")
        val md5Bytes = md5.digest(appSecret.toByteArray(charset("UTF-8")))
        // md5 a --> 32位 A
        val md5Hex = StringBuilder(md5Bytes.size * 2)
        for (b in md5Bytes) {
            md5Hex.append(String.format("%02X", b))
        }
        val keyStr = md5Hex.toString().uppercase(Locale.getDefault())
        val key: ByteArray = keyStr.substring(0, 16).toByteArray()
        val iv: ByteArray = keyStr.substring(16).toByteArray()
        val cipher = Cipher.getInstance("AES/CBC/NoPadding")
        val keySpec = SecretKeySpec(key, "AES")
        val ivSpec = IvParameterSpec(iv)
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec)
        val decrypted = cipher.doFinal(encrypted)
        // With NoPadding, padding is stripped here instead. The last byte gives the number of
        // bytes to drop, and any value outside 1..16 drops none. Example: a final byte of 4
        // removes the last four bytes.
        var padLength = decrypted[decrypted.size - 1].toInt()
        if (padLength < 1 || padLength > 16) {
            padLength = 0
        }
        val decryptText = String(decrypted.copyOfRange(0, decrypted.size - padLength))
        QLogUtil.d("httpResp decrypted")
        // The plaintext must be a JSON array of objects. Missing provider, app_id or app_key
        // fields become empty strings, and a missing current becomes false.
        val providerArray = JSONArray(decryptText)
        val providerCount = providerArray.length()
        for (index in 0 until providerCount) {
            val providerJson = providerArray.get(index) as JSONObject
            // Provider Info
            val sdkInfo = SDKInfo()
            sdkInfo.provider = providerJson.optString("provider")
            sdkInfo.app_id = providerJson.optString("app_id")
            sdkInfo.app_key = providerJson.optString("app_key")
            sdkInfo.current = providerJson.optBoolean("current")

            // Init
            if (sdkInfo.provider == "chuanglan") {
                if (!initialized) {
                    this.syOneKeyLogin.init(context!!, sdkInfo)
                    QLogUtil.d(" syOneKeyLogin.init(")
                }
                if (sdkInfo.current) {
                    this.currentOneKeyLogin = this.syOneKeyLogin
                    QLogUtil.d(" currentOneKeyLogin = syOneKeyLogin")
                }
            } else {
                if (!initialized) {
                    this.cmccOneKeyLogin.init(context!!, sdkInfo)
                    QLogUtil.d(" cmccOneKeyLogin.init(")
                }
                if (sdkInfo.current) {
                    this.currentOneKeyLogin = this.cmccOneKeyLogin
                    QLogUtil.d(" currentOneKeyLogin = cmccOneKeyLogin")
                }
            }
        }
        // This throws if no entry has ever been marked current, and initialized then stays false.
        currentProvider = currentOneKeyLogin!!.sdkInfo?.provider ?: ""
        initialized = true
    }
}
