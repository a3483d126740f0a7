/*
 * Gives a stable lowercase device id and keeps it in two stores: AppInfo, and small encrypted
 * files in a ".uts" folder on external storage, named after the manufacturer. getDeviceId checks
 * AppInfo first, then the file, and only when both are empty builds a new id as the MD5 of IMEI +
 * MAC + salt. getImei and getMac follow the same AppInfo, then file, then system lookup order.
 * Each call writes the result back to both stores, so a value found in one store refills the
 * other. The files are read or written only while external storage is mounted.
 */
package com.dalterio.framework.deviceid;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.dalterio.framework.config.AppInfo;
import com.dalterio.framework.util.CipherHelper;
import com.dalterio.framework.util.IdGenerator;
import com.dalterio.open.common.DeviceUtils;
import com.dalterio.open.common.EncryptUtils;
import com.dalterio.open.common.PhoneUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class DeviceIdProvider {

    /**
     * Suffixes added to the manufacturer name to form cache file names, e.g.
     * "<manufacturer>_Imei"; the device id file has no suffix.
     */
    private static final String IMEI_SUFFIX = "_Imei";
    private static final String MAC_SUFFIX = "_Mac";
    /**
     * Same key for CipherHelper.encrypt on write and decrypt on read, so changing it makes the
     * existing cache files unreadable.
     */
    private static final String CIPHER_KEY = "YOUR_CIPHER_KEY";
    private static final String SIGN_SALT = "YOUR_DEVICE_ID_SALT";
    private static final String DIR_NAME = ".uts";

    private static DeviceIdProvider instance;

    private DeviceIdProvider() {

    }

    /**
     * The null check is repeated inside the lock, so two threads that both saw null in getInstance
     * still share one instance.
     */
    private static DeviceIdProvider createInstance() {
        synchronized (DeviceIdProvider.class) {
            if (instance == null) {
                instance = new DeviceIdProvider();
            }
            return instance;
        }
    }

    public static DeviceIdProvider getInstance() {
        return instance == null ? createInstance() : instance;
    }

    public String getDeviceId(Context context) {
        String deviceId = AppInfo.getDeviceId(context);
        if (TextUtils.isEmpty(deviceId)) {
            // readCachedValue returns null for a missing or empty file, so the emptiness check
            // below covers both cases.
            deviceId = readCachedValue(getManufacturerName());
        }
        if(TextUtils.isEmpty(deviceId)) {
            deviceId = generateDeviceId(context);
        }
        // Written back on every call, so if the file or AppInfo has been cleared, it is refilled
        // from the other store.
        writeCachedValue(getManufacturerName(), deviceId);
        AppInfo.setDeviceId(context, deviceId);//更新本地数据
        // The stored value keeps its case and only the returned value is lowercased, e.g. a stored
        // "AbC" returns "abc".
        return deviceId.toLowerCase();
    }

    private String generateDeviceId(Context context) {
        String imei = getImei(context);
        String mac = getMac(context);

        // "0" is what getImei returns when it finds nothing, so it counts as missing, like empty
        // and "null", and gets a random IdGenerator value instead.
        if(TextUtils.isEmpty(imei) || imei.equals("null") || imei.equals("0")){
            imei = IdGenerator.generate();
        }

        if(mac.equals("020000000000") || mac.equals("null") || mac.equals("0")){
            mac = IdGenerator.generate();
        }

        // Random fallbacks are never stored, so a rebuilt id differs from the earlier one;
        // stability comes only from the id cached by getDeviceId.
        return EncryptUtils.encryptMD5ToString(imei + mac +SIGN_SALT);
    }

    public String getMac(Context context){
        String mac = AppInfo.getMac(context);
        if(TextUtils.isEmpty(mac)){
            mac = readCachedValue(getManufacturerName()+ MAC_SUFFIX);
        }
        if (TextUtils.isEmpty(mac)) {
            mac = DeviceUtils.getMacAddress(context);
        }
        if(TextUtils.isEmpty(mac)){
            mac = "0";
        }
        // Strips every character outside [A-Za-z0-9_], e.g. "AA:BB:CC:DD:EE:FF" becomes
        // "AABBCCDDEEFF"; values taken from the caches are normalized too.
        mac = mac.replaceAll("[^\\w]", "");
        AppInfo.setMac(context, mac);
        writeCachedValue(getManufacturerName()+MAC_SUFFIX, mac);
        return mac;
    }

    public String getImei(Context context){
        String imei = AppInfo.getImei(context);
        if(TextUtils.isEmpty(imei)) {
            imei = readCachedValue(getManufacturerName() + IMEI_SUFFIX);
        }

        if(TextUtils.isEmpty(imei)){
            imei = PhoneUtils.getIMEI(context);
        }

        if(TextUtils.isEmpty(imei)){
            // Placeholder for "no IMEI found"; generateDeviceId treats it as missing.
            imei = "0";
        }
        //删除非字母和数字
        imei = imei.replaceAll("[^\\w]","");
        AppInfo.setImei(context, imei);
        writeCachedValue(getManufacturerName()+IMEI_SUFFIX, imei);
        return imei;
    }

    private String getManufacturerName() {
        String manufacturer = DeviceUtils.getManufacturer();
        if(TextUtils.isEmpty(manufacturer)){
            // The manufacturer name prefixes every cache key; "Device" is used when it is empty.
            manufacturer = "Device";
        }
        return manufacturer;
    }

    private String readCachedValue(String key){
        String result = "";
        //只有外部存储可用时才操作本地缓存文件
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File cacheFile = getCacheFile(key);
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(cacheFile));
                String line = "";
                while ((line = reader.readLine()) != null) {
                    // Lines are joined with no separator before decryption, so the file is read
                    // back as one ciphertext string.
                    result += line;
                }
                reader.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
        // Both an empty file and a read failure give null; getCacheFile creates a missing file
        // empty, so a key that was never written also gives null.
        return result.equals("") ? null : CipherHelper.decrypt(result, CIPHER_KEY);
    }

    private void writeCachedValue(String key, String value){
        //只有外部存储可用时才操作本地缓存文件
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            FileWriter writer = null;
            try {
                File cacheFile = getCacheFile(key);
                // false opens the file for overwrite, so each write replaces the whole previous
                // ciphertext.
                writer = new FileWriter(cacheFile.getAbsolutePath(), false);
                writer.write(CipherHelper.encrypt(value, CIPHER_KEY));
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A missing file is created empty. For an empty key or a failed create, the method returns
     * File(""), and the caller's try block catches the I/O error that follows.
     */
    private File getCacheFile(String key) {
        if(!TextUtils.isEmpty(key)){
            try {
                String fileName = getStoreDir() + key;
                File dataFile = new File(fileName);
                if (!dataFile.exists()) {
                    dataFile.createNewFile();
                }
                return dataFile;
            } catch (Exception e) {
                e.printStackTrace();
                return new File("");
            }
        }else{
            return new File("");
        }
    }

    private String getStoreDir() {
        File dir = new File(this.getExternalRoot() + File.separator + DIR_NAME);
        if (!dir.exists()) {
            // mkdir creates only the last directory level, so the root from getExternalRoot must
            // already exist.
            dir.mkdir();
        }
        return this.getExternalRoot() + File.separator + DIR_NAME + File.separator;
    }

    private String getExternalRoot() {
        File sdFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator);
        try {
            if (!sdFile.exists() || sdFile.isDirectory()) {
                sdFile.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sdFile.getAbsolutePath();
    }
}
