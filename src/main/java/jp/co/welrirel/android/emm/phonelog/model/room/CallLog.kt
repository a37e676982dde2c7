package jp.co.welrirel.android.emm.phonelog.model.room

/**
 * 通話ログモデルクラス
 *
 */
data class CallLog (
    //端末固有ID
    var ssaid: String = "",
    //SIMカード識別IC番号
    var iccid: String = "",
    //サブスクリプションID
    var subid: String = "",
    //自局電話番号
    var own_phone_number: String = "",
    //国情報
    var country: String = "",
    //対局電話番号
    var partner_phone_number: String = "",
    //コール種別(1:発信、2:着信)
    var call_direction: Int = 0,
    //通話開始日時
    var start_time: Long = 0L,
    //通話時間(秒)
    var call_duration: Long = 0L,
    //送信判定
    var sent: Boolean = false
)
