/*
 * Holds one file entry that pairs the name kept in mGcsFileName with a device-side file name, a
 * size and a status code from the constants below. The constructor sets the names and size through
 * the setters. Status is not a constructor argument, so it stays STORED_FILE_STATUS_DEFAULT until
 * setFileStatus is called.
 */
package jp.co.welrirel.android.shoemconfig.util;

public class DownloadFileName {

    /**
     * Status codes are plain ints, and setFileStatus stores any value without checking it against
     * this set.
     */
    public static final int STORED_FILE_STATUS_DEFAULT 		= -1; // 初期値
	public static final int STORED_FILE_STATUS_UPDATE  		=  1; // 更新ファイル
	public static final int STORED_FILE_STATUS_ADD 			=  2; // 追加ファイル
	public static final int STORED_FILE_STATUS_REMOVE  		=  3; // 削除ファイル
	public static final int STORED_FILE_STATUS_MOVE  		=  4; // 移動ファイル
	public static final int STORED_FILE_STATUS_KEEP         =  5; // 処理無ファイル

	private String mGcsFileName;
	private String mDevFileName;
	private int    mFileStatus;
	private long   mFileSize;

	public DownloadFileName(String gcsFileName, String devFileName, long fileSize) {
		mGcsFileName = "";
		mDevFileName = "";
		mFileStatus  = STORED_FILE_STATUS_DEFAULT;
		mFileSize    = 0;

		setGcsFileName(gcsFileName);
		setDevFileName(devFileName);
		setFileSize(fileSize);
	}

	public String getGcsFileName() {
		return mGcsFileName;
	}
	public String getDevFileName() {
		return mDevFileName;
	}
	public void setGcsFileName(String gcsFileName) {
		this.mGcsFileName = gcsFileName;
	}
	public void setDevFileName(String devFileName) {
		this.mDevFileName = devFileName;
	}
	public int getFileStatus() {
		return mFileStatus;
	}
	public void setFileStatus(int fileStatus) {
		mFileStatus = fileStatus;
	}
	public long getFileSize() {
		return mFileSize;
	}
	public void setFileSize(long fileSize) {
		mFileSize = fileSize;
	}
}
