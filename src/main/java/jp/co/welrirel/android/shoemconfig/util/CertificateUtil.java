/*
 * Installs and removes certificates on the device through DevicePolicyManager, and picks the route
 * from the extension of the given path. A pfx or p12 file is opened as a PKCS12 key store by
 * getPkcs12Data, and its first non-empty alias, private key and chain are passed to installKeyPair
 * or removeKeyPair. Any other extension is read whole, turned into PEM text by getCertBuffer and
 * passed to the CA certificate calls. Both public paths catch every exception and report failure
 * only as a false return.
 */
package jp.co.welrirel.android.shoemconfig.util;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Enumeration;

public class CertificateUtil {
    
    private static final String TAG = CertificateUtil.class.getSimpleName();
    
    /**
     * Extensions are compared case-sensitively with equals, so "P12" or "PEM" fall through to the
     * CA-certificate branch and then, in getCertBuffer, to the DER conversion.
     */
    private static final String EXT_PEM = "pem";
    private static final String EXT_CRT = "crt";
    private static final String EXT_CER = "cer";
    private static final String EXT_DER = "der";
    private static final String EXT_PFX = "pfx";
    private static final String EXT_P12 = "p12";
    
    private static final String BEGIN_CERTIFICATE = "-----BEGIN CERTIFICATE-----";
    private static final String END_CERTIFICATE   = "-----END CERTIFICATE-----";
    
    /**
     * Fetched once in the constructor; every install and remove call goes through it with a null
     * admin component.
     */
    private DevicePolicyManager mDPM = null;
    
    private Context mContext;
    
    /**
     * Carries what getPkcs12Data reads from one key-store entry; it is built only when a non-empty
     * alias was found.
     */
    class Pkcs12Data {
        private PrivateKey mPrivKey;
        private Certificate[] mCerts;
        private String mAlias;
        
        public Pkcs12Data(final PrivateKey privKey, final Certificate[] certs, final String alias) {
            mPrivKey = privKey;
            mCerts = certs;
            mAlias = alias;
        }
        
        public PrivateKey getPrivateKey() {
            return mPrivKey;
        }
        
        public Certificate[] getCertificates() {
            return mCerts;
        }
        
        public String getAlias() {
            return mAlias;
        }
    }
    
    public CertificateUtil(Context context) {
        mContext = context;
        mDPM = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
    }
    
    /**
     * The empty password is used to load the PKCS12 store and read its key; the other formats
     * ignore the password.
     */
    public boolean installCert(final String certPath) {
        return installCert(certPath, "");
    }
    
