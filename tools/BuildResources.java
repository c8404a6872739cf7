/*
 * Runs aapt over the app's resources and every unpacked library's res directory, then rewrites its
 * output so that type ids 0x01 and 0x04 of package 0x7f trade places. main edits library values
 * XML with rewriteIdShorthand before aapt reads it, and swaps only after aapt exits successfully.
 * swapApk routes resources.arsc through swapTable and swapPackage and binary XML through swapXml;
 * all of them change ids through swapId and typed values through swapValue. swapRJava applies the
 * same swapId to the generated sources, and since the swap is its own inverse, a second pass over
 * the same outputs would undo it.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Build-time tool: compiles the app's resources with the unpacked AARs' resources into a resource
 * table with Debian's aapt (v1), and generates R only for the libraries.
 *
 * aapt v1 insists that attr is type 0x01, while the committed R puts anim there (and attr at
 * 0x04). public.xml therefore pins anim at 0x04, and this tool then swaps type ids 0x01 and 0x04
 * of the app package in the table, in every compiled XML and in the generated R files.
 *
 * Usage: java BuildResources.java SRC_MAIN AAR_DIR R_DIR APK_OUT
 */
public class BuildResources {

    /**
     * Passed with -I so that android: references resolve; the file must exist at this fixed path.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        // The four arguments are positional; with fewer, indexing throws before aapt runs.
        File srcMain = new File(args[0]), aarRoot = new File(args[1]), rDir = new File(args[2]);
        File apk = new File(args[3]);
        // --custom-package puts the main R class under androidx.appcompat instead of the
        // manifest's package.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-I", FRAMEWORK, "-M", new File(srcMain, "AndroidManifest.xml").getPath(),
                "-S", new File(srcMain, "res").getPath(), "-J", rDir.getPath(), "-F", apk.getPath(),
                "--custom-package", "androidx.appcompat"));
        StringBuilder packages = new StringBuilder();
        // aarRoot must be an existing directory; otherwise listFiles yields null and the sort
        // throws.
        File[] aars = aarRoot.listFiles();
        // Sorting fixes the order of the -S directories, and so overlay precedence, whatever order
        // the file system lists them in.
        java.util.Arrays.sort(aars);
        for (File aar : aars) {
            File res = new File(aar, "res");
            // A library without res adds neither a resource directory nor a package name.
            if (!res.isDirectory()) continue;
            rewriteIdShorthand(res.toPath());
            cmd.add("-S");
            cmd.add(res.getPath());
            String manifest = Files.readString(new File(aar, "AndroidManifest.xml").toPath());
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
            // androidx.appcompat is left out because --custom-package already produces its R. For
            // example, "androidx.core" then "androidx.fragment" gives
            // "androidx.core:androidx.fragment"; repeated names are not removed.
            if (m.find() && !m.group(1).equals("androidx.appcompat")) {
                packages.append(packages.length() == 0 ? "" : ":").append(m.group(1));
            }
        }
        cmd.add("--extra-packages");
        cmd.add(packages.toString());
        rDir.mkdirs();
        // A nonzero exit stops the build before anything is rewritten, so no half-swapped output
        // is produced.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        swapApk(apk);
        try (Stream<Path> files = Files.walk(rDir.toPath())) {
            for (Path r : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".java"))::iterator) {
                swapRJava(r);
            }
        }
    }

    /** aapt v1 knows only the long form of an id declaration. */
    static void rewriteIdShorthand(Path res) throws IOException {
        // Only XML files whose parent directory name begins with "values" (values, values-v21, and
        // so on) are scanned.
        try (Stream<Path> files = Files.walk(res)) {
            for (Path f : (Iterable<Path>) files.filter(f -> f.getParent().getFileName().toString()
                    .startsWith("values") && f.toString().endsWith(".xml"))::iterator) {
                String text = Files.readString(f);
                // For example, <id name="foo"/> becomes <item type="id" name="foo"/>. Forms with
                // other attributes or a closing tag are left unchanged, and a file is written only
                // when something changed.
                String fixed = text.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                if (!fixed.equals(text)) Files.writeString(f, fixed);
            }
        }
    }

    /**
     * For example, 0x7f010005 becomes 0x7f040005 and 0x7f040002 becomes 0x7f010002, while
     * 0x7f020003 and 0x01010000 come back unchanged.
     */
    static int swapId(int value) {
        if ((value >>> 24) != 0x7f) return value;
        int type = (value >>> 16) & 0xff;
        if (type != 1 && type != 4) return value;
        return (value & 0xff00ffff) | ((type == 1 ? 4 : 1) << 16);
    }

    static void swapRJava(Path r) throws IOException {
        // Only lowercase literals with exactly six hex digits after 0x7f match; %08x writes them
        // back in the same form.
        Matcher m = Pattern.compile("0x7f[0-9a-f]{6}").matcher(Files.readString(r));
        StringBuilder out = new StringBuilder();
        while (m.find()) m.appendReplacement(out, String.format("0x%08x", swapId(Integer.parseUnsignedInt(m.group().substring(2), 16))));
        m.appendTail(out);
        Files.writeString(r, out.toString());
    }

