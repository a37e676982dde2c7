/*
 * Forces or releases encryption of removable storage through the device policy service, then
 * remounts each removable volume and reports the outcome with a toast and an int code.
 * setSDCardEncryptForce drives the flow in this order: it binds the shared policy handles, checks
 * support from system properties, calls the policy method reflectively, writes the encryption
 * property when forcing, and remounts the volumes that getRemovableStoragePaths returns, using an
 * API chosen by SDK level. The toast texts, the policy handles and the mount lock are static, so
 * every instance shares them. The constructor sets the context and the texts that the other calls
 * rely on.
 */
package jp.co.welrirel.android.shoemconfig.service;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.IBinder;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.os.storage.IMountService;
import android.os.storage.IStorageManager;
import android.os.storage.StorageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import jp.co.welrirel.android.shoemconfig.R;
import jp.co.welrirel.android.shoemconfig.admin.AdminReceiver;
import jp.co.welrirel.android.shoemconfig.util.DBGLog;

/**
 *  SDカード制限処理クラス
 *
 */
public class SDCardRestrictionSetting {

    /**
     * Static, so every instance serializes its unmount and mount calls on the same monitor.
     */
    static private final Object lock = new Object();

    private Context mContext = null;	// コンテキスト
	
	/**
	 * Bound once by setDevicePolicy on first use and then reused by every instance, because the
	 * null check there skips rebinding.
	 */
	private static DevicePolicyManager mDevicePolicyManager = null;
	private static ComponentName mAdminReceiver = null;

	/**
	 * Static but reloaded by each constructor, so every instance uses the texts loaded by the most
	 * recently built one.
	 */
	private static String TOAST_TEXT_SD_ENCRYPT_FORCED = null;
	private static String TOAST_TEXT_SD_ENCRYPT_NOT_FORCED = null;
	private static String TOAST_TEXT_SD_ENCRYPT_CANNOT = null;
	private static String TOAST_TEXT_SD_ENCRYPT_FAILED = null;
	private static String TOAST_TEXT_SD_ENCRYPT_ALREADY_FORCED = null;
	private static String TOAST_TEXT_SD_ENCRYPT_ALREADY_NOT_FORCED = null;
	
	/**
	 * Codes returned by setSDCardEncryptForce; SD_FORCE_LOCK is the code for a forcing request
	 * that did not take effect.
	 */
	private static final int SD_FORCE_SUCCESS = 0;
	private static final int SD_FORCE_UNLOCK = 1;
	private static final int SD_FORCE_LOCK = 2;
	private static final int SD_FORCE_SD_CANNOT = 3;
	
	/**
     * コンストラクタ
     *
     * コンテキストを保持します。
     * ToastのText用リソースを取得します。
     *
     * @param context Context type.
     *
     */
    SDCardRestrictionSetting(Context context) {
    	
        // mContext is set first so it stays usable even if a lookup throws; a failed lookup is
        // only logged and leaves that text and the ones after it as they were.
        try {
            mContext = context;
            TOAST_TEXT_SD_ENCRYPT_FORCED = context.getResources().getString(R.string.toast_text_sd_encrypt_forced);
            TOAST_TEXT_SD_ENCRYPT_NOT_FORCED = mContext.getResources().getString(R.string.toast_text_sd_encrypt_not_forced);
            TOAST_TEXT_SD_ENCRYPT_CANNOT = mContext.getResources().getString(R.string.toast_text_sd_encrypt_cannot);
            TOAST_TEXT_SD_ENCRYPT_FAILED = mContext.getResources().getString(R.string.toast_text_sd_encrypt_failed);
            TOAST_TEXT_SD_ENCRYPT_ALREADY_FORCED = mContext.getResources().getString(R.string.toast_text_sd_encrypt_already_forced);
            TOAST_TEXT_SD_ENCRYPT_ALREADY_NOT_FORCED = mContext.getResources().getString(R.string.toast_text_sd_encrypt_already_not_forced);
        } catch (Exception e) {
            DBGLog.e(mContext, "SDCardRestrictionSetting#SDCardRestrictionSetting() : " + e);
        }
    }
	
	/**
	 * デバイスポリシーを設定します。
	 *
	 * @param context Context type.
	 *
	 */
	private static void setDevicePolicy(Context context) {
		// Binds only while the manager is still null, so later calls with another context keep the
		// first binding.
		if (mDevicePolicyManager == null) {
			DBGLog.d(context, "set DevicePolicy.");
			mDevicePolicyManager = (DevicePolicyManager) context
					.getSystemService(Context.DEVICE_POLICY_SERVICE);
			mAdminReceiver = new ComponentName(context.getApplicationContext(),
					AdminReceiver.class);
		}
	}
    
