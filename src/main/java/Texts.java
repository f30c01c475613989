import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

public final class Texts {
    public static int defaultLanguage = 0;
    private static String basePath;
    private static Vector languageNames;
    private static Hashtable texts;
    private static String currentLanguage;
    
    
    // Reads the language list from the resource at path and the texts of the default language.
    public Texts(String path) {
        basePath = path;
        languageNames = new Vector();
        Vector lines = readLines(path);
        for (int i = 0; i < lines.size(); ++i) {
            String name = ((String)lines.elementAt(i)).trim();
            if (name.length() > 0) {
                languageNames.addElement(name);
            }
        }
        texts = readTexts(basePath + defaultLanguage);
        currentLanguage = null;
    }
    
    
    // Returns the lines of a UTF-8 text resource; none when it can't be read.
    static Vector readLines(String path) {
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        try {
            InputStream input = Texts.class.getResourceAsStream(path);
            InputStreamReader reader = new InputStreamReader(input, "UTF-8");
            for (int c = reader.read(); c != -1; c = reader.read()) {
                if (c == '\n') {
                    lines.addElement(line.toString());
                    line.setLength(0);
                } else if (c != '\r') {
                    line.append((char)c);
                }
            }
            reader.close();
        }
        catch (Exception e) {}
        if (line.length() > 0) {
            lines.addElement(line.toString());
        }
        return lines;
    }
    
    
    // Reads key=value lines into a table; \n in a value is a line break.
    private static Hashtable readTexts(String path) {
        Hashtable table = new Hashtable();
        Vector lines = readLines(path);
        for (int i = 0; i < lines.size(); ++i) {
            String line = (String)lines.elementAt(i);
            int equals = line.indexOf('=');
            if (equals < 0) {
                continue;
            }
            StringBuffer value = new StringBuffer();
            for (int at = equals + 1; at < line.length(); ++at) {
                if (line.startsWith("\\n", at)) {
                    value.append('\n');
                    ++at;
                } else {
                    value.append(line.charAt(at));
                }
            }
            table.put(line.substring(0, equals), value.toString());
        }
        return table;
    }
    
    
    // Loads the texts of the language with the given name.
    public static void loadLanguage(String name) {
        int index = languageNames.indexOf(name);
        if (index < 0) {
            return;
        }
        texts = readTexts(basePath + index);
        currentLanguage = name;
    }
    
    
    // Returns the name of the language loaded by loadLanguage, or null before.
    public static String currentLanguage() {
        return currentLanguage;
    }
    
    
    // Returns how many languages there are.
    public static int languageCount() {
        return languageNames.size();
    }
    
    
    // Returns the names of the languages.
    public static Vector languages() {
        return languageNames;
    }
    
    
    // Returns the text of the key in the current language.
    public static String get(String key) {
        return (String)texts.get(key);
    }
}
