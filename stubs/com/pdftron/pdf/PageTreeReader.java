// Stand-in for PDFTron PDFNet (a PDF renderer that can't be had here): reads the pages of a PDF
// file in order from its page tree, each with its MediaBox and CropBox (inherited from the parent
// nodes; the crop box defaults to the media box). Objects are taken from the file's text and from
// Flate object streams. When no page can be read, the file has one 612 x 792 page.
package com.pdftron.pdf;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Reads the page tree by scanning the whole file's text with regular expressions rather than
 * through the cross-reference table that PDFNet follows. As a result, a later plain definition of
 * an object number replaces an earlier one, and objects packed in an object stream are used only
 * where no plain object shares their number. Object streams that have /DecodeParms, or that are
 * not /FlateDecode, are skipped here, although PDFNet decodes them. Page rotation is not read.
 */
final class PageTreeReader {

    private static final Pattern OBJECT = Pattern.compile("(\\d+)\\s+\\d+\\s+obj\\b");
    private static final Pattern REFERENCE = Pattern.compile("(\\d+)\\s+\\d+\\s+R\\b");
    private static final Pattern ROOT = Pattern.compile("/Root\\s+(\\d+)\\s+\\d+\\s+R\\b");
    private static final Pattern PAGES = Pattern.compile("/Pages\\s+(\\d+)\\s+\\d+\\s+R\\b");
    private static final Pattern KIDS = Pattern.compile("/Kids\\s*\\[([^\\]]*)\\]");
    private static final Pattern NUMBER = Pattern.compile("[-+]?(?:\\d+\\.?\\d*|\\.\\d+)");
    private static final int MAX_DEPTH = 64;

    private final Map<String, String> mObjects = new HashMap<>();

    private PageTreeReader(String text) {
        Matcher object = OBJECT.matcher(text);
        int from = 0;
        while (object.find(from)) {
            int end = text.indexOf("endobj", object.end());
            int stream = text.indexOf("stream", object.end());
            if (stream >= 0 && stream < end) {
                // Skips stream data, which may hold anything.
                int endStream = text.indexOf("endstream", stream);
                end = endStream < 0 ? -1 : text.indexOf("endobj", endStream);
            }
            if (end < 0) {
                break;
            }
            String body = text.substring(object.end(), end);
            mObjects.put(object.group(1), body);
            if (body.contains("/ObjStm")) {
                readObjectStream(body);
            }
            from = end;
        }
    }

    static List<Page> read(byte[] bytes) {
        String text = new String(bytes, StandardCharsets.ISO_8859_1);
        PageTreeReader reader = new PageTreeReader(text);
        List<Page> pages = new ArrayList<>();
        String root = null;
        Matcher rootMatcher = ROOT.matcher(text);
        while (rootMatcher.find()) {
            // The last trailer is the newest.
            root = rootMatcher.group(1);
        }
        String catalog = root == null ? null : reader.mObjects.get(root);
        Matcher pagesMatcher = PAGES.matcher(catalog == null ? "" : catalog);
        if (pagesMatcher.find()) {
            reader.collect(pagesMatcher.group(1), null, null, pages, 0);
        }
        if (pages.isEmpty()) {
            Rect letter = Rect.box(0, 0, 612, 792);
            pages.add(new Page(letter, letter));
        }
        return pages;
    }

    private void collect(String id, Rect mediaBox, Rect cropBox, List<Page> pages, int depth) {
        String node = mObjects.get(id);
        if (node == null || depth > MAX_DEPTH) {
            return;
        }
        mediaBox = box(node, "/MediaBox", mediaBox);
        cropBox = box(node, "/CropBox", cropBox);
        Matcher kids = KIDS.matcher(node);
        if (kids.find()) {
            Matcher kid = REFERENCE.matcher(kids.group(1));
            while (kid.find()) {
                collect(kid.group(1), mediaBox, cropBox, pages, depth + 1);
            }
        } else {
            Rect media = mediaBox != null ? mediaBox : Rect.box(0, 0, 612, 792);
            pages.add(new Page(media, cropBox != null ? cropBox : media));
        }
    }

    /** The box under key in dict, written in place or as a reference, else the inherited one. */
    private Rect box(String dict, String key, Rect inherited) {
        Matcher entry = Pattern.compile(key + "\\s*(?:\\[([^\\]]*)\\]|(\\d+)\\s+\\d+\\s+R\\b)").matcher(dict);
        if (!entry.find()) {
            return inherited;
        }
        String values = entry.group(1) != null ? entry.group(1) : mObjects.get(entry.group(2));
        double[] corners = new double[4];
        int count = 0;
        Matcher number = NUMBER.matcher(values == null ? "" : values);
        while (count < 4 && number.find()) {
            corners[count++] = Double.parseDouble(number.group());
        }
        return count == 4 ? Rect.box(corners[0], corners[1], corners[2], corners[3]) : inherited;
    }

    /** Adds the objects packed in an object stream, unless a plain object has the same number. */
    private void readObjectStream(String body) {
        int first = number(body, "/First");
        int count = number(body, "/N");
        int start = body.indexOf("stream");
        if (first < 0 || count < 0 || !body.contains("/FlateDecode") || body.contains("/DecodeParms")) {
            return;
        }
        start += "stream".length();
        while (start < body.length() && (body.charAt(start) == '\r' || body.charAt(start) == '\n')) {
            start++;
        }
        String data = inflate(body.substring(start).getBytes(StandardCharsets.ISO_8859_1));
        if (data == null || first > data.length()) {
            return;
        }
        List<Integer> header = new ArrayList<>();
        Matcher number = NUMBER.matcher(data.substring(0, first));
        while (number.find()) {
            header.add((int) Double.parseDouble(number.group()));
        }
        for (int i = 0; i < count && 2 * i + 1 < header.size(); i++) {
            int begin = first + header.get(2 * i + 1);
            int end = 2 * i + 3 < header.size() ? first + header.get(2 * i + 3) : data.length();
            if (begin <= end && end <= data.length()) {
                mObjects.putIfAbsent(String.valueOf(header.get(2 * i)), data.substring(begin, end));
            }
        }
    }

    private static int number(String dict, String key) {
        Matcher entry = Pattern.compile(key + "\\s+(\\d++)(?!\\s+\\d+\\s+R)").matcher(dict);
        return entry.find() ? Integer.parseInt(entry.group(1)) : -1;
    }

    private static String inflate(byte[] compressed) {
        Inflater inflater = new Inflater();
        inflater.setInput(compressed);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            while (!inflater.finished()) {
                int count = inflater.inflate(buffer);
                if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                out.write(buffer, 0, count);
            }
        } catch (DataFormatException e) {
            return null;
        } finally {
            inflater.end();
        }
        return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
    }
}
