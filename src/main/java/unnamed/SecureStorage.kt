/*
 * Keeps ad JSON per placement in encrypted shared preferences and does AES/CBC string encryption
 * with a key read from the same store. init must run first. Until then, preferences is null, reads
 * return null, and the cipher methods get a null key, fail, and return an empty string. init
 * writes the key entry with a synchronous commit, so the entry exists before encrypt or decrypt
 * reads it.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

import java.nio.charset.Charset
import java.nio.charset.StandardCharsets

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object SecureStorage {
    @JvmField
    var preferences: SharedPreferences? = null

    @SuppressLint("ApplySharedPref")
    fun init(context: Context) {
        val masterKey = MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build()
        preferences = EncryptedSharedPreferences.create(
            context,
            "guard",
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
        // Every init call overwrites the key entry with the same fixed value.
        preferences?.edit()?.putString("key", "AES_KEY_16_CHARS")?.commit()
    }

    fun saveAdsJson(placement: Int, adsJson: String) {
        // apply writes asynchronously, and the placement number is appended to the key name, so
        // placement 3 is stored under ads_sum3.
        preferences?.edit()?.putString("ads_sum$placement", adsJson)?.apply()
    }

    fun getAdsJson(placement: Int): String? {
        // Returns an empty string when nothing was saved for the placement.
        return preferences?.getString("ads_sum$placement", "")
    }

    // The stored key is used both as the AES key and as the IV.
    fun decrypt(text: String): String {
        return try {
            val key = preferences?.getString("key", "AES_KEY_16_CHARS")
            // The key string must encode to 16, 24 or 32 bytes for AES and to exactly 16 bytes for
            // the IV below; otherwise init throws and the method returns an empty string.
            val keySpec = SecretKeySpec(key?.toByteArray(Charset.forName("ASCII")), "AES")
            val cipher: Cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            val iv = key?.toByteArray(Charsets.UTF_8)
            val ivParameterSpec = IvParameterSpec(iv)
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivParameterSpec)
            val byteArray = Base64.decode(text.toByteArray(StandardCharsets.UTF_8), Base64.DEFAULT)
            String(cipher.doFinal(byteArray), Charsets.UTF_8)
        } catch (e: Exception) {
            // Any failure, such as malformed Base64 or bad padding, is printed and turned into an
            // empty string.
            e.printStackTrace()
            ""
        }
    }

    fun encrypt(text: String): String {
        return try {
            val key = preferences?.getString("key", "AES_KEY_16_CHARS")
            val keySpec = SecretKeySpec(key?.toByteArray(Charset.forName("ASCII")), "AES")
            val cipher: Cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            val iv = key?.toByteArray(Charsets.UTF_8)
            val ivParameterSpec = IvParameterSpec(iv)
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivParameterSpec)
            // Base64.DEFAULT output breaks lines every 76 characters and ends with a newline.
            Base64.encodeToString(cipher.doFinal(text.toByteArray(StandardCharsets.UTF_8)), Base64.DEFAULT)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }}
