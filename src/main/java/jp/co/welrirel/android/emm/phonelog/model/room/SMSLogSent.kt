package jp.co.welrirel.android.emm.phonelog.model.room

/**
 * 通話・SMS送信モデルクラス
 *
 */
data class SMSLogSent (
    //端末固有ID
    var ssaid: String = "",
    //SIMカード識別IC番号
    var iccid: String = "",
    //自局電話番号
    var own_phone_number: String = "",
    //国情報
    var country: String = "",
    //対局電話番号
    var partner_phone: String = "",
    //コール種別
    var call_direction: Boolean = true,
    //取得日時
    var time: Long = 0L
)
