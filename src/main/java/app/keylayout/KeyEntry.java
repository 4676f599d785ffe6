package app.keylayout;

/**
 * One key line of a .kl file: the line as the file holds it and the line that is to replace it.
 */
public class KeyEntry {
    private String originalLine;
    private String newLine;

    /**
     * The code, name and path are not read. Both lines start equal, so an entry left unedited
     * writes back what it read.
     */
    public KeyEntry(Integer code, String name, String line, String path) {
        this.originalLine = line;
        this.newLine = line;
    }

    public String getOriginalLine() {
        return originalLine;
    }

    public void setOriginalLine(String line) {
        originalLine = line;
    }

    public String getNewLine() {
        return newLine;
    }

    public void setNewLine(String line) {
        newLine = line;
    }
}
