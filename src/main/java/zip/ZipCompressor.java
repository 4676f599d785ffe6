/*
 * Adds files and folders from local paths into a zip archive with normal deflate compression,
 * optionally protected by standard zip encryption; the single-path method wraps its path in a set
 * and delegates.
 */
package zip;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import net.lingala.zip4j.core.ZipFile;

import net.lingala.zip4j.exception.ZipException;

import net.lingala.zip4j.model.ZipParameters;

import net.lingala.zip4j.util.Zip4jConstants;

public class ZipCompressor {

    /**
     * 压缩单一文件/文件夹，并设置加密
     *
     * @param srcFile     源文件
     * @param zipFilePath 目标压缩文件
     */
    public static void zipPath(String srcFile, String zipFilePath, String passwd) {
        Set<String> paths = new HashSet<>();

        paths.add(srcFile);

        zipFiles(paths, zipFilePath, passwd);
    }

    /**
     * 压缩多个文件/文件夹到压缩包，并设置加密
     *
     * @param srcFiles    源文件集合
     * @param zipFilePath 目标压缩文件
     */
    public static void zipFiles(Set<String> srcFiles, String zipFilePath, String passwd) {
        File zipFile = new File(zipFilePath);

        try {
            ZipFile zf = new ZipFile(zipFile);

            // Entry names are encoded as GBK, so non-ASCII names need a GBK-aware reader.
            zf.setFileNameCharset("GBK");

            ZipParameters parameters = new ZipParameters();

            parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
            parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);

            // A null password leaves entries unencrypted; any non-null one enables encryption.
            if (passwd != null) {
                parameters.setEncryptFiles(true);
                parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
                parameters.setPassword(passwd);
            }

            // HashSet iteration order is unspecified, so entry order in the archive can differ
            // from insertion order.
            for (String filePath : srcFiles) {
                File tmpFile = new File(filePath);

                if (tmpFile.isDirectory()) {
                    zf.addFolder(tmpFile, parameters);
                } else {
                    zf.addFile(tmpFile, parameters);
                }
            }
        } catch (ZipException e) {
            // Failures are only printed, so callers cannot tell whether the archive was written.
            e.printStackTrace();
        }
    }
}
