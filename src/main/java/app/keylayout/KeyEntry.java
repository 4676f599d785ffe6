package app.keylayout;

/**
 * One key line of a .kl file: its code and key name, the line as the file holds it, the line that
 * is to replace it, and the path of the file.
 */
public class KeyEntry {
    private final Integer code;
    private final String name;
    private String originalLine;
    private String newLine;
    private final String path;

    public KeyEntry(Integer code, String name, String line, String path) {
        this.code = code;
        this.name = name;
        this.originalLine = line;
        this.newLine = line;
        this.path = path;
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
