/*
 * Shrinks picture files into JPEG copies and saves bitmaps or base64 image data into the public
 * DCIM/Camera album. getSmallPicFile and getCompressFile both decode through getSmallBitmap, which
 * uses calculateInSampleSize to scale the image down toward a 480x800 box before JPEG encoding.
 * getCompressFile first tries CompressHelper and only falls back to that decode plus a quality
 * loop when the result is still above the limit. Output goes to fixed folders under external
 * storage, named mostly from the current time, and getCompressPath wraps getCompressFile as a path
 * string. The two album savers hand their work to an AsyncTask or ExecutorUtils and report the
 * outcome with a toast.
 */
package com.calsalia.app.maia.webkit.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import com.calsalia.app.maia.base.util.ExecutorUtils;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.base.util.ToastUtils;
import com.calsalia.app.maia.core.util.CompressHelper;
import com.calsalia.app.maia.core.util.MainThreadPostUtils;
import com.calsalia.app.maia.webkit.common.SingleMediaScanner;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class PicCompressUtils {

    private PicCompressUtils() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * 压缩图片
     *
     * @param sourcePicPath 原始图片路径
     */
    public static File getSmallPicFile(Context context, String sourcePicPath) {
        // Returns the written file, or null when the source cannot be decoded or an exception
        // occurs; the file name joins the value stored under the ANDROID_ID key with the current
        // millisecond time.
        File file = null;
        String uid = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        long timeStamp = System.currentTimeMillis();
        String fileName = uid + "_" + timeStamp + ".jpg";
        String filePath = Environment.getExternalStorageDirectory() + "/LongFor/PickPhoto/uploadImg";
        //第一步：获取小图片
        Bitmap smallBmp = getSmallBitmap(sourcePicPath);
        if (smallBmp == null) return null;
        // The JPEG bytes at quality 60 are buffered in memory first, then copied to disk in one
        // write.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        //第二步：压缩图片大小
        smallBmp.compress(Bitmap.CompressFormat.JPEG, 60, baos);
        //第三步：将压缩后的图片写入本地
        FileOutputStream fos = null;


        File dir = new File(filePath);
        if (!dir.exists())
            dir.mkdirs();
        file = new File(dir, fileName);
        try {
            // createNewFile returns false when the name already exists; then nothing is written,
            // but that existing file is still returned by the next line.
            if (file.createNewFile()) {
                fos = new FileOutputStream(file);
                fos.write(baos.toByteArray());
                fos.close();
            }
            return file;
        } catch (Exception e) {
            LogUtils.e(e);
        } finally {
            // The decoded bitmap belongs to this method and is never handed out, so it is recycled
            // whether the write succeeded or threw.
            if (!smallBmp.isRecycled()) {
                smallBmp.recycle();
            }

            try {
                if (fos != null) fos.close();
                baos.close();
            } catch (IOException e) {
                LogUtils.e(e);
            }

            try {
                baos.close();
            } catch (IOException e) {
                LogUtils.e(e);
            }

        }
        // Reached only after an exception. Nothing usable was written, so null is returned.
        return null;

    }

    //应用于压缩图片的工具方法
    private static Bitmap getSmallBitmap(String filePath) {
        // The first decode only fills the size fields and loads no pixels; the sample size then
        // makes the second decode load a reduced bitmap, which is null if the file cannot be
        // decoded.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeFile(filePath, options);
        //识别图片大小
        options.inSampleSize = calculateInSampleSize(filePath, 480, 800);
        options.inJustDecodeBounds = false;
        bitmap = NBSBitmapFactoryInstrumentation.decodeFile(filePath, options);
        return bitmap;
    }

    //计算图片的采样率
    private static int calculateInSampleSize(String filePath, int reqWidth, int reqHeight) {
        // Reads the bounds itself and picks the smaller of the rounded height and width ratios
        // against the target box. Example: a 4000x3000 image gives heightRatio round(3000/800)=4
        // and widthRatio round(4000/480)=8, so 4 is used; an image inside 480x800 keeps 1.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        NBSBitmapFactoryInstrumentation.decodeFile(filePath, options);
        int height = options.outHeight; //获取图片的高度
        int width = options.outWidth; // 获取图片的宽度
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }


    /**
     * @param originalFilePath 要压缩的文件路径
     * @param limitSize        压缩后图片所要达到的文件大小 KB
     */
    public static File getCompressFile(Context context, String originalFilePath, int limitSize) {
        // limitSize is in KB and is converted to bytes with long arithmetic; for example 200
        // becomes 204800.
        long size = limitSize * 1024L;
        File originFile = new File(originalFilePath);
        File parentDir = originFile.getParentFile();
        if (parentDir != null) parentDir.mkdirs();
        // A missing original is handed back unchanged as a File that does not exist, and no
        // compression is attempted.
        if (!originFile.exists())
            return originFile;
        File compressFile = CompressHelper.getDefault(context).compressToFile(context, originFile);
        // Only when CompressHelper's output is still above the byte limit is the original decoded
        // again and re-encoded here; the CompressHelper file is then not the one returned.
        if (compressFile.length() > size) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            Bitmap image = getSmallBitmap(originFile.getAbsolutePath());
            if (image == null) return null;
            int optionsCompress = 90; //压缩的百分比
            image.compress(Bitmap.CompressFormat.JPEG, optionsCompress, baos);   //质量压缩方法，把压缩后的数据存放到baos中 (100表示不压缩，0表示压缩到最小)
            //质量压缩算法，使baos小于指定的大小
            File compFile = null;
            int options = 80;
            // Qualities tried are 90, then 80, 70 and so on, each 10 lower, until the output fits
            // or quality 0 has been tried.
            while (baos.size() > (size) && options >= 0) {  //循环判断压缩后的图片是否大于指定大小
                baos.reset();
                image.compress(Bitmap.CompressFormat.JPEG, options, baos);  //这里压缩options%，把压缩后的数据存放到baos中
                options -= 10;
            }
            //第三步：将压缩后的图片写入本地

            FileOutputStream fos = null;

            // Whatever is in baos is written, even if quality 0 still left it above the limit.
            String filePath = Environment.getExternalStorageDirectory() + "/LongFor/PickPhoto/compress/";
            File dir;
            try {
                dir = new File(filePath);
                if (!dir.exists())
                    dir.mkdirs();
                String tmpName = String.valueOf(System.currentTimeMillis());
                compFile = new File(filePath, tmpName + ".jpg");
                fos = new FileOutputStream(compFile);
                baos.writeTo(fos);
                fos.flush();
                fos.close();
            } catch (Exception e) {
                LogUtils.e(e);
            } finally {
                try {
                    if (fos != null) fos.close();
                } catch (IOException e) {
                    LogUtils.e(e);
                }
            }
            return compFile;
        } else {
            LogUtils.e("newFile name=" + compressFile.getName());
            LogUtils.e("newFile path=" + compressFile.getPath());
            // When compression already met the limit, an original name with spaces, control or
            // non-ASCII characters makes the method move the original file itself, not the
            // compressed copy, to an ASCII-named file in the cache folder and return that; if
            // renameTo fails, the compressed file is returned.
            boolean isChina = checkNameWithChina(originFile.getName());
            if (isChina) {
                File newInternalFile = createNewFile(context);
                boolean isSuccess = originFile.renameTo(newInternalFile);
                if (isSuccess) {
                    return newInternalFile;
                }
            }
            return compressFile;
        }


    }

    /**
     * Expects text with a prefix, a comma and then the base64 payload; that payload is decoded,
     * written at JPEG quality 100 to DCIM/Camera as img plus the millisecond time, announced to
     * the media scanner and confirmed with a toast. A missing comma or bytes that are not an image
     * throw inside the try and end in the failure toast.
     */
    public static void savePicFromBase64String(Context context, String base64ImgData) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // 获取内存卡路径 创建图片文件名称
                    final String timeStamp = "img" + System.currentTimeMillis();
                    String base64Data = base64ImgData.split(",")[1];
                    byte[] decodedString = Base64.decode(base64Data, Base64.DEFAULT);
                    Bitmap bm = NBSBitmapFactoryInstrumentation.decodeByteArray(decodedString, 0, decodedString.length);
                    File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "Camera");

                    //相册目录不存在，则创建相册目录
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    final File file = new File(dir, timeStamp + ".jpg");
                    //如果图片已存在，则删除重建
                    if (file.exists()) {
                        file.delete();
                    }
                    file.createNewFile();
                    FileOutputStream outputStream = new FileOutputStream(file);
                    try {
                        bm.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                        outputStream.flush();
                    } finally {
                        outputStream.close();
                    }
                    //通知相册更新
                    Uri uri = Uri.fromFile(file);
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    ToastUtils.show(context, "保存成功，请到相册中查看");
                } catch (Exception e) {
                    Log.e(PicCompressUtils.class.getSimpleName(), "savePicFromBase64String: " + e.getMessage());
                    ToastUtils.show(context, "图片保存失败");
                }
                return null;
            }
        }.execute();
    }


    /**
     * Returns the absolute path of getCompressFile's result, or an empty string when that result
     * is null.
     */
    public static String getCompressPath(Context context, String originalFilePath, int limitSize) {
        File compressFile = getCompressFile(context, originalFilePath, limitSize);
        return compressFile != null ? compressFile.getAbsolutePath() : "";
    }

    /**
     * Writes bmp as PNG into DCIM/Camera through ExecutorUtils, asks SingleMediaScanner to refresh
     * the gallery only when compress succeeds, and does not recycle bmp, so the caller can keep
     * using it.
     */
    public static void saveBmp2GalleryUnRecycle(Context context, Bitmap bmp) {
        ExecutorUtils.execute(() -> {
            // 首先保存图片
            String fileName = "card" + System.currentTimeMillis();
            File appDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "Camera");
            if (!appDir.exists()) {
                // mkdir creates only the last folder level, so it succeeds only when the parent
                // folder already exists.
                boolean mkdir = appDir.mkdir();
                Log.i(PicCompressUtils.class.getSimpleName(), "saveToLocalAlbum: " + mkdir);
            }
            File file = new File(appDir.getAbsolutePath() + File.separator + fileName + ".jpg");
            if (file.exists()) {
                boolean delete = file.delete();
                Log.i(PicCompressUtils.class.getSimpleName(), "saveToLocalAlbum: " + delete);
            }
            try {
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    // PNG is lossless, so the quality argument 90 has no effect on the output.
                    boolean compress = bmp.compress(Bitmap.CompressFormat.PNG, 90, fos);
                    if (compress) {
                        fos.flush();
                        fos.close();
                        SingleMediaScanner.refreshGallery(file.getAbsolutePath());
                    }
                } finally {
                    fos.close();
                }
            } catch (
                    IOException e) {
                Log.e(PicCompressUtils.class.getSimpleName(), "saveToLocal: " + e.getMessage());
            }
            // Success is judged by whether the file exists and is not empty. The toast is posted to
            // the main thread.
            MainThreadPostUtils.toast(file.exists() && file.length() > 0 ? "保存成功" : "保存失败");
        });

    }

    /**
     * 判断文件名是否包含中文等非ASCII字符
     */
    static boolean checkNameWithChina(String name) {
        // Null throws NullPointerException and an empty name throws IllegalArgumentException. Any
        // char at or below 0x20 (space and controls) or at or above 0x7f counts, so "a b.jpg" and
        // any Chinese name return true while "photo_1.jpg" returns false.
        Objects.requireNonNull(name, "name == null");
        if (name.isEmpty())
            throw new IllegalArgumentException("name is empty");
        int length = name.length();
        for (int i = 0; i < length; i++) {
            char ch = name.charAt(i);
            if (ch <= 0x20 || ch >= 0x7f) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取新文件
     */
    static File createNewFile(Context context) {
        // The name has only second resolution, so a numbered prefix is used while the path is
        // already taken.
        File file = createFile(context.getCacheDir(), "LONG_MFP_RENAME_", ".jpg");
        // Suffixes run 1, 2, 3 and so on, giving names that start LONG_MFP_RENAME_1_ before the
        // time stamp; the file is only named here, not created.
        int index = 1;
        while (file.exists()) {
            file = createFile(context.getCacheDir(), "LONG_MFP_RENAME_" + index++ + "_", ".jpg");
        }
        return file;
    }

    /**
     * Creates folder when it is missing or not a directory, then returns a File named prefix plus
     * the current time as yyyyMMdd_HHmmss plus suffix; nothing is created on disk for the file
     * itself.
     */
    public static File createFile(File folder, String prefix, String suffix) {
        if (!folder.exists() || !folder.isDirectory()) folder.mkdirs();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
        String filename = prefix + dateFormat.format(new Date(System.currentTimeMillis())) + suffix;
        return new File(folder, filename);
    }
}
