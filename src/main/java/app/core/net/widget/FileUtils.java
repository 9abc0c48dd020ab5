/*
 * Small file helpers: timestamp text for file names, deletion of a single file or a whole folder
 * tree, folder creation and a debug logger. getTimestamp feeds formatTimestamp, and BitmapUtils2
 * uses the result for image names. deleteFolder recurses through itself and calls deleteFile for
 * each plain file.
 */
package app.core.net.widget;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

public class FileUtils {
    public static final String logTag = "G0VzS\u011aG0VzS\u040d\u011a";

    /**
     * 格式化时间戳：
     * @param pattern 转换格式 例：yyyyMMdd
     * @return pattern + random(9w) + 10000
     */
    public static String formatTimestamp(String pattern) {
        // A null or empty pattern falls back to the date alone.
        if (TextUtils.isEmpty(pattern)){
            pattern = "yyyyMMdd";
        }

        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
        // Uses the device's current local time.
        String timestamp = sdf.format(Calendar.getInstance().getTime());

        /* 随机生成一个 10000 - 99999 范围的五位数 */
        Random random = new Random();
        // nextDouble is in [0,1), so the product runs from 0 to just under 90000 and is truncated,
        // then shifted into 10000 to 99999; for example, 0.5 gives 45000 + 10000 = 55000.
        int num = (int)(random.nextDouble() * 90000) + 10000;

        return timestamp + "_" + num;
    }

    /**
     * 获取时间戳：
     * @return yyyyMMdd_HHmmss + random(9w) + 10000
     */
    public static String getTimestamp(){
        return formatTimestamp("yyyyMMdd_HHmmss");
    }

    /**
     * 删除指定文件
     *
     * @param path 文件路径
     *
     * @return boolean 删除结果
     */
    public static boolean deleteFile(String path) {
        // An empty path and a file that does not exist both count as success.
        if (TextUtils.isEmpty(path)){
            return true;
        }

        File file = new File(path);
        return !file.exists() || file.delete();
    }

    /**
     * 删除文件夹
     *
     * @param folderPath 文件夹路径
     *
     * @return boolean 是否删除成功。true：删除成功, false: 删除失败。
     */
    public static boolean deleteFolder(String folderPath) {
        boolean isFlag = true;
        // A null folderPath throws NullPointerException here.
        if (!folderPath.endsWith(File.separator)) {
            folderPath = folderPath + File.separator;
        }

        File dirFile = new File(folderPath);
        // 此目录不存在或非法文件夹路径
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            log("deleteFolder(): ", "删除目录失败, ", folderPath, "不存在！");
            return false;
        }

        // listFiles returns null on an I/O error, and that case is treated like an empty folder.
        File[] files = dirFile.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                // The loop stops at the first child that can't be removed, leaving the remaining
                // children and returning false.
                isFlag = true;
                if (file.isFile()) {
                    isFlag = deleteFile(file.getAbsolutePath());
                    if (!isFlag){
                        break;
                    }
                } else if (file.isDirectory()) {
                    isFlag = deleteFolder(file.getAbsolutePath());
                    if (!isFlag){
                        break;
                    }
                }
            }
        }

        // The folder itself is deleted only after every child has been removed; an empty folder
        // reaches this line with isFlag still true.
        return isFlag && dirFile.delete();
    }

    /**
     * 创建文件夹
     *
     * @param folderPath 文件夹路径
     * @return 创建结果描述
     */
    public static String createFolder(String folderPath){
        // Reports one of three Chinese messages instead of a boolean, so callers have to compare
        // the text.
        String msg = "";
        File mFolder = new File(folderPath);

        if (!mFolder.exists()) {
            // mkdirs also creates any missing parent folders.
            if(mFolder.mkdirs()){
                msg = "创建文件夹成功";
            }else {
                msg = "创建文件夹失败";
            }
            return msg;
        }

        if (mFolder.isFile()) {
            if(mFolder.mkdirs()){
                msg = "创建文件夹成功";
            }else {
                msg = "创建文件夹失败";
            }
        } else {
            msg = "文件夹已存在，无需创建";
        }

        return msg;
    }


    public static void log(String... args) {
        StringBuilder msg = new StringBuilder();

        if(args != null && args.length > 0){
            for (String arg : args){
                msg.append(arg);
            }
        }
        Log.d(logTag, msg.toString());
    }
}
