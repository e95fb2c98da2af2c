/*
 * Maps file-name extensions to MIME type strings through a fixed table built once when the class
 * loads. The static initializer passes each pair through add into a shared HashMap. Callers obtain
 * the single instance via getInstance and query getMimeTypeFromExtension, which only reads that
 * map. Because add overwrites, an extension listed more than once ends with the type from its last
 * entry. Lookups are exact and case-sensitive, with no dot handling or fallback.
 */
package com.lge.android.emailcommon.utility;

import android.text.TextUtils;

import java.util.HashMap;

public class MimeTypeMapPredefined {
    /**
     * Created eagerly during class initialization; the private constructor does nothing, so it
     * does not depend on the map being filled first.
     */
    private static final MimeTypeMapPredefined sMimeTypeMapPredefined = new MimeTypeMapPredefined();
    /**
     * Keys are bare extensions without a leading dot; the map is written only from add inside the
     * static block, and after that it is only read.
     */
    private static final HashMap<String, String> sExtensionToMimeTypeMap = new HashMap<>();

    private MimeTypeMapPredefined() {
    }

    /**
     * HashMap.put replaces any existing value, so a repeated extension keeps the mimeType of
     * whichever call runs last; for example pmd goes audio/pmd, then image/pmd, then video/pmd.
     */
    private static void add(String extension, String mimeType) {
        sExtensionToMimeTypeMap.put(extension, mimeType);
    }

    /**
     * Returns null for a null or empty extension without touching the map, and null for any key
     * not in the table. Matching uses String equality, so jpg yields image/jpeg but JPG or .jpg
     * yield null; a compound key such as tar.gz matches only when passed whole.
     */
    public String getMimeTypeFromExtension(String extension) {
        String type = null;
        if (!TextUtils.isEmpty(extension)) {
            type = sExtensionToMimeTypeMap.get(extension);
        }
        return type;
    }

    /**
     * Always returns the same instance; the object holds no state of its own, since the table is
     * static.
     */
    public static MimeTypeMapPredefined getInstance() {
        return sMimeTypeMapPredefined;
    }

