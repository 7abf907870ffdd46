package com.getcapacitor.cachefile;

import java.io.File;
import java.net.URL;

public class DownloadTask {
    private String url;
    private String baseSavePath;
    private String fileName;
    private String relativePath;
    private String fullSavePath;
    private DownloadStatus status;
    private boolean ready;

    public enum DownloadStatus {
        PENDING,        // 等待下载
        DOWNLOADING,    // 正在下载
        COMPLETED,      // 下载完成
        FAILED,         // 下载失败
        CANCELLED       // 已取消
    }

    /**
     * Never throws on a bad URL or base path: parsing errors are caught below and only leave ready
     * false.
     */
    public DownloadTask(String url, String baseSavePath) {
        this.url = url;
        this.baseSavePath = baseSavePath;
        this.status = DownloadStatus.PENDING;
        parseUrlAndGeneratePath();
    }

    /**
     * Returns null only for a null or blank URL; any other URL yields a task that may still be not
     * ready.
     */
    public static DownloadTask createTask(String url, String baseSavePath) {
        if (url == null || url.trim().isEmpty()) {
            return null;
        }

        return new DownloadTask(url, baseSavePath);
    }

    /**
     * Each early return leaves ready false and may leave fullSavePath unset, so the path getters
     * mean nothing unless isReady is true.
     */
    private void parseUrlAndGeneratePath() {
        try {
            URL parsedUrl = new URL(url);

            // 获取协议、域名等
            String protocol = parsedUrl.getProtocol();
            String host = parsedUrl.getHost();
            String path = parsedUrl.getPath();

            String hostFolder = convertHostToPath(protocol, host);

            // 移除开头的斜杠
            if (path.startsWith("/")) {
                path = path.substring(1);
            }


            // A URL with no path or only "/" has nothing to name the file after.
            if(path.isEmpty()) {//父目录，放弃
                ready = false;
                return;
            }

            // 分离路径和文件名
            int lastSlashIndex = path.lastIndexOf('/');

            if (lastSlashIndex == -1) {
                // 如果没有斜杠，整个路径作为文件名
                this.fileName = path;
                this.relativePath = hostFolder;
                if(ignore(path)) {
                    ready = false;
                    return;
                }

            } else {
                // 分离路径和文件名
                String pathPart = path.substring(0, lastSlashIndex);
                String fileNamePart = path.substring(lastSlashIndex + 1);
                // A path ending in a slash, e.g. "assets/", gives an empty file name and is
                // rejected.
                if(fileNamePart.isEmpty()){
                    ready = false;
                    return;
                }
                if(ignore(fileNamePart)) {
                    ready = false;
                    return;
                }

                this.fileName = fileNamePart;
                this.relativePath =hostFolder+File.separator + pathPart;
            }

            // Cuts the name at the first question mark so it never carries query text.
            if(fileName.contains("?")) {
                int questionMarkIndex = fileName.indexOf("?");
                fileName = fileName.substring(0, questionMarkIndex);
            }

            if(fileName.isEmpty()) {
                ready = false;
                return;
            }

            // 生成完整保存路径
            this.fullSavePath = baseSavePath + File.separator + relativePath;
            // Parent-directory segments may not lead the file out of the cache base.
            String base = new File(baseSavePath).getCanonicalPath() + File.separator;
            // E.g. a path "../../x.js" resolves to base/../x.js, outside the base, and is
            // rejected. The separator appended to base stops a sibling such as "/cache2" from
            // passing the prefix test for "/cache".
            if (!new File(getFullFilePathWithName()).getCanonicalPath().startsWith(base)) {
                ready = false;
                return;
            }
            ready = true;
        } catch (Exception e) {
            // URL解析失败，任务不可用
            this.ready = false;
            return;
        }
    }

    /**
     * Returns true for names that must not be cached: names ending ".page" or ".do", index.html,
     * plugin.js, plugin.json, and any name without a dot. The name is lowercased first, so
     * "Index.HTML" matches too.
     */
    private boolean ignore(String name){
        String lowerName = name.toLowerCase();
        if(lowerName.endsWith(".page")){
            return true;
        }
        if(lowerName.equalsIgnoreCase("index.html")){
            return true;
        }

        if(lowerName.endsWith(".do")){
            return true;
        }
        if(lowerName.equalsIgnoreCase("plugin.js")){
            return true;
        }
        if(lowerName.equalsIgnoreCase("plugin.json")){
            return true;
        }

        if(!lowerName.contains(".")){
            return true;
        }
        return false;
    }

    /**
     * E.g. ("https", "my-host.example.com") gives "https_my_host_example_com"; dots, colons and
     * hyphens all become underscores so the host forms one folder name.
     */
    private String convertHostToPath(String protocol, String host) {
        String prefix = protocol.replace(":","");


        prefix = prefix + "_";
        host = host.replace(".", "_");
        host = host.replace(":", "_");
        host = host.replace("-", "_");
        prefix += host;
        return prefix;

    }

    // Getters and setters
    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public String getRelativePath() {
        return relativePath;
    }

    public String getFullSavePath() {
        return fullSavePath;
    }

    public String getBaseSavePath() {
        return baseSavePath;
    }

    public DownloadStatus getStatus() {
        return status;
    }

    public void setStatus(DownloadStatus status) {
        this.status = status;
    }

    public String getFullFilePathWithName() {
        return this.fullSavePath + File.separator + this.fileName;
    }

    /**
     * Downloads go here first and are renamed to the final path only on success, so a partial file
     * never sits at the name readers look for.
     */
    public String getTempFullFilePathWithName() {
        return this.fullSavePath + File.separator + this.fileName+".tmp";
    }

    /**
     * 获取文件的 MIME 类型
     * @return MIME 类型字符串，如果无法确定则返回 null
     */
    public String getMIMEType() {
        // Null when the name has no usable extension or MimeTypeMap does not know it.
        return MimeTypeHelper.getMimeTypeFromFileName(this.fileName);
    }

    /**
     * 确保保存目录存在
     * @return 如果目录创建成功或已存在则返回 true
     */
    public boolean createSaveDirectory() {
        // mkdirs returns false on failure, and FileDownloadQueue turns that false into a FAILED
        // download.
        File directory = new File(this.fullSavePath);
        if (!directory.exists()) {
            return directory.mkdirs();
        }
        return true;
    }

    @Override
    public String toString() {
        return "DownloadTask{" +
                "url='" + url + '\'' +
                ", fileName='" + fileName + '\'' +
                ", relativePath='" + relativePath + '\'' +
                ", fullSavePath='" + fullSavePath + '\'' +
                ", status=" + status +
                '}';
    }

    /**
     * True only when every check in parseUrlAndGeneratePath passed; the queue drops tasks that are
     * not ready.
     */
    public boolean isReady() {

        return ready;
    }
}
