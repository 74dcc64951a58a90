/*
 * Maps the SDK's settings onto the ConfigProvider interface. The encrypted user data is stored in
 * the SharedPreferences that the RemoteConfig instance provides. Slot, tracking and publisher-slot
 * answers are delegated to RenbeZoPreferences and RenbeZoTracker. The preferences are resolved
 * lazily, so the RemoteConfig instance is fetched only when a read or write first needs it. If the
 * preferences are null, every access logs a line instead of throwing.
 */
package renbezo.config

import android.content.SharedPreferences
import renbezo.model.AdSlot
import renbezo.model.AdSlotType
import renbezo.model.ConfigProvider
import renbezo.model.InstanceProvider
import renbezo.model.Logger2
import renbezo.storage.RemoteConfig
import java.util.concurrent.TimeUnit

class RenbeZoConfigurationProvider(
    remoteConfigProvider: InstanceProvider<RemoteConfig>,
    private val settings: RenbeZoPreferences,
    private val logger: Logger2,
    private val tracker: RenbeZoTracker,
) : ConfigProvider {

    override fun setEncryptedUserData(encryptedUserData: String) {
        // An empty value is rejected before any write, so a stored value is never replaced by an
        // empty one; this early return yields the Unit from the log call.
        if (encryptedUserData.isEmpty()) return logger.log(TAG, "Encrypted user data is empty! do nothing...")
        logger.log(TAG, "Update encrypted user data")
        storeString(KEY_ENCRYPTED_USER_DATA, encryptedUserData)
    }

    override fun getEncryptedUserData(): String {
        return fetchString(KEY_ENCRYPTED_USER_DATA).orEmpty()
            .apply { if (isEmpty()) logger.log(TAG, "Empty encrypted user data!") }
    }

    override fun isAdSlotEnabled(slot: AdSlot) =
        settings.alwaysEnabled()

    override fun isTrackingEnabled() =
        tracker.isEnabled()

    private val preferences: SharedPreferences? by lazy {
        remoteConfigProvider.get().getPreferences()
    }

    override fun getRefreshIntervalMillis() =
        TimeUnit.HOURS.toMillis(1)

    override fun getRefreshIntervalSeconds() =
        TimeUnit.HOURS.toSeconds(1)

    /**
     * The stored slot is returned only when isDpaSlot confirms both the switch and a DPA id. For
     * example, the switch on with id "DPA_APP_INSTALL" gives AdSlotType.DPA_APP_INSTALL.
     */
    override fun getPublisherSlotType() =
        if (settings.isDpaSlot()) settings.getPublisherSlot() else AdSlotType.NOT_APPLICABLE

    override fun getCustomParameter() =
        ""

    // Logs when no value is stored under the key (or the preferences are missing)
    private fun fetchString(k: String): String? =
        preferences?.getString(k, null) ?: run {
            logPreferenceMissing()
            null
        }

    private fun storeString(k: String, v: String) =
        preferences?.edit()?.let { it.putString(k, v); it.apply() }
            ?: logPreferenceMissing()

    private fun logPreferenceMissing() =
        logger.log(TAG, "Store preference failed: Preference is null!")

    fun isSdkReady(): Boolean {
        return tracker.isEnabled()
    }

    companion object {
        const val TAG = "RenbeZoConfigurationProvider"
        const val KEY_ENCRYPTED_USER_DATA = "renbezo.encrypted_user_data"
    }
}
