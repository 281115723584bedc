/*
 * Reads the R.java file named first, keeps every int constant of the form 0x7f plus six hex digits
 * outside the styleable class, and keys it by inner class and field name. It then scans the given
 * res folders to map those R-style names back to the names as written in resources. Finally it
 * writes ids.xml and public.xml into the output folder, in R.java's order.
 */
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Build step: pins aapt's resource ids to the first commit's R.java, so that R.java stays the app's R.
 * Writes a values folder with an id item for every R.id name and a public entry for every resource that
 * R.java names and one of the given res folders defines.
 * Usage: java PublicIds.java R.java outValuesDir resDir...
 */
public class PublicIds {

    public static void main(String[] args) throws IOException {
        // Insertion order makes the output follow R.java; a repeated key keeps its first position
        // but takes the later value.
        Map<String, String> rIds = new LinkedHashMap<>();   // "type/name" -> 0x7f...
        // Stays null until the first class header, so constants before it are skipped.
        String type = null;
        Pattern section = Pattern.compile("public static final class (\\w+)");
        // Matches a line such as "public static final int app_name=0x7f0a0001;". int[] fields
        // never match, because the pattern needs a space right after "int".
        Pattern entry = Pattern.compile("public static final int (\\w+)=(0x7f[0-9a-fA-F]{6});");
        for (String line : Files.readAllLines(Path.of(args[0]), StandardCharsets.UTF_8)) {
            Matcher s = section.matcher(line);
            // Class headers are checked first and skipped, so a header line is never read as an
            // entry.
            if (s.find()) {
                type = s.group(1);
                continue;
            }
            Matcher e = entry.matcher(line);
            if (e.find() && type != null && !type.equals("styleable")) {
                rIds.put(type + "/" + e.group(1), e.group(2));
            }
        }

        // The key uses R's spelling, with dots and colons turned into underscores, so it can be
        // looked up with rIds keys. A later res folder overwrites an earlier one for the same key.
        Map<String, String> defined = new TreeMap<>();   // "type/R name" -> name as written in res
        // Groups 2 and 4 hold the attributes before and after name. string-array is listed before
        // string, so "<string-array" is taken whole. [^>] also matches newlines, so tags that span
        // lines are found.
        Pattern values = Pattern.compile(
                "<(string-array|integer-array|array|string|color|dimen|style|attr|bool|integer|plurals|item|drawable)"
                        + "\\b([^>]*?)\\bname=\"([^\"]+)\"([^>]*)>");
        Pattern itemType = Pattern.compile("type=\"(\\w+)\"");
        for (int i = 2; i < args.length; i++) {
            Path res = Path.of(args[i]);
            // A missing folder is skipped without error.
            if (!Files.isDirectory(res)) {
                continue;
            }
            try (Stream<Path> dirs = Files.list(res)) {
                for (Path dir : (Iterable<Path>) dirs::iterator) {
                    // Qualifiers are dropped, so "drawable-hdpi" becomes "drawable" and
                    // "values-zh" becomes "values".
                    String dirType = dir.getFileName().toString().split("-")[0];
                    try (Stream<Path> files = Files.list(dir)) {
                        for (Path f : (Iterable<Path>) files::iterator) {
                            String file = f.getFileName().toString();
                            if (!dirType.equals("values")) {
                                // A file's name runs up to its first dot, so "ic_launcher.9.png"
                                // gives "ic_launcher"; a name with no dot is kept whole.
                                String name = file.substring(0, file.indexOf('.') < 0 ? file.length() : file.indexOf('.'));
                                defined.put(dirType + "/" + name, name);
                                continue;
                            }
                            Matcher m = values.matcher(Files.readString(f, StandardCharsets.UTF_8));
                            while (m.find()) {
                                String t = m.group(1);
                                if (t.equals("item")) {
                                    // The type attribute may come before or after name, so <item
                                    // type="dimen" name="gap"> gives dimen/gap.
                                    Matcher it = itemType.matcher(m.group(2) + m.group(4));
                                    if (!it.find()) {
                                        continue;   // an item of a style or an array
                                    }
                                    t = it.group(1);
                                } else if (t.endsWith("array")) {
                                    // string-array, integer-array and array all share R's array
                                    // class.
                                    t = "array";
                                }
                                String name = m.group(3);
                                // For example, style "Theme.App" is stored as style/Theme_App,
                                // mapped to "Theme.App".
                                defined.put(t + "/" + name.replace('.', '_').replace(':', '_'), name);
                            }
                        }
                    }
                }
            }
        }

        Path out = Path.of(args[1]);
        Files.createDirectories(out);
        try (PrintWriter ids = new PrintWriter(Files.newBufferedWriter(out.resolve("ids.xml")));
             PrintWriter pub = new PrintWriter(Files.newBufferedWriter(out.resolve("public.xml")))) {
            ids.println("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>");
            pub.println("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>");
            for (Map.Entry<String, String> r : rIds.entrySet()) {
                String[] tn = r.getKey().split("/");
                String name = defined.get(r.getKey());
                // Every R.id name gets an item, whether or not res defines it. The name falls back
                // to R's spelling, so every id also gets a public entry.
                if (tn[0].equals("id")) {
                    ids.println("  <item type=\"id\" name=\"" + tn[1] + "\"/>");
                    name = tn[1];
                }
                // Other resources that no res folder defines are left out of public.xml.
                if (name != null) {
                    pub.println("  <public type=\"" + tn[0] + "\" name=\"" + name + "\" id=\"" + r.getValue() + "\"/>");
                }
            }
            ids.println("</resources>");
            pub.println("</resources>");
        }
    }
}