	/**
	 * 外部ストレージの暗号化強制を設定します。
	 *
	 * @param disable
	 *            boolean type.
	 *            false:禁止解除(外部ストレージへの暗号化解除状態)
	 *            true:禁止(外部ストレージへの暗号化強制状態)
	 * @return int 結果を返します。
	 *            0:暗号化強制成功 1:暗号化強制解除 2:失敗 3:暗号化不可
	 *
	 */
	public int setSDCardEncryptForce(boolean disable) {

		int ans = SD_FORCE_SUCCESS;
        DBGLog.d(mContext, "SDCardRestrictionSetting#setSDCardRestrictions(" + mContext + ", " + disable + ")");

        DBGLog.d(mContext, "sdEncryption() : disable = " + disable);
        Resources res = mContext.getResources();
        // プロパティ名
        String encryptionProp = res.getString(R.string.prop_sdencryption);
        String encryptionPropForceEncryption = "1";

		// Any Throwable in this block is logged and swallowed, so a failed policy call or remount
		// still ends in the property check below instead of propagating.
		try {
			//デバイスポリシーの設定
			setDevicePolicy(mContext);
			
			//暗号化の可否を判定
			if (!deviceSupportsEncryptionExternal(mContext)){
				DBGLog.showToast(mContext, TOAST_TEXT_SD_ENCRYPT_CANNOT);
				// Returns before the final check, so only the cannot-encrypt toast is shown and
				// neither the policy call nor a remount happens.
				return SD_FORCE_SD_CANNOT;
			} else {
				// getDeclaredMethod searches only the runtime class itself; if the method is
				// absent, the exception goes to the catch and the remount is skipped.
				Method m = mDevicePolicyManager.getClass().getDeclaredMethod("setSdEncrypted", ComponentName.class, boolean.class);
				
				//管理者権限でのSDカードへの暗号化設定
				m.invoke(mDevicePolicyManager, mAdminReceiver, disable);

				String prop = SystemProperties.get(encryptionProp);
				DBGLog.d(mContext, res.getString(R.string.prop_sdencryption) + " : " + prop);
				
				//OSのプロパティを書き替え
				if (disable) {
					// Written only when forcing; when releasing, the property is left as it is.
					SystemProperties.set(encryptionProp, encryptionPropForceEncryption);
				}				
				
				//SDカードの再マウント
				IBinder service = ServiceManager.getService("mount");
				// Holds mount paths on SDK 27 and below but volume ids on SDK 28 and above, which
				// is what the matching mount API receives.
				List<String> sdPaths = getRemovableStoragePaths(mContext);
				DBGLog.d(mContext, "getSDpath : " + sdPaths);

				if(sdPaths != null){
					
					//<=25 N
					if (isLessOreo()){
						// SDK 25 and below: remount through the binder registered under the name
						// "mount".
						IMountService iMountService = IMountService.Stub
								.asInterface(service);

						for (String path : sdPaths) {
							// Unmount only a mounted volume, then mount only if it is now absent;
							// a volume still mounted after unmount is left alone, and one that was
							// never mounted is just mounted.
							if (isMounted(path)) {
								synchronized (lock) {
									DBGLog.d(mContext, "UnMountpath : " + path);
									iMountService.unmountVolume(path, true, false);
								}
							}
							if (!isMounted(path)) {
								synchronized (lock) {
									DBGLog.d(mContext, "Mountpath : " + path);
									iMountService.mountVolume(path);
								}
							}
						}
					//>=28 P
					} else if (isAbovePie()){
					    // SDK 28 and above: unmount and mount are looked up once by reflection and
					    // invoked with each volume id.
					    StorageManager sm = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);

						Method unmount = sm.getClass().getDeclaredMethod("unmount", String.class);
						Method mount = sm.getClass().getDeclaredMethod("mount", String.class);
						for (String path : sdPaths) {
							if (isMounted(path)) {
								synchronized (lock) {
									DBGLog.d(mContext, "unmount : " + path);
									unmount.invoke(sm, path);
								}
							}
							if (!isMounted(path)) {
								synchronized (lock) {
									DBGLog.d(mContext, "mount : " + path);
									mount.invoke(sm, path);
								}
							}
						}
					//O
					} else {
						// SDK 26 and 27: the same "mount" binder is used as the storage manager
						// interface, with the same unmount-then-mount rule.
						IStorageManager iStorageManager = IStorageManager.Stub
								.asInterface(service);

						for (String path : sdPaths) {
							if (isMounted(path)) {
								synchronized (lock) {
									DBGLog.d(mContext, "UnMountpath : " + path);
									// Android 8's hidden signature, which the SDK compiled against here lacks.
									iStorageManager.getClass().getMethod("unmountVolume", String.class, boolean.class, boolean.class)
											.invoke(iStorageManager, path, true, false);
								}
							}
							if (!isMounted(path)) {
								synchronized (lock) {
									DBGLog.d(mContext, "Mountpath : " + path);
									iStorageManager.getClass().getMethod("mountVolume", String.class).invoke(iStorageManager, path);
								}
							}
						}
					}
				}
			}
		} catch (Throwable e) {
			DBGLog.e(mContext, "SDCardRestrictionSetting#setSDCardRestrictions() : " + e);
		}

