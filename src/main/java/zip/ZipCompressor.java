package zip;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import net.lingala.zip4j.core.ZipFile;

import net.lingala.zip4j.exception.ZipException;

import net.lingala.zip4j.model.ZipParameters;

public class ZipCompressor {

    /**
     * 压缩单一文件/文件夹，并设置加密
     *
     * @param srcFile     源文件
     * @param zipFilePath 目标压缩文件
     */
    public static void zipPath(String srcFile, String zipFilePath, String passwd) {
        // A one-element set lets the single-path case reuse zipFiles.
        Set<String> set = new HashSet<>();

        set.add(srcFile);

        zipFiles(set, zipFilePath, passwd);
    }

    /**
     * 压缩多个文件/文件夹到压缩包，并设置加密
     *
     * @param srcFile     源文件集合
     * @param zipFilePath 目标压缩文件
     */
    public static void zipFiles(Set<String> srcFile, String zipFilePath, String passwd) {
        File zipFile = new File(zipFilePath);

        try {
            ZipFile zf = new ZipFile(zipFile);

            // Entry names are written in GBK.
            zf.setFileNameCharset("GBK");

            ZipParameters parameters = new ZipParameters();

            // 8 is the zip "deflate" method number; the level uses the 0-9 deflate scale.
            parameters.setCompressionMethod(8);
            parameters.setCompressionLevel(5);

            if (passwd != null) {
                parameters.setEncryptFiles(true);
                parameters.setEncryptionMethod(0);
                parameters.setPassword(passwd);
            }

            // HashSet order is unspecified, so entries may be added in any order; duplicates are
            // already collapsed.
            for (String filePath : srcFile) {
                File tmpFile = new File(filePath);

                if (tmpFile.isDirectory()) {
                    zf.addFolder(tmpFile, parameters);
                } else {
                    zf.addFile(tmpFile, parameters);
                }
            }
        } catch (ZipException e) {
            e.printStackTrace();
        }
    }
}