    static void swapApk(File apk) throws IOException {
        // Entries are written to a sibling file, which replaces the archive only after every entry
        // has been copied.
        File tmp = new File(apk.getPath() + ".tmp");
        try (ZipFile in = new ZipFile(apk); ZipOutputStream out = new ZipOutputStream(new FileOutputStream(tmp))) {
            for (Enumeration<? extends ZipEntry> e = in.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                byte[] data;
                try (InputStream is = in.getInputStream(entry)) {
                    data = is.readAllBytes();
                }
                // Both binary formats store their fields little-endian.
                ByteBuffer buf = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
                if (entry.getName().equals("resources.arsc")) {
                    swapTable(buf);
                } else if (entry.getName().endsWith(".xml") && data.length > 8 && buf.getShort(0) == 0x0003) {
                    swapXml(buf);
                }
                ZipEntry copy = new ZipEntry(entry.getName());
                copy.setMethod(entry.getMethod());
                // ZipOutputStream needs size and CRC before a stored entry is added, and the swap
                // has changed the bytes, so the CRC is recomputed; deflated entries are compressed
                // again.
                if (entry.getMethod() == ZipEntry.STORED) {
                    CRC32 crc = new CRC32();
                    crc.update(data);
                    copy.setSize(data.length);
                    copy.setCompressedSize(data.length);
                    copy.setCrc(crc.getValue());
                }
                out.putNextEntry(copy);
                out.write(data);
                out.closeEntry();
            }
        }
        Files.move(tmp.toPath(), apk.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    /** Res_value: size(2) res0(1) dataType(1) data(4); references and attribute references carry ids. */
    static void swapValue(ByteBuffer buf, int at) {
        int dataType = buf.get(at + 3) & 0xff;
        // These are the reference, attribute, dynamic reference and dynamic attribute types;
        // strings, integers and colours keep their data.
        if (dataType == 0x01 || dataType == 0x02 || dataType == 0x07 || dataType == 0x08) {
            buf.putInt(at + 4, swapId(buf.getInt(at + 4)));
        }
    }

    static void swapTable(ByteBuffer buf) {
        // The table header's size locates the first chunk; the global string pool and any package
        // whose id is not 0x7f are skipped.
        int pos = buf.getShort(2) & 0xffff;
        while (pos < buf.limit()) {
            int type = buf.getShort(pos) & 0xffff, size = buf.getInt(pos + 4);
            if (type == 0x0200 && buf.getInt(pos + 8) == 0x7f) swapPackage(buf, pos, size);
            pos += size;
        }
    }

    static void swapPackage(ByteBuffer buf, int start, int size) {
        // Type names: string i of the type pool names type i + 1, so swap the offsets of 0 and 3.
        int typePool = start + buf.getInt(start + 8 + 4 + 256);
        int offsets = typePool + (buf.getShort(typePool + 2) & 0xffff);
        int first = buf.getInt(offsets), fourth = buf.getInt(offsets + 12);
        buf.putInt(offsets, fourth);
        buf.putInt(offsets + 12, first);
        int pos = start + (buf.getShort(start + 2) & 0xffff);
        while (pos < start + size) {
            int type = buf.getShort(pos) & 0xffff, headerSize = buf.getShort(pos + 2) & 0xffff;
            int chunkSize = buf.getInt(pos + 4);
            // Type spec (0x0202) and type (0x0201) chunks both keep the type id in the byte at
            // offset 8.
            if (type == 0x0202 || type == 0x0201) {
                int id = buf.get(pos + 8) & 0xff;
                if (id == 1 || id == 4) buf.put(pos + 8, (byte) (id == 1 ? 4 : 1));
            }
            if (type == 0x0201) {
                // In a type chunk, the entry count is at +12 and the start of the entry data at
                // +16; the per-entry offset array follows the header.
                int count = buf.getInt(pos + 12), entries = pos + buf.getInt(pos + 16);
                for (int i = 0; i < count; i++) {
                    int offset = buf.getInt(pos + headerSize + i * 4);
                    // -1 marks an entry that has no value in this configuration.
                    if (offset == -1) continue;
                    int entry = entries + offset;
                    int entrySize = buf.getShort(entry) & 0xffff, flags = buf.getShort(entry + 2) & 0xffff;
                    // Without the complex flag, an entry is followed by a single value.
                    if ((flags & 0x0001) == 0) {
                        swapValue(buf, entry + entrySize);
                        continue;
                    }
                    // A complex entry holds its parent reference at +8 and its item count at +12.
                    // Each item is a 4-byte name id followed by an 8-byte value, hence the 12-byte
                    // step.
                    buf.putInt(entry + 8, swapId(buf.getInt(entry + 8)));
                    int maps = buf.getInt(entry + 12);
                    for (int k = 0, map = entry + entrySize; k < maps; k++, map += 12) {
                        buf.putInt(map, swapId(buf.getInt(map)));
                        swapValue(buf, map + 4);
                    }
                }
            }
            pos += chunkSize;
        }
    }

    static void swapXml(ByteBuffer buf) {
        int pos = buf.getShort(2) & 0xffff;
        while (pos < buf.limit()) {
            int type = buf.getShort(pos) & 0xffff, headerSize = buf.getShort(pos + 2) & 0xffff;
            int size = buf.getInt(pos + 4);
            if (type == 0x0180) {
                // The resource map is an array of attribute ids that lines up with the string
                // pool.
                for (int at = pos + headerSize; at < pos + size; at += 4) buf.putInt(at, swapId(buf.getInt(at)));
            } else if (type == 0x0102) {
                int ext = pos + headerSize;
                // Each attribute is namespace, name and raw value (4 bytes each), so its typed
                // value starts at +12.
                int attrStart = buf.getShort(ext + 8) & 0xffff, attrSize = buf.getShort(ext + 10) & 0xffff;
                int attrCount = buf.getShort(ext + 12) & 0xffff;
                for (int i = 0; i < attrCount; i++) swapValue(buf, ext + attrStart + i * attrSize + 12);
            } else if (type == 0x0104) {
                // A CDATA node stores a 4-byte data index and then its typed value.
                swapValue(buf, pos + headerSize + 4);
            }
            pos += size;
        }
    }
}
