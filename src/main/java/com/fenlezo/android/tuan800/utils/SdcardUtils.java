/*
 * Wraps the device's external storage to write, read and delete small text files. Every public
 * method first calls getSdcardState, through isSdcardAvailable or isSdcardWriteable, which
 * refreshes two shared static flags, so they reflect the state at the latest call. Files sit at
 * the storage root joined with pathName and fileName by "/". When storage is not mounted in the
 * needed mode, writes and deletes do nothing and reads return null.
 */
package com.fenlezo.android.tuan800.utils;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class SdcardUtils {
    /**
     * 缓存目录可用用？
     */
    private static boolean isSdcardAvailable=false;
    
    /**
     * 缓存目录可写?
     */
    private static boolean isSdcardWriteable=false;
    
    /**
     * 获取手机SDCARD的状况。
     */
    private static void getSdcardState(){
        // Mounted gives read and write, mounted read-only gives read only, and any other state,
        // such as removed or unmounted, clears both flags.
        String status=Environment.getExternalStorageState();
        if(Environment.MEDIA_MOUNTED.equals(status)){
            //读写
            isSdcardWriteable=true;
            isSdcardAvailable=true;
        }else if(Environment.MEDIA_MOUNTED_READ_ONLY.equals(status)){
            isSdcardWriteable=false;
            isSdcardAvailable=true;
        }else{
            //不能用
            isSdcardWriteable=false;
            isSdcardAvailable=false;
        }
    }
    
    
    public static boolean isSdcardAvailable() {
        getSdcardState();
        return isSdcardAvailable;
    }

    public static boolean isSdcardWriteable() {
        getSdcardState();
        return isSdcardWriteable;
    }

    /**
     * 将字符串写入SD卡
     * @param pathName 路径
     * @param fileName 文件名
     * @param s 要写入的字符串
     * @param append 是否追加
     */
    public static void writeString(String pathName, String fileName, String s, boolean append) {
        FileWriter fw = null;

        // Writing needs the read-write state; on read-only or missing storage the call returns
        // without writing.
        if (isSdcardWriteable()) {
            try {
                File file = new File(getSdcardDirectory() + "/" + pathName);

                if (!file.exists()) {
                    // mkdir creates only the last directory level, so any parents inside pathName
                    // must already exist, or the FileWriter below throws and the exception is
                    // printed.
                    file.mkdir();

                }
                // With append false the file is truncated; with true the string is added at its
                // end.
                fw = new FileWriter(file.getAbsolutePath() + "/" + fileName, append);
                fw.write(s);
                fw.flush();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fw != null) {
                    try {
                        fw.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

    }

    /**
     * 将字符串读取
     * @param pathName 路径
     * @param fileName 文件名
     */
    public static String readString(String pathName, String fileName) {
        String s = null;
        if (isSdcardAvailable()) {
            StringBuilder sb = new StringBuilder();
            BufferedReader br = null;
            try {
                String sLine;
                File file = new File(getSdcardDirectory() + "/" + pathName + "/" + fileName);
                if (file.exists()) {
                    br = new BufferedReader(new FileReader(file));

                    // readLine strips line terminators, so a file holding "a\nb" comes back as
                    // "ab".
                    while ((sLine = br.readLine()) != null) {
                        sb.append(sLine);
                    }
                } else {
                    // A missing file returns null, unlike an existing empty file, which yields "".
                    return s;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
            // After an IOException the text read before the failure is still returned.
            s = sb.toString();
        }
        return s;
    }
    
    /**
     * 获取缓存目录的路径
     */
    public static String getSdcardDirectory(){
        if(isSdcardAvailable()){
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }       
        return "";
    }
    
    /**
     * 删除SDCARD 上的文件
     */
    public static void deleteFile(String pathName, String fileName){
        if(isSdcardAvailable()){
            try{
                // Existence is checked first; any exception during deletion is ignored, and the
                // result of delete is not reported.
                File file=new File(getSdcardDirectory()+"/" + pathName, fileName);
                if(file.exists()){
                    file.delete();
                }
            }catch(Exception e){
            }
        }
        
    }
}
