package jp.co.welrirel.android.phonelog.model.room

/**
 * データ通信量のレコード
 *
 * @property ssaid String SSAID
 * @property date Long 日付
 * @property data_usage Long 通信量
 */
data class NetworkDataSent(
    var ssaid: String = "",
    var date: Long = 0L, //日付
    var data_usage: Long = 0L //通信量
)
