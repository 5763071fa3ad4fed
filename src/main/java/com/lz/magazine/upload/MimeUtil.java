/*
 * Maps a file extension to a video MIME type by scanning a table whose rows hold the type first
 * and its extensions after it. The input is lowercased before matching, so "MP4" and "mp4" both
 * give video/mpeg4. A null or unlisted extension gives application/octet-stream.
 */
package com.lz.magazine.upload;

/**
 * Mime-type 工具类
 * @file MimeUtil.java
 */
public class MimeUtil {

    /**
     * 媒体文件的Mime-type映射
     * @var array|string 'key'是Mime-type， value是文件后缀名
     */
    private static final String[][] mimeType = {
        {"video/x-mpeg", "mlv", "m2v", "mps"},
        {"video/mpeg4", "m4e", "mp4"},
        {"video/x-sgi-movie", "movie"},
        {"video/mpeg", "mpeg", "mpg", "mpe", "m1v", "mpa"},
        {"video/mpg", "mpv"},
        {"video/vdn.rn-realvideo", "rv"},
        {"video/x-ms-wm", "wm"},
        {"video/x-ms-wmv", "wmv"},
        {"video/x-ms-wmx", "wmx"},
        {"video/x-ms-wvx", "wvx"},
        {"video/x-ms-asf", "asf", "asx"},
        {"video/x-msvideo", "avi"},
        {"video/x-ivf", "ivf"},
        {"video/quicktime", "qt", "mov"},
        {"video/vnd.mpegurl", "mxu"}
    };

    /**
     * 获取媒体Mime-type
     * @param type file extension
     * @return mime-type
     */
    public static String getContentType(String type) {
        if (type != null) {
            for (int i = 0; i < mimeType.length; i++) {
                // Starts at index 1 because index 0 of each row is the MIME type, not an
                // extension; the first row that lists the extension wins.
                for (int n = 1; n < mimeType[i].length; n++) {
                    if (mimeType[i][n].equals(type.toLowerCase())) {
                        return mimeType[i][0];
                    }
                }
            }
            return "application/octet-stream";
        } else {
            return "application/octet-stream";
        }
    }
}