    static {
        // Entries run in order and later ones win on duplicates; keys that appear only once keep
        // their single value regardless of position.
        add("eml", "text/plain");
        add("7doc", "application/7doc");
        add("trc", "application/x-toruca");
        add("note", "application/x-notebook");
        add("skm", "video/skm");
        add("hwp", "application/hwp");
        add("3ga", "audio/3ga");
        add("jps", "image/jps");
        add("smi", "application/smil");
        add("au", "audio/basic");
        add("amr", "audio/amr");
        add("imy", "audio/imelody");
        add("snd", "audio/basic");
        add("midi", "audio/midi");
        add("rmi", "audio/mid");
        // Overridden further down, so mp3 ends as audio/mpeg.
        add("mp3", "audio/mp3");
        // Replaced twice later, so mpg resolves to video/mpeg, not this audio type.
        add("mpg", "audio/x-mpeg ");
        add("qcp", "audio/vnd.qcelp");
        add("evc", "audio/EVRC");
        // Both cases are listed because lookup is case-sensitive; other extensions have only their
        // lowercase form, so evc and EVC both give audio/EVRC while BMP gives null.
        add("EVC", "audio/EVRC");
        add("wav", "audio/x-wav");
        add("pmd", "audio/pmd");
        add("wma", "audio/x-ms-wma");
        add("bmp", "image/bmp");
        add("wbmp", "image/vnd.wap.wbmp");
        add("gif", "image/gif");
        add("jpg", "image/jpeg");
        add("jpeg", "image/jpeg");
        add("jpe", "image/jpeg");
        // Second of three pmd entries; only the video/pmd entry below survives.
        add("pmd", "image/pmd");
        add("sis", "image/sis");
        add("vis", "image/vis");
        add("png", "image/png");
        add("ief", "image/ief");
        add("mpg", "video/mpeg");
        add("mpeg", "video/mpeg");
        add("mp4", "video/mp4");
        add("mmf", "video/mmf");
        add("pmd", "video/pmd");
        // Later replaced by video/x-ms-asf for asf.
        add("asf", "video/x-msvideo");
        add("asx", "video/x-ms-asf");
        add("txt", "text/plain");
        add("xt", "text/mms-xt");
        add("text", "text/plain");
        add("htm", "text/html");
        add("html", "text/html");
        add("xml", "text/xml");
        add("vcf", "text/x-vcard");
        add("ics", "text/calendar");
        add("dat", "message/delivery-status");
        add("dwg", "application/acad");
        add("ez", "application/andrew-inset");
        add("ccad", "application/clariscad");
        add("drw", "application/drafting");
        add("tsp", "application/dsptype");
        add("dxf", "application/dxf");
        add("unv", "application/i-deas");
        add("jar", "application/java-archive");
        add("hqx", "application/mac-binhex40");
        add("cpt", "application/mac-compactpro");
        add("doc", "application/msword");
        add("bin", "application/octet-stream");
        add("class", "application/octet-stream");
        // Replaced later by application/x-msdos-program, so exe does not resolve to octet-stream;
        // bin and class keep octet-stream.
        add("exe", "application/octet-stream");
        add("oda", "application/oda");
        add("ogg", "application/ogg");
        add("ogm", "application/ogg");
        add("pdf", "application/pdf");
        add("ai", "application/postscript");
        add("eps", "application/postscript");
        add("ps", "application/postscript");
        add("prt", "application/pro_eng");
        add("set", "application/set");
        add("smil", "application/smil");
        add("sol", "application/solids");
        add("step", "application/STEP");
        add("stp", "application/STEP");
        add("vda", "application/vda");
        add("mif", "application/vnd.mif");
        add("xls", "application/vnd.ms-excel");
        add("xlsm", "application/vnd.ms-excel");
        add("xltm", "application/vnd.ms-excel");
        add("xla", "application/vnd.ms-excel");
        add("xlam", "application/vnd.ms-excel");
        add("xlsb", "application/vnd.ms-excel");
        add("ppt", "application/vnd.ms-powerpoint");
        add("pot", "application/vnd.ms-powerpoint");
        add("pps", "application/vnd.ms-powerpoint");
        add("ppz", "application/vnd.ms-powerpoint");
        add("dcf", "application/vnd.oma.drm.content");
        add("dm", "application/vnd.oma.drm.message");
        add("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        add("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        add("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        add("cod", "application/vnd.rim.cod");
        add("arj", "application/x-arj-compressed");
        add("bcpio", "application/x-bcpio");
        add("vcd", "application/x-cdlink");
        add("pgn", "application/x-chess-pgn");
        add("cpio", "application/x-cpio");
        add("deb", "application/x-debian-package");
        add("dcr", "application/x-director");
        add("dir", "application/x-director");
        add("dxr", "application/x-director");
        add("dvi", "application/x-dvi");
        add("pre", "application/x-freelance");
        add("spl", "application/x-futuresplash");
        add("gtar", "application/x-gtar");
        add("gz", "application/x-gzip");
        add("hdf", "application/x-hdf");
        add("ipx", "application/x-ipix");
        add("ips", "application/x-ipscript");
        add("js", "application/x-javascript");
        add("skd", "application/x-koan");
        add("skp", "application/x-koan");
        add("skt", "application/x-koan");
        add("latex", "application/x-latex");
        add("lsp", "application/x-lisp");
        add("scm", "application/x-lotusscreencam");
        // Overrides the earlier mif entry, so mif resolves to application/x-mif.
        add("mif", "application/x-mif");
        add("bat", "application/x-msdos-program");
        add("com", "application/x-msdos-program");
        add("exe", "application/x-msdos-program");
        add("nc", "application/x-netcdf");
        add("pl", "application/x-perl");
        add("pm", "application/x-perl");
        add("sh", "application/x-sh");
        add("shar", "application/x-shar");
        add("swf", "application/x-shockwave-flash");
        add("sit", "application/x-stuffit");
        add("sv4cpio", "application/x-sv4cpio");
        add("sv4crc", "application/x-sv4crc");
        add("tar", "application/x-tar");
        // Only an exact tar.gz key matches this; a caller passing just gz gets application/x-gzip
        // instead.
        add("tar.gz", "application/x-tar-gz");
        add("tex", "application/x-tex");
        add("texi", "application/x-texinfo");
        add("texinfo", "application/x-texinfo");
        add("roff", "application/x-troff");
        add("t", "application/x-troff");
        add("tr", "application/x-troff");
        add("man", "application/x-troff-man");
        add("me", "application/x-troff-me");
        add("ms", "application/x-troff-ms");
        add("ustar", "application/x-ustar");
        add("src", "application/x-wais-source");
        add("3gpp", "audio/3gpp");
        add("kar", "audio/midi");
        add("mp3", "audio/mpeg");
        add("mpga", "audio/mpeg");
        add("spx", "audio/ogg");
        add("tsi", "audio/TSP-audio");
        // Replaces audio/basic for au; snd, listed only once, stays audio/basic.
        add("au", "audio/ulaw");
        add("aif", "audio/x-aiff");
        add("aifc", "audio/x-aiff");
        add("aiff", "audio/x-aiff");
        add("m3u", "audio/x-mpegurl");
        add("wax", "audio/x-ms-wax");
        add("wma", "audio/x-ms-wma");
        add("ram", "audio/x-pn-realaudio");
        add("rm", "audio/x-pn-realaudio");
        add("rpm", "audio/x-pn-realaudio-plugin");
        add("ra", "audio/x-realaudio");
        add("pdb", "chemical/x-pdb");
        add("xyz", "chemical/x-pdb");
        add("ras", "image/cmu-raster");
        add("tif", "image/tiff");
        add("tiff", "image/tiff");
        add("wbmp", "image/vnd.wap.wbmp");
        // Replaces image/cmu-raster for ras.
        add("ras", "image/x-cmu-raster");
        add("pnm", "image/x-portable-anymap");
        add("pbm", "image/x-portable-bitmap");
        add("pgm", "image/x-portable-graymap");
        add("ppm", "image/x-portable-pixmap");
        add("rgb", "image/x-rgb");
        add("xbm", "image/x-xbitmap");
        add("xpm", "image/x-xpixmap");
        add("xwd", "image/x-xwindowdump");
        add("iges", "model/iges");
        add("igs", "model/iges");
        add("mesh", "model/mesh");
        add("msh", "model/mesh");
        add("silo", "model/mesh");
        add("vrml", "model/vrml");
        add("wrl", "model/vrml");
        // Keys here are stored exactly as written; for example cl and hl match, while c and h have
        // no entry and return null.
        add("ascl", "text/plain");
        add("cl", "text/plain");
        add("ccl", "text/plain");
        add("fl", "text/plain");
        add("f90l", "text/plain");
        add("hl", "text/plain");
        add("hhl", "text/plain");
        add("ml", "text/plain");
        add("rtxl", "text/richtext");
        add("rtfl", "text/rtf");
        add("sgml", "text/sgml");
        add("tsvl", "text/tab-separated-values");
        add("jadl", "text/vnd.sun.j2me.app-descriptor");
        add("etxl", "text/x-setext");
        add("3gp", "video/3gp");
        add("dl", "video/dl");
        add("flv", "video/flv");
        add("gl", "video/gl");
        // Repeats mp4 with the same value, so the result is unchanged; the later mpeg and wma
        // repeats likewise change nothing.
        add("mp4", "video/mp4");
        add("mpe", "video/mpeg");
        add("mpeg", "video/mpeg");
        // Third mpg entry, with the same value as the second, so mpg stays video/mpeg.
        add("mpg", "video/mpeg");
        add("mov", "video/quicktime");
        add("qt", "video/quicktime");
        add("viv", "video/vnd.vivo");
        add("vivo", "video/vnd.vivo");
        add("asf", "video/x-ms-asf");
        add("avi", "video/x-msvideo");
        add("wmv", "video/x-ms-wmv");
        add("wmx", "video/x-ms-wmx");
        add("wvx", "video/x-ms-wvx");
        add("movie", "video/x-sgi-movie");
        add("mime", "www/mime");
        add("ice", "x-conference/x-cooltalk");
        add("vrm", "x-world/x-vrml");
        // Overrides model/vrml, so vrml resolves to x-world/x-vrml; wrl keeps model/vrml.
        add("vrml", "x-world/x-vrml");
        add("xmf", "audio/midi");
        add("mxmf", "audio/mobile-xmf");
        add("rtttl", "audio/midi");
        add("ota", "audio/midi");
        add("awb", "audio/amr-wb");
        // Overrides audio/vnd.qcelp, so qcp resolves to audio/qcp.
        add("qcp", "audio/qcp");
        add("oga", "application/ogg");
        add("m4v", "video/mp4");
        add("3gpp2", "video/3gpp2");
        add("divx", "video/divx");
        add("wpl", "application/vnd.ms-wpl");
        add("o4a", "application/vnd.oma.drm.dcf");
        add("o4v", "application/vnd.oma.drm.dcf");
        add("p7m", "application/pkcs7-mime");
        add("p7c", "application/pkcs7-mime");
        add("p7s", "application/pkcs7-signature");
        add("webp", "image/webp");
        add("mpo", "image/mpo");
        add("lqm", "application/x-qmemoplus");
        // Final call; nothing writes to the map after this block, so every key keeps the value it
        // holds at this point.
        add("mso", "application/octet-stream");
    }
}