    public boolean installCert(final String certPath, final String password) {
        boolean result = false;

        // A null context or a null or empty path returns false before any logging or file access.
        if (mContext == null || TextUtils.isEmpty(certPath)) {
            return result;
        }

        LogUtil.i(TAG, "installCert [in]");
        // The extension is the text after the last dot, so "/sdcard/ca.cert.pem" gives "pem"; a
        // path with no dot gives "" and is handled as a DER certificate.
        final int index = certPath.lastIndexOf(".");
        final String fileExt;
        if (index != -1) {
            fileExt = certPath.substring(index + 1);
        } else {
            fileExt = "";
        }
        LogUtil.d(TAG, "installCert: fileExt=" + fileExt);
        
        try {
            if (EXT_PFX.equals(fileExt) || EXT_P12.equals(fileExt)) {
                Pkcs12Data data = getPkcs12Data(certPath, password);
                if (data != null) {
                    String alias = data.getAlias();
                    // The key is installed under the alias stored in the file; the final true
                    // requests that this app be granted access to the installed key.
                    result = mDPM.installKeyPair(null, data.getPrivateKey(), data.getCertificates(), alias, true);
                    LogUtil.d(TAG, "installCert: [PKCS12 format] alias=" + alias + " result=" + result);
                }
            } else {
                byte[] buffer = Files.readAllBytes(Paths.get(certPath));
                byte[] modifiedBuffer = getCertBuffer(buffer, fileExt);
                // An already installed CA certificate is skipped and leaves result false, so false
                // does not by itself mean an error.
                boolean hasInstalled = mDPM.hasCaCertInstalled(null, modifiedBuffer);
                LogUtil.d(TAG, "installCert: hasInstalled=" + hasInstalled);
                if (!hasInstalled) {
                    result = mDPM.installCaCert(null, modifiedBuffer);
                    LogUtil.d(TAG, "installCert: installCaCert result=" + result);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.i(TAG, "installCert: result=" + result + " [out]");
        return result;
    }
    
    public boolean uninstallCert(final String certPath) {
        return uninstallCert(certPath, "");
    }
    
    public boolean uninstallCert(final String certPath, final String password) {
        boolean result = false;

        if (mContext == null || TextUtils.isEmpty(certPath)) {
            return result;
        }

        LogUtil.i(TAG, "uninstallCert [in]");
        final int index = certPath.lastIndexOf(".");
        final String fileExt;
        if (index != -1) {
            fileExt = certPath.substring(index + 1);
        } else {
            fileExt = "";
        }
        LogUtil.d(TAG, "uninstallCert: fileExt=" + fileExt);
        
        try {
            if (EXT_PFX.equals(fileExt) || EXT_P12.equals(fileExt)) {
                Pkcs12Data data = getPkcs12Data(certPath, password);
                if (data != null) {
                    String alias = data.getAlias();
                    // Removal uses the alias read from the file, so the same file and password
                    // must still open for the uninstall to work.
                    result = mDPM.removeKeyPair(null, alias);
                    LogUtil.d(TAG, "uninstallCert: [PKCS12 format] alias=" + alias + " result=" + result);
                }
            } else {
                // Set to true in advance because uninstallCaCert returns nothing; only an
                // exception from reading or removing turns it false.
                result = true;
                byte[] buffer = Files.readAllBytes(Paths.get(certPath));
                byte[] modifiedBuffer = getCertBuffer(buffer, fileExt);
                mDPM.uninstallCaCert(null, modifiedBuffer);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        LogUtil.i(TAG, "uninstallCert: result=" + result + " [out]");
        return result;
    }
    
    private Pkcs12Data getPkcs12Data(final String certPath, final String password) {
        Pkcs12Data data = null;
        // A null password returns null before any loading; the public overloads pass "" instead of
        // null.
        if (certPath == null || password == null) {
            return data;
        }
        
        try {
            KeyStore pkcs12KeyStore = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(new File(certPath))) {
                // A wrong password or an unreadable file throws here and is caught below, so the
                // method returns null.
                pkcs12KeyStore.load(in, password.toCharArray());
            }
            Enumeration<String> aliases = pkcs12KeyStore.aliases();
            String alias = "";
            // The first non-empty alias in enumeration order wins and later entries are ignored;
            // if every alias is empty, alias stays "".
            while (aliases.hasMoreElements()) {
                alias = aliases.nextElement();
                if (!TextUtils.isEmpty(alias)) {
                    break;
                }
            }
            // no usable alias in the key store
            if (TextUtils.isEmpty(alias)) {
                return data;
            }
            // The same password that opened the store is used to decrypt the key.
            PrivateKey privKey = (PrivateKey)pkcs12KeyStore.getKey(alias, password.toCharArray());
            Certificate[] certs = pkcs12KeyStore.getCertificateChain(alias);
            data = new Pkcs12Data(privKey, certs, alias);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return data;
    }
    
    /**
     * Returns PEM bytes for the CA calls: cer and crt count as PEM only if they contain the BEGIN
     * marker, pem always counts as PEM, and der or any other extension is treated as binary and
     * encoded.
     */
    private byte[] getCertBuffer(final byte[] buffer, final String fileExt) {
        boolean pemFormat = false;
        String modifiedCert;
        if (EXT_CER.equals(fileExt) || EXT_CRT.equals(fileExt)) {
            String str = new String(buffer);
            pemFormat = str.contains(BEGIN_CERTIFICATE);
        } else if (EXT_PEM.equals(fileExt)) {
            pemFormat = true;
        } else if (EXT_DER.equals(fileExt)) {
            pemFormat = false;
        }
        if (pemFormat) {
            String s = new String(buffer);
            LogUtil.d(TAG, "getCertBuffer: [PEM format] raw Cert=" + s);
            // Any text before the BEGIN marker is dropped. For example, "subject=x\n-----BEGIN
            // CERTIFICATE-----..." keeps everything from the marker to the end.
            int index = s.indexOf(BEGIN_CERTIFICATE);
            if (index != -1) {
                // substring BEGIN ～ 終端
                modifiedCert = s.substring(index);
            } else {
                // A pem file without the marker is passed on unchanged.
                modifiedCert = s;
            }
        } else {
            LogUtil.d(TAG, "getCertBuffer: [DER format]");
            // Base64.DEFAULT wraps lines and ends the output with a newline, so END_CERTIFICATE
            // can follow base64Str directly.
            String base64Str = Base64.encodeToString(buffer, Base64.DEFAULT);
            // PEMフォーマットの文字列に修正
            modifiedCert = BEGIN_CERTIFICATE + "\n" + base64Str + END_CERTIFICATE + "\n";
        }
        LogUtil.d(TAG, "getCertBuffer: modified Cert=" + modifiedCert);
        // This conversion, like new String above, uses the platform default charset.
        return modifiedCert.getBytes();
    }
}
