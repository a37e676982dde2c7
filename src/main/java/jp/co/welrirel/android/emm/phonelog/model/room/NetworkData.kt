package jp.co.welrirel.android.emm.phonelog.model.room

/**
 * 通信量モデルクラス
 *
 */
data class NetworkData (
    //端末固有ID
    var ssaid: String = "",
    //SIMカード識別IC番号
    var iccid: String = "",
    //SIMの種類IMSI番号
    var imsi: String = "",
    //利用日
    var date: Long = 0L,
    //取得日時(終了時)
    var end_time: Long = 0L,
    //利用量
    var data_usage: Long = 0L,
    //送信判定
    var sent: Boolean = false
)