        // Read again after the try so the result follows the property's actual value: disable true
        // with "1" returns 0, disable false returns 1, and disable true with any other value
        // returns 2.
        String prop = SystemProperties.get(encryptionProp);
        DBGLog.i(mContext, "setSDCardRestrictions() done : isDisable=" + disable + " / " + res.getString(R.string.prop_sdencryption) + ":" + prop);

		// Toast
        if(disable && prop.equals(encryptionPropForceEncryption)){
        	DBGLog.d(mContext, "setSDCardRestrictions() feedback : true ");
            DBGLog.showToast(mContext, TOAST_TEXT_SD_ENCRYPT_FORCED);
        } else if(!disable){
        	DBGLog.d(mContext, "setSDCardRestrictions() feedback : false ");
            DBGLog.showToast(mContext, TOAST_TEXT_SD_ENCRYPT_NOT_FORCED);
            // Releasing is reported as done without checking the property or whether the policy
            // call succeeded.
            ans = SD_FORCE_UNLOCK;
        }else{
            ans = SD_FORCE_LOCK;
        	DBGLog.showToast(mContext, TOAST_TEXT_SD_ENCRYPT_FAILED);
        }

		return ans;
	}
	
	
	/**
	 * プロパティ値で外部ストレージの暗号化可否を判定
	 *
	 * @return boolean 可否を返す。
	 *
	 */	
	private static boolean deviceSupportsEncryptionExternal(Context context) {
		
		// Support is decided in order: a not-support flag of "0" means supported and "1"
		// unsupported; any other value falls to the product model, where six listed models are
		// supported and one is not; for any other model, the tested ro.sh.devb value means
		// unsupported and anything else supported.
		String model =  SystemProperties.get("ro.sh.devb");
		String model2 = SystemProperties.get("ro.product.model");
		String notSupport = SystemProperties.get("vold.sh_sdencryt_notsupport");
		
		switch (notSupport) {
		case "0":
			DBGLog.d(context, "deviceSupportsEncryptionExternal() : sdencryt_notsupport = " + notSupport);
			break;
		case "1":
			DBGLog.d(context, "deviceSupportsEncryptionExternal() : sdencryt_notsupport = " + notSupport);
			return false;
		default:
			switch (model2) {
			case "SHG05":
			case "SHG06":
			case "SHG07":
			case "SHG03":
			case "SHG04":
			case "SHG09":
				DBGLog.d(context, "deviceSupportsEncryptionExternal() : product model = " + model2);
				break;
			case "SHG08":
				DBGLog.d(context, "deviceSupportsEncryptionExternal() : product model = " + model2);
				return false;
				
			default:
				if (model.equals("kd")) {
					DBGLog.d(context, "deviceSupportsEncryptionExternal() : model = " + model);
					return false;
				}
				
				DBGLog.d(context, "deviceSupportsEncryptionExternal() : By old API ");
				break;
			}
		
			break;
		}
		
		return true;		
	}
	
	/**
	 * 指定したパスがマウント済みか
	 *
	 * @param path
	 *            String type. 指定したパス
	 * @return boolean type. 
	      true : マウント済み
	      false : マウントされていない
	 */	
	private static boolean isMounted(String path) {
		// Reads /proc/mounts line by line and returns true at the first line containing path as a
		// substring, false after the last line; a missing file becomes a RuntimeException.
		Scanner s = null;
		try {
			s = new Scanner(new FileInputStream(new File("/proc/mounts")));
			while (s.hasNextLine()) {
				String search = s.nextLine();
				if (search.contains(path)) {
					return true;
				}
			}
			return false;
		} catch (FileNotFoundException e) {
			throw new RuntimeException(e);
		} finally {
			if (s != null) {
				s.close();
			}
		}
	}
	
	/**
	 * SDCardのパスを取得する
	 *
	 * @return List<String> type. SDCardのパス
	 */		
	public static List<String> getRemovableStoragePaths(Context context) {
		
        // Collects removable paths first; on SDK 28 and above with at least one path it translates
        // them into volume ids, otherwise it returns the paths unchanged.
        List<String> storages = new ArrayList<String>();
        List<String> tmpStorages = getRemovableStoragePathsImplement(context);
        
        if (isAbovePie() && tmpStorages.size() > 0) {
        	storages = getRemovableStoragePathsImplementPie(context, tmpStorages);
        } else {
        	storages = tmpStorages;
        }
        
        return storages;
    }
	
	private static List<String> getRemovableStoragePathsImplement(Context context) {
		
		DBGLog.d(context, "getRemovableStoragePathsImplement()");
		
        List<String> result = new ArrayList<String>();
        try {
            StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            Object[] volumes = (Object[]) storageManager.getClass().getDeclaredMethod("getVolumeList").invoke(storageManager);

			for (Object volume : volumes) {
				Method getPath = volume.getClass().getDeclaredMethod("getPath");
				Method isRemovable = volume.getClass().getDeclaredMethod("isRemovable");

				String info = (String) getPath.invoke(volume);
				boolean removable = (Boolean) isRemovable.invoke(volume);

				// Keeps a volume only if it is removable and its path exists on disk.
				if (removable) {
					final File file = new File(info);
					if (file.exists()) {
						result.add(info);
					}
				}
			}

        }catch(ClassCastException e){
            // On any of these four reflection failures the list built so far is returned, which is
            // empty if getVolumeList itself failed.
            DBGLog.e(context, "SDCardRestrictionSetting#getRemovableStoragePathsImplement():ClassCastException : " + e);
        }catch(NoSuchMethodException e){
            DBGLog.e(context, "SDCardRestrictionSetting#getRemovableStoragePathsImplement():NoSuchMethodException : " + e);
        }catch(InvocationTargetException e){
            DBGLog.e(context, "SDCardRestrictionSetting#getRemovableStoragePathsImplement():InvocationTargetException : " + e);
        }catch(IllegalAccessException e){
            DBGLog.e(context, "SDCardRestrictionSetting#getRemovableStoragePathsImplement():IllegalAccessException : " + e);
        }

        return result;
    }
	
	/**
	 * Maps each given path to the id of the volume whose declared path field equals it, reading
	 * the path and id fields of each object from the hidden getVolumes.
	 */
	private static List<String> getRemovableStoragePathsImplementPie(Context context, List<String> tmpStorages) {
		
		DBGLog.d(context, "getRemovableStoragePathsImplementPie()");
		List<String> result = new ArrayList<String>();
		
		try {
			StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
			Method getVolumes = storageManager.getClass().getDeclaredMethod("getVolumes");
			List<Object> volumes = (List<Object>) getVolumes.invoke(storageManager);			
			
			for (Object volume : volumes) {
				Field pathField = volume.getClass().getDeclaredField("path");
				String path = (String) pathField.get(volume);

				DBGLog.d(context, "getRemovableStoragePathsImplementPie() path : " + path);
				
				// Volumes whose path is not among the removable paths are skipped; ids come out in
				// getVolumes order.
				if (tmpStorages.contains(path)) {
					Field idField = volume.getClass().getDeclaredField("id");
					String id = (String) idField.get(volume);
					
					DBGLog.d(context, "getRemovableStoragePathsImplementPie() id : " + id);
					result.add(id);
				}
			}
		} catch (Exception e) {
            // Any failure stops the scan and returns the ids gathered before it.
            DBGLog.e(context, "SDCardRestrictionSetting#getRemovableStoragePathsImplementPie() : " + e);
		} 

		return result;
	}
	
	/**
	 * 28以上であるかを判定する
	 * @return boolean 可否を返す
	 */		
	private static boolean isAbovePie() {
		// O_MR1 is 27, so this is true from SDK 28 upward.
		boolean ans = false;
		
		if (Build.VERSION_CODES.O_MR1 < Build.VERSION.SDK_INT) {
			ans = true;
		}
		
		return ans;
	}
		
	
	/**
	 * 25以下であるかを判定する
	 * @return boolean 可否を返す
	 */		
	private static boolean isLessOreo() {
		// N_MR1 is 25, so this is true for 25 and below; with isAbovePie, that leaves 26 and 27 to
		// the third remount branch.
		boolean ans = false;
		
		// <=25
		if (Build.VERSION_CODES.N_MR1 >= Build.VERSION.SDK_INT) {
			ans = true;
		}
		
		return ans;
	}
	
}
