package com.getcapacitor.cachefile;

import android.webkit.MimeTypeMap;

/**
 * Static helpers over Android's MimeTypeMap that work with extensions without the dot.
 */
public class MimeTypeHelper {
    /**
     * 根据文件名获取 MIME 类型
     *
     * @param fileName 文件名
     * @return MIME 类型，如果无法确定则返回 null
     */
    public static String getMimeTypeFromFileName(String fileName) {
        String extension = getFileExtension(fileName);
        if (extension != null) {
            return getMimeTypeFromExtension(extension);
        }
        return null;
    }
    /**
     * 根据 MIME 类型获取文件扩展名
     *
     * @param mimeType MIME 类型
     * @return 文件扩展名 (不含点号)，如果无法确定则返回 null
     */
    public static String getExtensionFromMimeType(String mimeType) {
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
    }

    /**
     * 检查 MIME 类型是否有效
     *
     * @param mimeType MIME 类型
     * @return true 如果 MIME 类型有效，false 否则
     */
    public static boolean hasMimeType(String mimeType) {
        // A type counts as known only if it maps to an extension that maps back.
        String extension = getExtensionFromMimeType(mimeType);
        return MimeTypeMap.getSingleton().hasExtension(extension);
    }

    /**
     * 根据文件扩展名获取 MIME 类型
     *
     * @param extension 文件扩展名 (不含点号)
     * @return MIME 类型，如果无法确定则返回 null
     */
    public static String getMimeTypeFromExtension(String extension) {
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        // The extension must be non-null. It is lowercased before the lookup.
        return mimeTypeMap.getMimeTypeFromExtension(extension.toLowerCase());
    }

    /**
     * 从 URL 中提取文件扩展名
     *
     * @param url 文件的完整 URL
     * @return 文件扩展名 (不含点号)
     */
    public static String getExtensionFromUrl(String url) {
        return MimeTypeMap.getFileExtensionFromUrl(url);
    }


    /**
     * 从文件名中提取扩展名
     *
     * @param fileName 完整的文件名
     * @return 扩展名 (不含点号)，如果没有扩展名则返回 null
     */
    private static String getFileExtension(String fileName) {
        if (fileName == null || fileName.isEmpty()) {
            return null;
        }

        int lastDotIndex = fileName.lastIndexOf('.');
        // The dot must be neither first nor last. ".bashrc" and "a." give null, and "x.PNG" gives
        // "png".
        if (lastDotIndex > 0 && lastDotIndex < fileName.length() - 1) {
            return fileName.substring(lastDotIndex + 1).toLowerCase();
        }

        return null;
    }
}
