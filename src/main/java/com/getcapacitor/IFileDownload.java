/*
 * Callback contract for starting a download of a Uri described by a DownloadInfo.
 */
package com.getcapacitor;

import android.net.Uri;

public interface IFileDownload {
    void doDownload(final Uri uri, final DownloadInfo downloadInfo);
}
