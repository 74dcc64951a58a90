/*
 * Exposes the SDK's tunable settings as typed getters and setters: endpoint URLs, ad and end-card
 * display timing, sampling, header bidding and registration state. Layered settings go through
 * readBooleanFlag or readIntFlag, which check isCofEnabled on every call, so toggling COF takes
 * effect on the next read. Plain local values use the read and write helpers directly. The
 * SharedPreferences and its editor are each fetched lazily once and then reused. When storage
 * yields no preferences, the failure is logged once, every read returns its default and every
 * write is dropped.
 */
package renbezo.config

import android.content.SharedPreferences
import renbezo.endcard.EndCardAffordance
import renbezo.model.AdSlotType
import renbezo.model.Logger2
import renbezo.model.SettingsSource
import renbezo.storage.RemoteConfig

/**
 * Settings resolve in layers: a settingsSource override when its switch is on, then the remote
 * value while COF is enabled, then SharedPreferences from storage with a per-key default. Setters
 * write only to SharedPreferences, so they have no effect while an override or COF supplies the
 * value.
 */
class RenbeZoPreferences(
    private val storage: RemoteConfig,
    private val remoteConfig: SettingsSource,
    private val logger: Logger2,
    private val settingsSource: FallbackSettings,
) {

    /**
     * The URL getters read the SettingsSource directly and ignore both the overrides and the COF
     * switch.
     */
    fun getDefaultInitUrl(): String {
        return remoteConfig.getString(RenbeZoConfigKey.DEFAULT_INIT_URL)
    }

    fun getDefaultRegisterUrl(): String {
        return remoteConfig.getString(RenbeZoConfigKey.DEFAULT_REGISTER_URL)
    }

    fun getDefaultGetUrl(): String {
        return remoteConfig.getString(RenbeZoConfigKey.DEFAULT_GET_URL)
    }

    fun getDefaultTrackUrl(): String {
        return remoteConfig.getString(RenbeZoConfigKey.DEFAULT_TRACK_URL)
    }

    /**
     * The override decides only when its string is exactly "TRUE" or "FALSE", matched
     * case-sensitively. Any other value, such as "true" or "", falls through to the same lookup as
     * the non-override branch. The boolean getters further down follow the same rule.
     */
    fun isAdDisabled(): Boolean {
        return if (settingsSource.isAdDisabledOverrideEnabled()) {
            when (settingsSource.getAdDisabled()) {
                "FALSE" -> false
                "TRUE" -> true
                else -> readBooleanFlag(RenbeZoConfigKey.AD_DISABLED, "renbezo.register_disabled_ads", false)
            }
        } else {
            readBooleanFlag(RenbeZoConfigKey.AD_DISABLED, "renbezo.register_disabled_ads", false)
        }
    }

    /**
     * Both the enable switch and a matching id are required, so a stored "DPA_APP_INSTALL" still
     * yields false while the switch is off. The ids compared here match those in getPublisherSlot,
     * and the two lists must stay in step.
     */
    fun isDpaSlot(): Boolean {
        if (!isPublisherSlotIdEnabled()) return false
        val id = readStringPreference("renbezo_sample.publisher_slot_id", "")
        return id == "DPA_REMOTE_WEBVIEW" || id == "DPA_APP_INSTALL"
    }

    fun isDismissDelayEnabled(): Boolean {
        return if (settingsSource.isDisplayOverrideEnabled()) {
            when (settingsSource.getDismissDelayEnabled()) {
                "FALSE" -> false
                "TRUE" -> true
                else -> readBooleanFlag(RenbeZoConfigKey.AD_DISMISS_DELAY_ENABLE, "renbezo.register.dismiss_delay_enabled", false)
            }
        } else {
            readBooleanFlag(RenbeZoConfigKey.AD_DISMISS_DELAY_ENABLE, "renbezo.register.dismiss_delay_enabled", false)
        }
    }

    /**
     * Under the display override, the seconds come from settingsSource unconditionally, with no
     * string fallthrough as the boolean getters have.
     */
    fun getAdDismissDelaySeconds(): Int {
        return if (settingsSource.isDisplayOverrideEnabled()) {
            settingsSource.getDismissDelaySeconds()
        } else {
            readIntFlag(RenbeZoConfigKey.AD_DISMISS_DELAY_SECONDS, "renbezo.register.dismiss_delay_seconds", 0)
        }
    }

    /**
     * With the override on, "FALSE" gives END_CARD_NONE and "TRUE" gives END_CARD_FULL. Otherwise,
     * the stored or remote int is used as an index into EndCardAffordance.values(). It must
     * therefore be a valid ordinal, because an out-of-range value throws
     * ArrayIndexOutOfBoundsException.
     */
    fun getEndCardAffordance(): EndCardAffordance {
        return if (settingsSource.isDisplayOverrideEnabled()) {
            when (settingsSource.getEndCardAffordance()) {
                "FALSE" -> EndCardAffordance.END_CARD_NONE
                "TRUE" -> EndCardAffordance.END_CARD_FULL
                else -> EndCardAffordance.values()[readIntFlag(RenbeZoConfigKey.END_CARD_AFFORDANCE, "renbezo.register.end_card_affordance", 0)]
            }
        } else {
            EndCardAffordance.values()[readIntFlag(RenbeZoConfigKey.END_CARD_AFFORDANCE, "renbezo.register.end_card_affordance", 0)]
        }
    }

    fun getEndCardDismissDelaySeconds(): Int {
        return if (settingsSource.isDisplayOverrideEnabled()) {
            settingsSource.getEndCardDismissDelaySeconds()
        } else {
            readIntFlag(RenbeZoConfigKey.AD_END_CARD_DISMISS_DELAY_SECONDS, "renbezo.register.end_card_dismiss_delay_seconds", 0)
        }
    }

    /**
     * The registration timeout and last-call timestamp are read and written only locally. They
     * return 0 when nothing is stored or the preferences are unavailable.
     */
    fun getRegisterTimeoutSeconds(): Long {
        return readLongPreference("renbezo.register_timeout_seconds", 0L)
    }

    fun setRegisterTimeoutSeconds(timeoutSeconds: Long) {
        writeLongPreference("renbezo.register_timeout_seconds", timeoutSeconds)
    }

    fun getLastCallTimestamp(): Long {
        return readLongPreference("renbezo.register_last_call_timestamp", 0L)
    }

    fun setRegisterLastCallTimestamp(timestamp: Long) {
        writeLongPreference("renbezo.register_last_call_timestamp", timestamp)
    }

    fun getEndpointLoggingWhitelist(): String {
        return remoteConfig.getString(RenbeZoConfigKey.ENDPOINT_LOGGING_WHITELIST)
    }

    fun isForceRegistration(): Boolean {
        return readBooleanPreference("renbezo.register.force_registration", false)
    }

    /**
     * The Force, Log and Enable getters read remoteConfig directly and are unaffected by overrides
     * or by COF being disabled.
     */
    fun isForceCofTrackUrl(): Boolean {
        return remoteConfig.getBoolean(RenbeZoConfigKey.FORCE_COF_TRACK_URL)
    }

    fun isForceCofGetUrl(): Boolean {
        return remoteConfig.getBoolean(RenbeZoConfigKey.FORCE_COF_GET_URL)
    }

    fun isForceCofRegisterUrl(): Boolean {
        return remoteConfig.getBoolean(RenbeZoConfigKey.FORCE_COF_REGISTER_URL)
    }

    fun isForceCofInitUrl(): Boolean {
        return remoteConfig.getBoolean(RenbeZoConfigKey.FORCE_COF_INIT_URL)
    }

    fun isLogCountry(): Boolean {
        return remoteConfig.getBoolean(RenbeZoConfigKey.LOG_COUNTRY)
    }

    fun isLogEndpoint(): Boolean {
        return remoteConfig.getBoolean(RenbeZoConfigKey.LOG_ENDPOINT)
    }

    fun isDpaAdsEnabled(): Boolean {
        return remoteConfig.getBoolean(RenbeZoConfigKey.ENABLE_DPA_ADS)
    }

    fun isRemoteWebviewAdsEnabled(): Boolean {
        return remoteConfig.getBoolean(RenbeZoConfigKey.ENABLE_REMOTE_WEBVIEW_ADS)
    }

    fun isDpaRemoteWebviewAdsEnabled(): Boolean {
        return remoteConfig.getBoolean(RenbeZoConfigKey.ENABLE_DPA_REMOTE_WEBVIEW_ADS)
    }

    fun isDpaAppInstallAdsEnabled(): Boolean {
        return remoteConfig.getBoolean(RenbeZoConfigKey.ENABLE_DPA_APP_INSTALL_ADS)
    }

    /**
     * The app and bundle ids return "" until setAppId or setBundleId has stored a value.
     */
    fun getAppId(): String {
        return readStringPreference("renbezo.register.app_id", "")
    }

    fun getBundleId(): String {
        return readStringPreference("renbezo.register.bundle_id", "")
    }

    /**
     * These minimum durations bypass COF. Without the display override they read only the local
     * value that the matching setter writes, so the setters here do take effect.
     */
    fun getTopSnapMinimumDurationSeconds(): Int {
        return if (settingsSource.isDisplayOverrideEnabled()) {
            settingsSource.getTopSnapMinimumDurationSeconds()
        } else {
            readIntPreference("renbezo.top_snap_minimum_duration_seconds", 0)
        }
    }

    fun getEndCardMinimumDurationSeconds(): Int {
        return if (settingsSource.isDisplayOverrideEnabled()) {
            settingsSource.getEndCardMinimumDurationSeconds()
        } else {
            readIntPreference("renbezo.end_card_minimum_duration_seconds", 0)
        }
    }

    /**
     * Unlike the other boolean flags, this one defaults to true. With COF disabled and nothing
     * stored, it is therefore on.
     */
    fun isGrapheneLiteEnabled(): Boolean {
        return if (settingsSource.isGrapheneOverrideEnabled()) {
            when (settingsSource.getGrapheneEnabled()) {
                "FALSE" -> false
                "TRUE" -> true
                else -> readBooleanFlag(RenbeZoConfigKey.GRAPHENE_LITE_ENABLE, "renbezo.graphene.enalbe", true)
            }
        } else {
            readBooleanFlag(RenbeZoConfigKey.GRAPHENE_LITE_ENABLE, "renbezo.graphene.enalbe", true)
        }
    }

    /**
     * Without the override and with COF disabled, the default is 10 percent, and
     * setGrapheneSamplePercent writes the key read here.
     */
    fun getGrapheneLiteSamplePercent(): Int {
        return if (settingsSource.isGrapheneOverrideEnabled()) {
            settingsSource.getGrapheneSamplePercent()
        } else {
            readIntFlag(RenbeZoConfigKey.GRAPHENE_LITE_SAMPLE_RATE, "renbezo.graphene.sample_percent", 10)
        }
    }

    fun isHeaderBiddingEnabled(): Boolean {
        return if (settingsSource.isHeaderBiddingOverrideEnabled()) {
            when (settingsSource.getHeaderBiddingEnabled()) {
                "FALSE" -> false
                "TRUE" -> true
                else ->
                    readBooleanFlag(
                        RenbeZoConfigKey.HEADER_BIDDING_ENABLE,
                        "renbezo.header_bidding.enable",
                        false,
                    )
            }
        } else {
            readBooleanFlag(RenbeZoConfigKey.HEADER_BIDDING_ENABLE, "renbezo.header_bidding.enable", false)
        }
    }

    // Reads the remote config value while COF is enabled, otherwise the locally stored one
    private fun readBooleanFlag(ck: RenbeZoConfigKey, fk: String, d: Boolean) =
        if (isCofEnabled()) remoteConfig.getBoolean(ck) else readBooleanPreference(fk, d)

    /**
     * This is the same choice as readBooleanFlag: while COF is enabled, the local default d is
     * never consulted.
     */
    private fun readIntFlag(ck: RenbeZoConfigKey, fk: String, d: Int) =
        if (isCofEnabled()) remoteConfig.getInt(ck) else readIntPreference(fk, d)

    /**
     * Each reader returns d both when the key is absent and when the preferences could not be
     * obtained.
     */
    private fun readIntPreference(k: String, d: Int): Int = preferences?.getInt(k, d) ?: d

    private fun readBooleanPreference(k: String, d: Boolean): Boolean = preferences?.getBoolean(k, d) ?: d

    private fun readLongPreference(k: String, d: Long): Long = preferences?.getLong(k, d) ?: d

    private fun readStringPreference(k: String, d: String): String = preferences?.getString(k, d) ?: d

    /**
     * Writes use SharedPreferences.apply, so a read right after the call already sees the new
     * value in memory.
     */
    fun setMuteVideoSound(enable: Boolean) {
        return writeBooleanPreference("renbezo.mute_video_sound.enable", enable)
    }

    fun isMuteVideoSound(): Boolean {
        return readBooleanPreference("renbezo.mute_video_sound.enable", false)
    }

    /**
     * This always returns true, and RenbeZoConfigurationProvider.isAdSlotEnabled returns this
     * value for every slot.
     */
    fun alwaysEnabled(): Boolean {
        return true
    }

    fun setTopSnapMinimumDurationSeconds(duration: Int) {
        return writeIntPreference("renbezo.top_snap_minimum_duration_seconds", duration)
    }

    fun setEndCardMinimumDurationSeconds(duration: Int) {
        return writeIntPreference("renbezo.end_card_minimum_duration_seconds", duration)
    }

    /**
     * The publisher-slot switch is read only from local preferences and defaults to false.
     */
    fun isPublisherSlotIdEnabled(): Boolean {
        return readBooleanPreference("renbezo_sample.publisher_slot_id_enable", false)
    }

    /**
     * This method does not check the enable switch; getPublisherSlotType gates it with isDpaSlot
     * first. Any id other than the two DPA names, including "", maps to NOT_APPLICABLE.
     */
    fun getPublisherSlot(): AdSlotType {
        val id = readStringPreference("renbezo_sample.publisher_slot_id", "")
        return when (id) {
            "DPA_REMOTE_WEBVIEW" -> AdSlotType.DPA_REMOTE_WEBVIEW
            "DPA_APP_INSTALL" -> AdSlotType.DPA_APP_INSTALL
            else -> AdSlotType.NOT_APPLICABLE
        }
    }

    fun isLogAppIdEnabled(): Boolean {
        return remoteConfig.getBoolean(RenbeZoConfigKey.ENABLE_LOG_APP_ID)
    }

    fun setGrapheneSamplePercent(percent: Int) {
        return writeIntPreference("renbezo.graphene.sample_percent", percent)
    }

    fun setGrapheneEnabled(enabled: Boolean) {
        return writeBooleanPreference("renbezo.graphene.enalbe", enabled)
    }

    fun setHeaderBiddingEnabled(enabled: Boolean) {
        return writeBooleanPreference("renbezo.header_bidding.enable", enabled)
    }

    fun setAppId(id: String) {
        return writeStringPreference("renbezo.register.app_id", id)
    }

    fun setBundleId(id: String) {
        return writeStringPreference("renbezo.register.bundle_id", id)
    }

    fun setAge(age: Int) {
        return writeIntPreference("renbezo.register.age", age)
    }

    fun setDismissDelayEnabled(enable: Boolean) {
        return writeBooleanPreference("renbezo.register.dismiss_delay_enabled", enable)
    }

    fun setDismissDelaySeconds(delay: Int) {
        return writeIntPreference("renbezo.register.dismiss_delay_seconds", delay)
    }

    /**
     * The enum's ordinal is stored, so reordering EndCardAffordance changes what previously stored
     * values decode to.
     */
    fun setEndCardAffordance(affordance: EndCardAffordance) {
        return writeIntPreference("renbezo.register.end_card_affordance", affordance.ordinal)
    }

    fun setEndCardDismissDelaySeconds(delay: Int) {
        return writeIntPreference("renbezo.register.end_card_dismiss_delay_seconds", delay)
    }

    /**
     * Writing true makes isCofEnabled return false, which switches every layered flag to the local
     * preferences.
     */
    fun setCofDisabled(disabled: Boolean) {
        return writeBooleanPreference("renbezo.cof.disable", disabled)
    }

    fun setForceRegistration(enable: Boolean) {
        return writeBooleanPreference("renbezo.register.force_registration", enable)
    }

    fun setCofPersistDisabled(disabled: Boolean) {
        return writeBooleanPreference("renbezo.cof.persist.disable", disabled)
    }

    /**
     * This writes the local key that isAdDisabled reads only when COF is disabled and no override
     * decides.
     */
    fun setRegisterDisabledAds(enable: Boolean) {
        return writeBooleanPreference("renbezo.register_disabled_ads", enable)
    }

    /**
     * When the editor is null, the write is silently skipped. Otherwise the one shared editor is
     * reused and each write ends with apply.
     */
    private fun writeBooleanPreference(k: String, v: Boolean) {
        editor?.let { it.putBoolean(k, v); it.apply() }
    }

    private fun writeIntPreference(k: String, v: Int) {
        editor?.let { it.putInt(k, v); it.apply() }
    }

    private fun writeLongPreference(k: String, v: Long) {
        editor?.let { it.putLong(k, v); it.apply() }
    }

    private fun writeStringPreference(k: String, v: String) {
        editor?.let { it.putString(k, v); it.apply() }
    }

    /**
     * The fetch happens once. A null result is cached as well, so the failure is logged only the
     * first time and storage is not asked again.
     */
    private val preferences: SharedPreferences? by lazy {
        storage.getPreferences().also {
            if (it == null) logger.log(TAG, "Fetch preference failed: Preference is null!")
        }
    }

    /**
     * The editor is derived from the cached preferences and created once, so every write helper
     * shares this single Editor.
     */
    private val editor: SharedPreferences.Editor? by lazy {
        preferences?.edit().also {
            if (it == null) logger.log(TAG, "Fetch editor failed: editor is null!")
        }
    }

    /**
     * COF counts as enabled unless "renbezo.cof.disable" is stored as true, which includes when
     * preferences are unavailable. While it is enabled, every readBooleanFlag and readIntFlag
     * value comes from remoteConfig.
     */
    fun isCofEnabled() = !readBooleanPreference("renbezo.cof.disable", false)

    companion object {
        const val TAG = "RenbeZoPreference"

        // Slot Ids sample
        private val DEFAULT_SLOT_IDS = hashMapOf(
            "APP_INSTALL_VIDEO" to "01aaaaaa-aaaa-aaaa-aaaa-aaaaaaaaaaaa",
            "APP_INSTALL_IMAGE" to "02aaaaaa-aaaa-aaaa-aaaa-aaaaaaaaaaaa",
            "THREEV_VIDEO" to "03aaaaaa-aaaa-aaaa-aaaa-aaaaaaaaaaaa",
            "THREEV_IMAGE" to "04aaaaaa-aaaa-aaaa-aaaa-aaaaaaaaaaaa",
            "REMOTE_WEBVIEW_VIDEO" to "05aaaaaa-aaaa-aaaa-aaaa-aaaaaaaaaaaa",
            "REMOTE_WEBVIEW_IMAGE" to "06aaaaaa-aaaa-aaaa-aaaa-aaaaaaaaaaaa",
            "BOLT_VIDEO_TEST" to "11aaaaaa-aaaa-aaaa-aaaa-aaaaaaaaaaaa",
            "BOLT_IMAGE_TEST" to "12aaaaaa-aaaa-aaaa-aaaa-aaaaaaaaaaaa",
            "NO_FILL" to "90ffffff-ffff-ffff-ffff-ffffffffffff",
            "DPA_REMOTE_WEBVIEW" to "71c77ac7-81b3-481e-a9f9-ae945751fbad",
            "DPA_APP_INSTALL" to "0b1d0fc3-4274-4995-86ea-c271d4aff6da",
        )
    }
}
