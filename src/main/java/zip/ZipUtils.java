/*
 * Extracts each file entry of a zip archive into a target folder, creating parents as needed and
 * skipping entries that resolve outside it.
 */
package zip;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {
    public static void extractZip(File zipPath, File extractPath) {
        try {
            // 删除已存在的文件夹
            extractPath.delete();

            // The delete above only removes a file or an empty folder, so old files may stay and
            // be overwritten.
            ZipFile zipFile = new ZipFile(zipPath);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();

            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String entryName = entry.getName();

                // 跳过文件夹
                if (entry.isDirectory()) {
                    // Folder entries need no work, because parents are created below from each
                    // file's path.
                    continue;
                }

                File file = new File(extractPath, entryName);

                // 跳过指向目标目录之外的条目
                if (!file.getCanonicalPath().startsWith(extractPath.getCanonicalPath() + File.separator)) {
                    // Example: with target /out, entry ../x resolves to /x and is skipped; the
                    // added separator also rejects /out2/x.
                    continue;
                }

                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }

                FileOutputStream fos = new FileOutputStream(file);
                InputStream is = zipFile.getInputStream(entry);

                byte[] buffer = new byte[1024];
                int length;

                while ((length = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, length);
                }

                is.close();
                fos.close();
            }

            zipFile.close();

        } catch (Exception e) {
            // Any error stops extraction; files already written remain.
            e.printStackTrace();
        }
    }

}
