package jp.co.welrirel.android.emm.phonelog.util

import android.content.Context

import jp.co.welrirel.android.shoemconfig.R

/**
 * Phone log data class
 * @param context Context
 */
class PhoneLogItem(context: Context) {
    /**
     * Every accessor passes this same name as the second argument to PreferenceUtil, so all values
     * in this class share one store and differ only by the key passed third.
     */
    private val key_phonelog_db = context.getResources().getString(R.string.key_phonelog)
    /**
     * Keys come from string resources once, at construction. Changing a resource string makes this
     * class read a different entry, so values stored under the old key are no longer reached.
     */
    private val key_phonelog_id =
        context.getResources().getString(R.string.key_phonelog_id)
    private val key_phonelog_initialize_time =
        context.getResources().getString(R.string.key_phonelog_initialize_time)
    private val key_phonelog_calllog_url =
        context.getResources().getString(R.string.key_phonelog_calllog_url)
    private val key_phonelog_smslog_url =
        context.getResources().getString(R.string.key_phonelog_smslog_url)
    private val key_phonelog_datausage_url =
        context.getResources().getString(R.string.key_phonelog_datausage_url)
    private val key_phonelog_state =
        context.getResources().getString(R.string.key_phonelog_state)
    private val key_phonelog_state_call_direction =
        context.getResources().getString(R.string.key_phonelog_state_call_direction)
    private val key_phonelog_state_number =
        context.getResources().getString(R.string.key_phonelog_state_number)
    private val key_phonelog_state_time =
        context.getResources().getString(R.string.key_phonelog_state_time)
    private val key_phonelog_upload_flag =
        context.getResources().getString(R.string.key_phonelog_upload_flag)
    private val key_phonelog_upload_subcription_id =
        context.getResources().getString(R.string.key_phonelog_upload_subcription_id)
    private val key_phonelog_upload_iccid =
        context.getResources().getString(R.string.key_phonelog_upload_iccid)
    private val key_phonelog_upload_imsi =
        context.getResources().getString(R.string.key_phonelog_upload_imsi)
    private val key_phonelog_datausage_permission_changing = context.getResources().getString(R.string.key_phonelog_datausage_permission_changing)
    /**
     * Held so that the default strings can be looked up again on each read. Only the keys are
     * fixed when the object is built.
     */
    private val mContext = context

    /** Phone log ID */
    var phonelog_id: String
        get() {
        val tmp = PreferenceUtil.getSharedPreferencesString(
            mContext, key_phonelog_db, key_phonelog_id
        )
        // A missing ID comes back as an empty string rather than a resource default, so callers
        // cannot tell "never set" from "set to empty".
        return tmp ?: ""
    }

    set(value) {
        PreferenceUtil.setSharedPreferencesString(
            mContext, key_phonelog_db, key_phonelog_id, value
        )
    }

    /** Phone log initialization time */
    var phonelog_initialize_time: Long
        get() {
        // There is no fallback here. When nothing is stored, the result is whatever PreferenceUtil
        // returns for a missing long.
        return PreferenceUtil.getSharedPreferencesLong(
            mContext, key_phonelog_db,
            key_phonelog_initialize_time
        )
    }

    set(value) {
        PreferenceUtil.setSharedPreferencesLong(
            mContext, key_phonelog_db,
            key_phonelog_initialize_time, value
        )
    }

    /**
     * Get URL for uploading call logs.
     * @return URL for uploading call logs
     */
    var phonelog_calllog_url: String
        get() {
        val tmp = PreferenceUtil.getSharedPreferencesString(
            mContext, key_phonelog_db, key_phonelog_calllog_url
        )

        // When nothing has been read for the key, the resource default is returned instead. The
        // setter takes a non-null String, so once a value is stored, this class cannot bring back
        // the default.
        return tmp ?: mContext.getResources().getString(R.string.key_default_phonelog_calllog_url)
    }

    /**
     * Set the URL for uploading call logs.
     * @param value URL for uploading call logs
     */
    set(value) {
        PreferenceUtil.setSharedPreferencesString(
            mContext, key_phonelog_db,
            key_phonelog_calllog_url, value
        )
    }

    /**
     * Gets the URL for uploading SMS logs.
     * @return URL for uploading SMS log
     */
    var phonelog_smslog_url: String
        get() {
        val tmp = PreferenceUtil.getSharedPreferencesString(
            mContext, key_phonelog_db, key_phonelog_smslog_url
        )

        return tmp ?: mContext.getResources().getString(R.string.key_default_phonelog_smslog_url)
    }

    /**
     * Set the URL for uploading SMS logs.
     * @param value URL for uploading SMS logs
     */
    set(value) {
        PreferenceUtil.setSharedPreferencesString(
            mContext, key_phonelog_db,
            key_phonelog_smslog_url, value
        )
    }

    /**
     * Retrieves the URL used to upload data usage.
     * @return URL for data usage upload
     */
    var phonelog_datausage_url: String
        get() {
        val tmp = PreferenceUtil.getSharedPreferencesString(
            mContext, key_phonelog_db, key_phonelog_datausage_url
        )

        return tmp ?: mContext.getResources().getString(R.string.key_default_phonelog_datausage_url)
    }

    /**
     * Sets the URL to upload data usage.
     * @param value URL for data usage upload
     */
    set(value) {
        PreferenceUtil.setSharedPreferencesString(
            mContext, key_phonelog_db,
            key_phonelog_datausage_url, value
        )
    }

