package com.lornedex.yanglao.publics.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 *  图片工具类
 *
 */
public class ImageUtils {
    /**
     * Bitmap helpers: sample-size math, EXIF rotation, compression to a temp JPEG, and
     * header-based type sniffing.
     */
    private static final String logTag = Logger.tag(ImageUtils.class);

    /**
     * 计算图片压缩率
     *
     * @param width     原始图片宽度
     * @param height    原始图片高度
     * @param reqWidth  目标宽度
     * @param reqHeight 目标高度
     * @return 压缩率
     */
    public static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // Uses the larger target edge for both dimensions, so orientation does not matter. For
        // example, 3000x4000 against 720x1280 gives ceil(3000/1280)=3 and ceil(4000/1280)=4, so
        // the result is 4. The value is not forced to a power of two.
        if (height > reqHeight || width > reqWidth) {
            int edge = Math.max(reqWidth, reqHeight);
            int widthSampleSize = (int) Math.ceil((float) width / edge);
            int heightSampleSize = (int) Math.ceil((float) height / edge);

            /**
             * 取长边的压缩比作为统一压缩比
             */
            inSampleSize = Math.max(widthSampleSize,  heightSampleSize);
        }

        return inSampleSize;
    }

    /**
     * FIT_INSIDE picks the smallest n that keeps both sides at or under the target. CROP keeps
     * doubling only while both sides still exceed it, so the shorter side stays at least the
     * target. dstWidth and dstHeight must be nonzero on the non-power-of-two path.
     */
    public static int calculateSampleSize(int srcWidth, int srcHeight, int dstWidth, int dstHeight, ScaleMode mode, boolean isPowerOf2Scaling) {
        int n = 1;

        switch (mode) {
            case FIT_INSIDE:
                if (isPowerOf2Scaling) {
                    int halfWidth = srcWidth / 2, halfHeight = srcHeight / 2;
                    // Halves are compared so the loop stops one step early, and the decoded image
                    // is never smaller than needed. For example, 4000 wide against 1000 gives n=2,
                    // not 4.
                    while ((halfWidth / n > dstWidth) || (halfHeight / n > dstHeight))
                        n *= 2;
                } else {
                    n = Math.max(srcWidth / dstWidth, srcHeight / dstHeight);
                }
                break;
            case CROP:
                if (isPowerOf2Scaling) {
                    int halfWidth = srcWidth / 2, halfHeight = srcHeight / 2;
                    while ((halfWidth / n > dstWidth) && (halfHeight / n > dstHeight))
                        n *= 2;
                } else {
                    n = Math.min(srcWidth / dstWidth, srcHeight / dstHeight);
                }
                break;
        }

        // Integer division yields 0 when the source is smaller than the target, so the result is
        // raised to the minimum sample size of 1.
        if (n < 1) {
            n = 1;
        }
        return n;
    }

    public enum ScaleMode {
        FIT_INSIDE,
        CROP
    }

    /**
     * 图片旋转
     *
     * @param bitmap 原始图片
     * @param degree 旋转角度
     * @return 旋转后的图片
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        // A rotation of 0 returns the same instance. On failure the original bitmap is returned
        // unrotated. When rotation succeeds, the input bitmap is not recycled here.
        if (degree != 0) {
            try {
                Matrix m = new Matrix();
                m.setRotate(degree);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            } catch (Exception ex) {
                if (Log.isLoggable(logTag, Log.ERROR)){
                    Log.e(logTag, "Exception when trying to orient image", ex);
                }
            }
        }
        return bitmap;
    }

    private static File createTempImageFile(Context context) {
        // Returns null if the file cannot be created, and callers then fail on the null.
        // createTempFile appends a random part, so same-second names do not collide.
        File parentPath = CacheDirUtil.getNamedCacheDir(context, "tmp");
        File imageFile = null;
        try {
            SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String timeStamp = timeStampFormat.format(new Date());
            String imageFileName = "IMG_" + timeStamp;
            imageFile = File.createTempFile(imageFileName, ".jpg", parentPath);
        } catch (IOException e) {
            /* error, just don't save the thing */
        }
        return imageFile;
    }

    /**
     * 根据图片路径压缩图片
     *
     * @param context      上下文
     * @param originFilePath 原始图片路径
     * @return 压缩后的图片路径
     * @throws IOException
     */
    public static String compressImage(Context context, String originFilePath) throws IOException {
        File originFile = new File(originFilePath);
        // GIFs are returned untouched, because re-encoding would drop the animation. The check is
        // by file extension only.
        if (isGifPath(originFilePath)) {
            return originFile.getAbsolutePath();
        }

        File thumbFile;
        // Files under 200 KB are copied as-is, without resizing or EXIF rotation.
        if (originFile.length() < 200 * 1024) {
            thumbFile = createTempImageFile(context);
            copyFile(originFile, thumbFile);
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode reads only the dimensions, with no pixel memory, to pick
            // inSampleSize before the real decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(originFilePath, options);
            options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, 720, 1280);
            options.inJustDecodeBounds = false;
            // Rotation is read from EXIF because decodeFile ignores orientation and the rewritten
            // JPEG carries no EXIF. Flip orientations are treated as plain rotations.
            int exifRotation = getExifRotation(originFilePath);
            Bitmap bitmap = BitmapFactory.decodeFile(originFilePath, options);
            bitmap = ImageUtils.rotateBitmap(bitmap, exifRotation);
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            // Quality 60 JPEG. The bitmap is recycled right after encoding, since only the bytes
            // are needed.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, os);

            if (!bitmap.isRecycled()) bitmap.recycle();

            thumbFile = createTempImageFile(context);
            try (FileOutputStream fos = new FileOutputStream(thumbFile)) {
                fos.write(os.toByteArray());
            }
            Log.d("", "sss ok " + thumbFile.length());
        }

        return thumbFile.getAbsolutePath();
    }

    /**
     * 根据图片Uri压缩图片
     *
     * @param context 上下文
     * @param uri     原始图片Uri
     * @return 压缩后的图片路径
     * @throws IOException
     */
    public static String compressImageFromUri(Context context, Uri uri) throws IOException {
        // Relies on FileUtil resolving the Uri to a real file path.
        return compressImage(context, FileUtil.getPathFromUri(context, uri));
    }

    /**
     * Method to guess an image's MIME type from its file
     *
     * @param file the file to check
     * @return The image's mime type if it is an image, null otherwise
     */
    public static String getImageMimeType(File file) {
        String mimeType = null;
        if (file != null && file.exists()) {
            try {
                mimeType = getImageMimeType((new FileInputStream(file)));
            } catch (IOException e) {
            }
        }
        return mimeType;
    }

    /**
     * Method to guess an image's extension from its input stream
     *
     * @param inputStream the file input stream to check
     * @return The image's extension if it is an image, null otherwise
     */
    public static String getImageExtension(InputStream inputStream) {
        String extension = null;
        if (inputStream != null) {
            try {
                // Only the first 8 bytes are read, enough for the longest signature checked. A
                // short read leaves zeros, which match no signature. The stream is always closed,
                // even though the caller opened it.
                byte[] fileBytes = new byte[8];
                inputStream.read(fileBytes);
                extension = getImageExtension(fileBytes);
            } catch (IOException e) {
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return extension;
    }

    /**
     * Method to get an image's extension from its file head magic number
     *
     * @param fileBytes The file head bytes to read the magic number
     * @return The image's extension or null if not an image
     */
    public static String getImageExtension(byte[] fileBytes) {
        // The order of checks matters only if signatures overlap. The first match wins.
        if (isJpeg(fileBytes)) {
            return "jpg";
        } else if (isGif(fileBytes)) {
            return "gif";
        } else if (isPng(fileBytes)) {
            return "png";
        } else if (isBmp(fileBytes)) {
            return "bmp";
        }
        return null;
    }

    /**
     * copy文件
     *
     * @param src 原始文件
     * @param dst 目标路径
     * @throws IOException
     */
    private static void copyFile(File src, File dst) throws IOException {
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            inChannel = new FileInputStream(src).getChannel();
            outChannel = new FileOutputStream(dst).getChannel();
            // A single transferFrom may copy fewer bytes than size() on some channels. Errors
            // inside are logged and thrown on to the caller.
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        } catch (Exception e) {
            Logger.error(logTag, "", e);
            throw new IOException(e);
        } finally {
            if (inChannel != null) {
                inChannel.close();
            }

            if (outChannel != null) {
                outChannel.close();
            }
        }
    }

    /**
     * To check if a file is a gif according to its extension
     *
     * @param path The file path
     * @return true if the file has an extension and its extension is gif
     */
    public static boolean isGifPath(String path) {
        if (path == null || path.trim().length() <= 0) {
            return false;
        } else {
            // Locale.US keeps lowercasing stable under locales such as Turkish.
            return path.toLowerCase(Locale.US).endsWith(".gif");
        }
    }

    /**
     * Method to guess an image's extension from its file
     *
     * @param file the file to check
     * @return The image's extension if it is an image, null otherwise
     */
    public static String getImageExtension(File file) {
        String extension = null;
        if (file != null && file.exists()) {
            try {
                extension = getImageExtension((new FileInputStream(file)));
            } catch (IOException e) {
            }
        }
        return extension;
    }

    /**
     * Method to guess an image's MIME type from its input stream
     *
     * @param inputStream the file input stream to check
     * @return The image's mime type if it is an image, null otherwise
     */
    public static String getImageMimeType(InputStream inputStream) {
        String mimeType = null;
        if (inputStream != null) {
            try {
                byte[] fileBytes = new byte[8];
                inputStream.read(fileBytes);
                mimeType = getImageMimeType(fileBytes);
            } catch (IOException e) {
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return mimeType;
    }

    /**
     * Takes the given extension and returns a file name with that extension.
     *
     * @param preferredExtension The preferred extension
     * @return A temporary file name with the specified extension
     */
    public static String createTempFileName(final String preferredExtension) {
        String extension = preferredExtension;

        // A null extension becomes ".tmp", and a missing dot is added. Names are only unique to
        // the second.
        if (extension == null) {
            // Make up an extension
            extension = ".tmp";
        } else if (!extension.startsWith(".")) {
            // Add period to extension
            extension = "." + extension;
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        return "IMG_" + timeStamp + extension;
    }

    /**
     * Method to get an image's MIME type from its file head magic number
     *
     * @param fileBytes The file head bytes to read the magic number
     * @return The image's MIME type or null if not an image
     */
    public static String getImageMimeType(byte[] fileBytes) {
        if (isJpeg(fileBytes)) {
            return "image/jpeg";
        } else if (isGif(fileBytes)) {
            return "image/gif";
        } else if (isPng(fileBytes)) {
            return "image/png";
        } else if (isBmp(fileBytes)) {
            // BMP is reported as "application/x-bmp", not "image/bmp".
            return "application/x-bmp";
        }
        return null;
    }

    /**
     * 获取exif信息中的旋转信息
     * @param imagePath 图片路径
     * @return 旋转角度
     */
    private static int getExifRotation(String imagePath) {
        int degree = 0;
        try {
            ExifInterface exif = new ExifInterface(imagePath);
            int orientation =
                    exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_UNDEFINED);
            // Transpose and transverse orientations include a mirror that is not applied, so only
            // the rotation part is honored. Read failures give 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    degree = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            if (Log.isLoggable(logTag, Log.ERROR)) {
                Log.e(logTag, "Unable to get orientation for image with path=" + imagePath, e);
            }
        }
        return degree;
    }

    /**
     * Convenience function to know if the given file is a gif image
     *
     * @param file     The file to test
     * @return true if the file exists and is a gif image
     */
    public static boolean isGifImage(File file) {
        String mime = getImageMimeType(file);
        return "image/gif".equals(mime);
    }


    /**
     * Method to get a boolean that is true if the header represents a JPEG file
     *
     * @param fileBytes The file head bytes to read the magic number
     * @return true if the extension indicates an JPEG file
     */
    private static boolean isJpeg(byte[] fileBytes) {
        // Each signature check first verifies the length, so shorter arrays return false instead
        // of throwing.
        if (fileBytes.length >= 2)
            if (fileBytes[0] == (byte) 0xFF && fileBytes[1] == (byte) 0xD8) return true;
        return false;
    }

    /**
     * Method to get a boolean that is true if the header represents a GIF file
     *
     * @param fileBytes The file head bytes to read the magic number
     * @return true if the extension indicates an GIF file
     */
    private static boolean isGif(byte[] fileBytes) {
        if (fileBytes.length >= 6)
            if (fileBytes[0] == 'G' && fileBytes[1] == 'I' && fileBytes[2] == 'F'
                    && fileBytes[3] == '8' && (fileBytes[4] == '7' || fileBytes[4] == '9')
                    && fileBytes[5] == 'a') return true;
        return false;
    }

    /**
     * Method to get a boolean that is true if the header represents a PNG file
     *
     * @param fileBytes The file head bytes to read the magic number
     * @return true if the extension indicates an PNG file
     */
    private static boolean isPng(byte[] fileBytes) {
        if (fileBytes.length >= 8)
            if (fileBytes[0] == (byte) 0x89 && fileBytes[1] == (byte) 0x50
                    && fileBytes[2] == (byte) 0x4E && fileBytes[3] == (byte) 0x47
                    && fileBytes[4] == (byte) 0x0D && fileBytes[5] == (byte) 0x0A
                    && fileBytes[6] == (byte) 0x1A && fileBytes[7] == (byte) 0x0A) return true;
        return false;
    }

    private static boolean isBmp(byte[] fileBytes) {
        if (fileBytes.length >= 2) {
            if (fileBytes[0] == (byte) 0x42 && fileBytes[1] == (byte) 0x4D) return true;
        }
        return false;
    }
}
