package jp.co.welrirel.android.emm.phonelog.model.room

/**
 * 電話ログレスポンスモデルクラス
 *
 */
data class PhoneLogResponse (
    //ステータスCode
    var code: String = "",
    //エラーの場合、エラータイプ
    var type: String? = "",
    //エラーの場合、エラーの内容
    var reason: String? = ""
)