    var phonelog_state: Int
        get() {
        // The value is stored as given. This class neither checks nor limits its range.
        return PreferenceUtil.getSharedPreferencesInt(
            mContext, key_phonelog_db,
            key_phonelog_state
        )
    }

    set(value) {
        PreferenceUtil.setSharedPreferencesInt(
            mContext, key_phonelog_db,
            key_phonelog_state, value
        )
    }

    /** Call direction */
    var phonelog_state_call_direction: Int
        get() {
        // The value is stored as given, with no check of its range.
        return PreferenceUtil.getSharedPreferencesInt(
            mContext, key_phonelog_db,
            key_phonelog_state_call_direction
        )
    }

    set(value) {
        PreferenceUtil.setSharedPreferencesInt(
            mContext, key_phonelog_db,
            key_phonelog_state_call_direction, value
        )
    }

    /** Caller phone number */
    var phonelog_state_number: String
        get() {
        val tmp = PreferenceUtil.getSharedPreferencesString(
            mContext, key_phonelog_db, key_phonelog_state_number
        )
        // This falls back to a resource default when nothing has been read, which matches the URL
        // getters rather than the ID getter.
        return tmp ?: mContext.getResources().getString(R.string.key_default_phonelog_state_number)
    }

    set(value) {
        PreferenceUtil.setSharedPreferencesString(
            mContext, key_phonelog_db,
            key_phonelog_state_number, value
        )
    }

    /** Time of the stored phone state */
    var phonelog_state_time: Long
        get() {
        return PreferenceUtil.getSharedPreferencesLong(
            mContext, key_phonelog_db,
            key_phonelog_state_time
        )
    }

    set(value) {
        PreferenceUtil.setSharedPreferencesLong(
            mContext, key_phonelog_db,
            key_phonelog_state_time, value
        )
    }

    /**
     * Gets whether or not the upload was successful.
     * @return Uploaded or not(True=Uploaded,False=Notuploaded)
     */
    var phonelog_upload_flag: Boolean
        get() {
        // There is no fallback in this class. A flag that was never set reads as whatever
        // PreferenceUtil returns for a missing boolean.
        return PreferenceUtil.getSharedPreferencesBoolean(
            mContext, key_phonelog_db,
            key_phonelog_upload_flag
        )
    }

    /**
     * Sets whether the upload was successful.
     * @param value Uploaded or not(True=Uploaded,False=Notuploaded)
     */
    set(value) {
        PreferenceUtil.setSharedPreferencesBoolean(
            mContext, key_phonelog_db,
            key_phonelog_upload_flag, value
        )
    }

    /**
     * Gets the subscription ID for the currently used or last used SIM ID.
     * @return Subscription ID
     */
    var phonelog_upload_subcription_id: Int
        get() {
        // The value is stored as given. A missing entry reads as whatever PreferenceUtil returns
        // for a missing int.
        return PreferenceUtil.getSharedPreferencesInt(
            mContext, key_phonelog_db,
            key_phonelog_upload_subcription_id
        )
    }

    /**
     * Set the subscription ID for the currently used or last used SIM ID.
     * @param value Subscription ID
     */
    set(value) {
        PreferenceUtil.setSharedPreferencesInt(
            mContext, key_phonelog_db,
            key_phonelog_upload_subcription_id, value
        )
    }

    /**
     * Get the ICCID of the SIM ID currently in use or last used.
     * @return ICCID
     */
    var phonelog_upload_iccid: String
        get() {
        val tmp = PreferenceUtil.getSharedPreferencesString(
            mContext, key_phonelog_db, key_phonelog_upload_iccid
        )
        // This falls back to a resource default when nothing has been read for the key.
        return tmp ?: mContext.getResources().getString(R.string.key_default_phonelog_upload_iccid)
    }

    /**
     * Set the ICCID of the SIM ID currently in use or last used.
     * @param value ICCID
     */
    set(value) {
        PreferenceUtil.setSharedPreferencesString(
            mContext, key_phonelog_db,
            key_phonelog_upload_iccid, value
        )
    }

    /**
     * Gets the imsi of the SIM ID currently in use or last used.
     * @return IMSI
     */
    var phonelog_upload_imsi: String
        get() {
        val tmp = PreferenceUtil.getSharedPreferencesString(
            mContext, key_phonelog_db, key_phonelog_upload_imsi
        )
        // This falls back to a resource default when nothing has been read for the key.
        return tmp ?: mContext.getResources().getString(R.string.key_default_phonelog_upload_imsi)
    }

    /**
     * Sets the IMSI for the SIM ID currently in use or last used.
     * @param value IMSI
     */
    set(value) {
        PreferenceUtil.setSharedPreferencesString(
            mContext, key_phonelog_db,
            key_phonelog_upload_imsi, value
        )
    }

    /**
     * Gets the flag indicating that the data usage permission is being changed.
     * @return Granted Flag
     */
    var phonelog_datausage_permission_changing: Boolean
        get() {
        // There is no fallback here. A flag that was never set reads as PreferenceUtil's result
        // for a missing boolean.
        return PreferenceUtil.getSharedPreferencesBoolean(
            mContext, key_phonelog_db,
            key_phonelog_datausage_permission_changing
        )
    }

    /**
     * Sets the flag indicating that the data usage permission is being changed.
     * @param value Flags whether authorization is being granted
     */
    set(value) {
        PreferenceUtil.setSharedPreferencesBoolean(
            mContext, key_phonelog_db,
            key_phonelog_datausage_permission_changing, value
        )
    }
}
