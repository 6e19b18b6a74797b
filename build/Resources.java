/*
 * Both commands read R.java files with readR and turn each number through exchange. pin reads the
 * first compile's R.java and the committed ones and writes the public and id lists for the next
 * compile. swap takes that compile's output and rewrites the resource table through table,
 * tablePackage and tableType, and each binary XML through xml. Typed values go through value,
 * which exchanges only reference-like data. swap then rewrites the generated R.java text and
 * compares it, parsed again, with the committed fields. Because exchange is its own inverse,
 * pinning exchanged numbers and exchanging the output again gives back the committed ids.
 */
import java.io.*;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build helper for the resources (run by build/resources.sh with the JDK's source launcher).
 * The committed R.java files give anim the type id 0x01 and attr 0x03, but aapt1 insists that attr
 * is type 0x01. So resources are compiled with the two exchanged and exchanged back afterwards.
 *
 *   pin R.java-of-pass-1 out-dir committed-R.java...  writes values/public.xml and values/ids.xml
 *   swap resources.ap_ gen-dir committed-R.java...     exchanges 0x7f01/0x7f03 in the APK and the
 *                                                     generated R.java files, then checks every
 *                                                     committed field against the generated one
 */
public class Resources {
    /**
     * readR applies this per line, and the captured class name is the type for every field until
     * the next class line.
     */
    static final Pattern CLASS = Pattern.compile("^\\s*public static final class (\\w+)");
    /**
     * Takes a hex or decimal literal, with or without single spaces around '='. Both forms go
     * through norm, so only the numeric value matters when fields are compared.
     */
    static final Pattern FIELD = Pattern.compile("int (\\w+) ?= ?(0x[0-9a-fA-F]+|\\d+);");
    /**
     * The whole initializer must sit on one line, because readR matches line by line; the captured
     * text is the list without braces.
     */
    static final Pattern ARRAY = Pattern.compile("int\\[\\] (\\w+) ?= ?\\{([^}]*)\\}");

    public static void main(String[] a) throws Exception {
        // Any first argument other than "pin" runs swap, and every argument from the fourth on is
        // taken as a committed R.java path.
        if (a[0].equals("pin")) pin(Paths.get(a[1]), Paths.get(a[2]), Arrays.copyOfRange(a, 3, a.length));
        else swap(Paths.get(a[1]), Paths.get(a[2]), Arrays.copyOfRange(a, 3, a.length));
    }

    /** type -> name -> value text, for the int fields and the int[] fields of an R.java. */
    static Map<String, Map<String, String>> readR(Path p) throws IOException {
        // TreeMaps keep types and names sorted, so pin writes entries in type order, then name
        // order, within each committed file.
        Map<String, Map<String, String>> r = new TreeMap<>();
        String type = null;
        for (String line : Files.readAllLines(p)) {
            Matcher c = CLASS.matcher(line), f = FIELD.matcher(line), arr = ARRAY.matcher(line);
            if (c.find()) type = c.group(1);
            else if (arr.find()) r.computeIfAbsent(type, k -> new TreeMap<>()).put(arr.group(1), norm(arr.group(2)));
            else if (f.find()) r.computeIfAbsent(type, k -> new TreeMap<>()).put(f.group(1), norm(f.group(2)));
        }
        return r;
    }

    /**
     * Normalises a comma list to decimal text so hex and decimal forms compare equal. For example
     * " 0x10, 3 " becomes "16,3", and an empty list gives "".
     */
    static String norm(String list) {
        StringBuilder b = new StringBuilder();
        for (String v : list.split(",")) {
            v = v.trim();
            if (v.isEmpty()) continue;
            b.append(b.length() > 0 ? "," : "").append(v.startsWith("0x") ? Long.parseLong(v.substring(2), 16) : Long.parseLong(v));
        }
        return b.toString();
    }

    /**
     * Only the type byte of app ids is moved. 0x7f010005 becomes 0x7f030005, 0x7f030002 becomes
     * 0x7f010002, and 0x7f020000 or a framework id such as 0x01010000 comes back unchanged.
     */
    static int exchange(int id) {
        int t = id >>> 16;
        return t == 0x7f01 ? (id & 0xffff) | 0x7f030000 : t == 0x7f03 ? (id & 0xffff) | 0x7f010000 : id;
    }

    static void pin(Path pass1, Path out, String[] committed) throws IOException {
        // Only names the first compile actually defined are pinned, so committed fields for
        // resources that no longer exist are left out.
        Map<String, Map<String, String>> defined = readR(pass1);
        StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        StringBuilder ids = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        // When several committed files hold the same type and name, the first file's number wins
        // and later ones are skipped.
        Set<String> seen = new HashSet<>();
        for (String c : committed) {
            for (Map.Entry<String, Map<String, String>> t : readR(Paths.get(c)).entrySet()) {
                // styleable fields are attribute index lists or arrays, not resource ids, so they
                // are never pinned.
                if (t.getKey().equals("styleable")) continue;
                for (Map.Entry<String, String> e : t.getValue().entrySet()) {
                    if (!defined.getOrDefault(t.getKey(), Map.of()).containsKey(e.getKey())) continue;
                    if (!seen.add(t.getKey() + "/" + e.getKey())) continue;
                    // The committed number is exchanged before pinning, so the compile gives, for
                    // example, a committed anim 0x7f010002 the id 0x7f030002, which swap later
                    // turns back.
                    int id = exchange((int) Long.parseLong(e.getValue()));
                    // R.java flattens style names, so Theme_App is written back as Theme.App to
                    // match the resource's real name.
                    String name = t.getKey().equals("style") ? e.getKey().replace('_', '.') : e.getKey();
                    pub.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", t.getKey(), name, id));
                    // Each pinned id also gets an item declaration, so the id exists even when no
                    // layout creates it.
                    if (t.getKey().equals("id")) ids.append(String.format("  <item type=\"id\" name=\"%s\"/>\n", e.getKey()));
                }
            }
        }
        Files.createDirectories(out.resolve("values"));
        Files.writeString(out.resolve("values/public.xml"), pub + "</resources>\n");
        Files.writeString(out.resolve("values/ids.xml"), ids + "</resources>\n");
    }

    static void swap(Path apk, Path gen, String[] committed) throws IOException {
        // The APK: resources.arsc and every compiled XML.
        Path tmp = Paths.get(apk + ".tmp");
        // Every entry is copied into a sibling temporary archive, which replaces the original only
        // after all entries are written.
        try (ZipFile in = new ZipFile(apk.toFile()); ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(tmp))) {
            for (ZipEntry e : Collections.list(in.entries())) {
                byte[] data = in.getInputStream(e).readAllBytes();
                // The table is replaced by a rebuilt array because its chunks are reordered;
                // compiled XML is patched in place in the same buffer.
                if (e.getName().equals("resources.arsc")) data = table(data);
                else if (e.getName().endsWith(".xml")) xml(ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN));
                // A fresh entry is made so the old compressed size is not carried over, since
                // ZipOutputStream rejects a deflated entry whose recorded size differs from what
                // it writes.
                ZipEntry n = new ZipEntry(e.getName());
                n.setMethod(e.getMethod());
                // ZipOutputStream requires size, compressed size and CRC to be set before a stored
                // entry is written, so they are computed from the final bytes.
                if (e.getMethod() == ZipEntry.STORED) {
                    CRC32 crc = new CRC32();
                    crc.update(data);
                    n.setSize(data.length);
                    n.setCompressedSize(data.length);
                    n.setCrc(crc.getValue());
                }
                out.putNextEntry(n);
                out.write(data);
                out.closeEntry();
            }
        }
        Files.move(tmp, apk, StandardCopyOption.REPLACE_EXISTING);

        // The generated R.java files.
        Pattern hex = Pattern.compile("0x7f0([13])([0-9a-fA-F]{4})");
        List<Path> files;
        try (var s = Files.walk(gen)) {
            files = s.filter(p -> p.toString().endsWith("R.java")).toList();
        }
        for (Path p : files) {
            Matcher m = hex.matcher(Files.readString(p));
            Files.writeString(p, m.replaceAll(r -> "0x7f0" + (r.group(1).equals("1") ? "3" : "1") + r.group(2)));
        }

        // Every committed field that aapt also made must hold aapt's number.
        List<String> wrong = new ArrayList<>();
        for (String c : committed) {
            // The (?s) flag lets the lazy match run across lines, so the whole file text is
            // replaced by its package name.
            String pkg = Files.readString(Paths.get(c)).replaceAll("(?s).*?package ([\\w.]+);.*", "$1");
            Map<String, Map<String, String>> made = readR(gen.resolve(pkg.replace('.', '/') + "/R.java"));
            for (Map.Entry<String, Map<String, String>> t : readR(Paths.get(c)).entrySet())
                for (Map.Entry<String, String> e : t.getValue().entrySet()) {
                    // A committed field aapt did not generate gives null and is ignored. styleable
                    // lists are compared too, as normalised decimal text.
                    String v = made.getOrDefault(t.getKey(), Map.of()).get(e.getKey());
                    if (v != null && !v.equals(e.getValue()))
                        wrong.add(pkg + ".R." + t.getKey() + "." + e.getKey() + " is " + e.getValue() + ", aapt made " + v);
                }
        }
        if (!wrong.isEmpty()) {
            wrong.forEach(System.err::println);
            // All mismatches are printed before the non-zero exit, so one run reports every wrong
            // field and fails the build.
            System.exit(1);
        }
    }

    /**
     * These are the Res_value reference, attribute, dynamic reference and dynamic attribute types.
     * Integers, colours and other literals that look like 0x7f01xxxx are never changed.
     */
    static boolean ref(int dataType) {
        return dataType == 0x01 || dataType == 0x02 || dataType == 0x07 || dataType == 0x08;
    }

    /** Res_value at pos: size(2) res0(1) dataType(1) data(4). */
    static void value(ByteBuffer b, int pos) {
        // Byte 3 of the value is the data type and bytes 4 to 7 are the data. Only the data of a
        // reference-like value is exchanged.
        if (ref(b.get(pos + 3) & 0xff)) b.putInt(pos + 4, exchange(b.getInt(pos + 4)));
    }

    static byte[] table(byte[] data) {
        ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The table header is copied as it is. Chunks follow back to back, each giving its own
        // total size at offset 4.
        int headerSize = b.getShort(2) & 0xffff;
        out.write(data, 0, headerSize);
        for (int pos = headerSize; pos < data.length; ) {
            int type = b.getShort(pos) & 0xffff, size = b.getInt(pos + 4);
            // Only package chunks (0x0200) are rebuilt. Others, such as the global string pool,
            // are copied byte for byte.
            if (type == 0x0200) out.writeBytes(tablePackage(Arrays.copyOfRange(data, pos, pos + size)));
            else out.write(data, pos, size);
            pos += size;
        }
        return out.toByteArray();
    }

    static byte[] tablePackage(byte[] data) {
        ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        int headerSize = b.getShort(2) & 0xffff;
        // Type names: index 0 is type 1, index 2 is type 3.
        int typeStrings = b.getInt(8 + 4 + 256);
        // The string offset array starts right after the pool's own header. Swapping its first and
        // third slots makes the name "attr" follow type id 1 and "anim" follow type id 3.
        int offsets = typeStrings + (b.getShort(typeStrings + 2) & 0xffff);
        int first = b.getInt(offsets), third = b.getInt(offsets + 8);
        b.putInt(offsets, third);
        b.putInt(offsets + 8, first);

        List<int[]> chunks = new ArrayList<>(); // {new type id, start, size, order}
        int pos = headerSize, start = -1;
        while (pos < data.length) {
            int type = b.getShort(pos) & 0xffff, size = b.getInt(pos + 4);
            // 0x0202 is a type spec and 0x0201 is a type chunk. Anything before the first of them,
            // such as the key string pool, is kept as the prefix.
            if (type == 0x0202 || type == 0x0201) {
                if (start < 0) start = pos;
                // The type id byte at offset 8 is exchanged through a full id. Byte 1 becomes
                // 0x7f010000, then 0x7f030000, which gives 3; other type bytes stay the same.
                int id = exchange(0x7f000000 | (b.get(pos + 8) & 0xff) << 16) >>> 16 & 0xff;
                b.put(pos + 8, (byte) id);
                // Only type chunks hold entries. Spec chunks hold flags only and just need their
                // id byte changed.
                if (type == 0x0201) tableType(b, pos);
                chunks.add(new int[]{id, pos, size, chunks.size()});
            }
            pos += size;
        }
        // The sort is by new type id, with ties kept in file order. The spec and its configuration
        // chunks stay together, and type 1 again comes before type 3.
        chunks.sort(Comparator.<int[]>comparingInt(c -> c[0]).thenComparingInt(c -> c[3]));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(data, 0, start);
        for (int[] c : chunks) out.write(data, c[1], c[2]);
        // pos is reused for the end of the last chunk, and whatever follows it is copied as the
        // tail.
        out.write(data, pos = chunks.stream().mapToInt(c -> c[1] + c[2]).max().getAsInt(), data.length - pos);
        return out.toByteArray();
    }

    static void tableType(ByteBuffer b, int chunk) {
        int headerSize = b.getShort(chunk + 2) & 0xffff;
        // Each entry has a 4-byte offset after the chunk header, relative to entriesStart. An
        // offset of -1 means the entry is absent for this configuration.
        int count = b.getInt(chunk + 12), entriesStart = b.getInt(chunk + 16);
        for (int i = 0; i < count; i++) {
            int off = b.getInt(chunk + headerSize + 4 * i);
            if (off == -1) continue;
            int e = chunk + entriesStart + off;
            int size = b.getShort(e) & 0xffff, flags = b.getShort(e + 2) & 0xffff;
            // Flag bit 1 marks a map entry, such as a style. A plain entry's Res_value follows its
            // header directly.
            if ((flags & 1) == 0) {
                value(b, e + size);
                continue;
            }
            // A map entry's parent reference is at +8 and its item count at +12. The 12-byte items
            // follow the entry header.
            b.putInt(e + 8, exchange(b.getInt(e + 8)));
            int n = b.getInt(e + 12);
            for (int j = 0, m = e + size; j < n; j++, m += 12) {
                // Each item starts with its name id, usually an attr, which is exchanged, and is
                // followed by its Res_value.
                b.putInt(m, exchange(b.getInt(m)));
                value(b, m + 4);
            }
        }
    }

    static void xml(ByteBuffer b) {
        // 0x0003 marks binary XML. A plain-text .xml entry fails this check and is left alone.
        if ((b.getShort(0) & 0xffff) != 0x0003) return;
        for (int pos = b.getShort(2) & 0xffff; pos < b.limit(); ) {
            int type = b.getShort(pos) & 0xffff, hs = b.getShort(pos + 2) & 0xffff, size = b.getInt(pos + 4);
            // The resource map is an array of attribute ids that line up with the string pool, so
            // every slot is exchanged.
            if (type == 0x0180) {
                for (int i = pos + hs; i < pos + size; i += 4) b.putInt(i, exchange(b.getInt(i)));
            } else if (type == 0x0102) {
                int ext = pos + hs;
                // For a start element, the attribute array's offset, stride and count are at +8,
                // +10 and +12 after the node header. Each attribute's typed value sits 12 bytes
                // in.
                int attrStart = b.getShort(ext + 8) & 0xffff, attrSize = b.getShort(ext + 10) & 0xffff;
                int count = b.getShort(ext + 12) & 0xffff;
                for (int i = 0; i < count; i++) value(b, ext + attrStart + i * attrSize + 12);
            } else if (type == 0x0104) {
                // A CDATA node holds a 4-byte string index before its typed value.
                value(b, pos + hs + 4);
            }
            pos += size;
        }
    }
}
