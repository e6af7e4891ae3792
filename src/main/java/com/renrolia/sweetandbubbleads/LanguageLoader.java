/*
 * Loads localized string tables from binary .lng resources and works out which scripts the device
 * font can draw. The static initializer probes the default font for Bangla, Cyrillic, Arabic and
 * Japanese glyphs. loadLanguageTable reads the language list from "/cf.lng" and keeps only
 * languages whose script passed the probe. detectLocale turns the system locale into an index into
 * languagePaths. loadStrings decodes a chosen file into the caller's array, shapes Arabic text
 * when needed and sets locale and the script mode flags, all as static state shared by the
 * program.
 */
package com.renrolia.sweetandbubbleads;

import java.io.DataInputStream;

public final class LanguageLoader {

    public static String locale;
    public static String country;
    /**
     * -1 means no language has been chosen yet; any other value makes detectLocale return true
     * without reading the locale again.
     */
    public static int languageIndex = -1;
    public static String[] languageNames;
    public static String[] languageCharsets;
    public static String[] languageFonts;
    public static String[] strings;
    public static String[] languagePaths;
    public static final boolean banglaSupported;
    public static final boolean russianSupported;
    public static final boolean arabicShapingUnsupported;
    public static final boolean arabicSupported;
    public static final boolean japaneseSupported;
    public static boolean arabicMode;
    public static boolean russianMode;
    public static boolean japaneseMode;
    private static final int[] stringCount = new int[] { 108 };

    public static void loadStrings(String p_langPath, String[] p_stringArray) {
        System.gc();

        boolean l_loadBadgesMedal = p_langPath.equals("/cf.lng");
        int l_langSection = 0;
        DebugConsole.reset();
        new StringBuilder().append(
                " (LoadLanguageSection() - Loading lang. section ")
                .append(l_langSection).append("; (")
                .append(stringCount[l_langSection]).append(" strings)...")
                .toString();
        DebugConsole.release();
        short l_nStrings = 0;
        // Layout read here: a 4-byte section offset, then at that offset a 2-byte string count, a
        // 2-byte scratch length, one or two length bytes per string, and the string bytes back to
        // back. Skipping offset minus 4 lands on the absolute offset because the int itself was
        // already consumed.
        try {
            // abrir fichero de idioma.
            DataInputStream l_stream = new DataInputStream(
                    javax.microedition.AppState.openStream(p_langPath));

            // obtener el puntero.
            l_stream.skip(0L);

            // obtener los datos de esta sección.
            l_stream.skip(l_stream.readInt() + 0 - 4);

            // leer número de strings a cargar.
            l_nStrings = l_stream.readShort();

            // leer longitud de cada string.
            int[] l_stringLengths = new int[l_nStrings];
            // One buffer is reused for every string, so a string longer than this length throws
            // and ends loading, leaving later slots unchanged.
            int l_bufferLength = l_stream.readShort();
            byte[] l_buffer = new byte[l_bufferLength];
            for (int l_string = 0; l_string < l_nStrings; ++l_string) {
                l_stringLengths[l_string] = l_stream.readByte();
                // un primer byte negativo indica una longitud de dos bytes.
                if (l_stringLengths[l_string] < 0) {
                    // A negative first byte marks a two-byte length: the negated byte gives the
                    // high bits and the next byte the low seven, e.g. bytes -2 and 5 give 2 << 7 |
                    // 5 = 261.
                    l_stringLengths[l_string] = -l_stringLengths[l_string] << 7;
                    l_stringLengths[l_string] |= l_stream.readByte();
                }
            }

            // leer los strings.
            for (int l_string = 0; l_string < l_nStrings; ++l_string) {
                // obtener el string.
                for (int l_byte = 0; l_byte < l_stringLengths[l_string]; ++l_byte)
                    l_buffer[l_byte] = l_stream.readByte();
                try {
                    // Signed bytes -17, -69, -65 are the UTF-8 byte order mark EF BB BF; it is
                    // checked only on the first string and its three bytes are dropped.
                    if ((l_string == 0) && (l_buffer[0] == -17)
                            && (l_buffer[1] == -69) && (l_buffer[2] == -65))
                        p_stringArray[l_string] = new String(l_buffer, 3,
                                l_stringLengths[l_string] - 3, "UTF-8");
                    else {
                        p_stringArray[l_string] = new String(l_buffer, 0,
                                l_stringLengths[l_string], "UTF-8");
                    }
                } catch (Exception ex) {
                    p_stringArray[l_string] = new String(l_buffer, 0,
                            l_stringLengths[l_string]);
                }
            }
            l_stream.close();

            DebugConsole.release();
        } catch (Exception ex) {
            // A failure is only printed; the method goes on with the strings stored so far and
            // still updates locale, the font flags and the mode flags.
            ex.printStackTrace();
        }
        // Shaping runs only for Arabic files and the language table, and only when Arabic glyphs
        // exist and the shaping probe drew matching bitmaps.
        if ((arabicSupported)
                && (!arabicShapingUnsupported)
                && ((p_langPath.startsWith("/ar")) || (p_langPath
                        .startsWith("/cf")))) {
            for (int i = 0; i < l_nStrings; i++) {
                for (int j = 0; j < p_stringArray[i].length(); j++) {
                    // These are the Arabic and Arabic Supplement blocks; the first such character
                    // shapes the whole string once and the scan of that string stops.
                    if ((p_stringArray[i].charAt(j) >= '؀')
                            && (p_stringArray[i].charAt(j) <= 'ۿ')
                            || (p_stringArray[i].charAt(j) >= 'ݐ')
                            && (p_stringArray[i].charAt(j) <= 'ݿ')) {
                        p_stringArray[i] = ArabicShaper.shape(p_stringArray[i]);
                        break;
                    }
                }
            }
        }
        // Takes the two characters after the slash, e.g. "/ru.lng" gives "ru", so every path must
        // be at least three characters long.
        locale = p_langPath.substring(1, 3);
        FontManager.restoreLoadFlags();
        if (((arabicSupported) && (locale.equals("ar")))
                || ((banglaSupported) && (locale.equals("bn")))
                || ((russianSupported) && (locale.equals("ru")))
                || ((japaneseSupported) && (locale.equals("ja"))))
            FontManager.clearLoadFlags();
        arabicMode = (arabicSupported) && (locale.equals("ar"));
        russianMode = (russianSupported) && (locale.equals("ru"));
        japaneseMode = (japaneseSupported) && (locale.equals("ja"));
        // The Spanish images are chosen only for "/es.lng".
        ScreenMetrics.englishImages = !p_langPath.equals("/es.lng");
        System.gc();
    }

    /**
     * Draws each string at the origin of its own square image, whose side is the default font's
     * pixel size, reads each image's pixels and compares them one by one. Only what falls inside
     * that square counts, and the static initializer reads a match of two different texts as the
     * font lacking them.
     */
    private static boolean glyphsMatch(String first, String second) {
        boolean l_equal = false;
        javax.microedition.graphics.Image l_bitmap1 = javax.microedition.graphics.Image.create(javax.microedition.graphics.Font
                .getDefault().getPixelSize(), javax.microedition.graphics.Font.getDefault().getPixelSize());
        javax.microedition.graphics.Image l_bitmap2 = javax.microedition.graphics.Image.create(javax.microedition.graphics.Font.getDefault().getPixelSize(),
                javax.microedition.graphics.Font.getDefault().getPixelSize());
        l_bitmap1.getCanvas().drawString(first, 0, 0, 0);
        l_bitmap2.getCanvas().drawString(second, 0, 0, 0);
        int[] l_buffer1 = new int[l_bitmap1.getWidth()
                * l_bitmap1.getHeight()];
        int[] l_buffer2 = new int[l_bitmap2.getWidth()
                * l_bitmap2.getHeight()];
        l_bitmap1.getRGB(l_buffer1, l_bitmap1.getWidth(),
                l_bitmap1.getWidth(), l_bitmap1.getHeight());
        l_bitmap2.getRGB(l_buffer2, l_bitmap2.getWidth(),
                l_bitmap2.getWidth(), l_bitmap2.getHeight());
        l_equal = true;
        for (int i = 0; i < l_buffer1.length; i++) {
            if (l_buffer1[i] != l_buffer2[i]) {
                l_equal = false;
                break;
            }
        }
        return l_equal;
    }

    static {
        LanguageLoader.strings = new String[108];
        LanguageLoader.languagePaths = new String[] { "/en.lng", "/sp.lng" };
        // Width probes: when two distinct letters of a script come out the same width, the script
        // counts as unsupported. Japanese needs both its kanji pair and its katakana pair to
        // render differently.
        banglaSupported = javax.microedition.graphics.Font.getDefault().stringWidth("৷") != javax.microedition.graphics.Font
                .getDefault().stringWidth("অ");
        russianSupported = !glyphsMatch("Ѡ", "Ж");
        arabicShapingUnsupported = !glyphsMatch("المسح", "المس");
        arabicSupported = javax.microedition.graphics.Font.getDefault().stringWidth("ا") != javax.microedition.graphics.Font
                .getDefault().stringWidth("ب");
        japaneseSupported = (!glyphsMatch("勉", "強"))
                && (!glyphsMatch("ハ", "ヒ"));
    }
    
    /**
     * Returns true when languageIndex ends up valid. "pt-BR" sets locale "pt" and country "BR" and
     * tries "/pt-BR.lng", then "/pt.lng". "en_US_POSIX" gives "en" and "US". A value with no
     * separator becomes the locale and leaves country unchanged.
     */
    public static boolean detectLocale() {
        boolean found = false;
        if (languageIndex != -1) {
            found = true;
        } else {
            String l_locale = System.getProperty("microedition.locale");
            if (l_locale == null)
                l_locale = Midlet.ms_vInstance
                        .getAppProperty("AndroidJ2ME-Language");
            if (l_locale != null) {
                int l_separatorPos = l_locale.indexOf('-');
                if (l_separatorPos == -1)
                    l_separatorPos = l_locale.indexOf('_');
                if (l_separatorPos != -1) {
                    locale = l_locale.substring(0, l_separatorPos);
                    l_locale = l_locale.substring(l_separatorPos + 1);
                    l_separatorPos = l_locale.indexOf('-');
                    if (l_separatorPos == -1) {
                        l_separatorPos = l_locale.indexOf('_');
                        if (l_separatorPos != -1)
                            country = l_locale.substring(0, l_separatorPos);
                        else
                            country = l_locale;
                    } else {
                        country = l_locale.substring(0, l_separatorPos);
                    }
                    if ((country != null) && (country.length() > 2))
                        country = country.substring(0, 2);
                } else {
                    locale = l_locale;
                }
            }
            if ((locale != null) && (locale.length() != 0)) {
                languageIndex = -1;
                int i;
                for (i = 0; i < languagePaths.length; i++)
                    if (("/" + locale + "-" + country + ".lng")
                            .equals(languagePaths[i])) {
                        languageIndex = i;
                        break;
                    }
                if (languageIndex == -1) {
                    for (i = 0; i < languagePaths.length; i++)
                        if (("/" + locale + ".lng").equals(languagePaths[i])) {
                            languageIndex = i;
                            break;
                        }
                }
                if (languageIndex != -1)
                    found = true;
            }
        }
        return found;
    }

    /**
     * Reads the list as groups of four strings: code, display name, charset and font entry. The
     * group count is the number of non-empty entries divided by four, so 22 entries give 5
     * languages and the last two are ignored. Entries are assumed contiguous from slot 0.
     */
    public static void loadLanguageTable() {
        int c = 0;
        String[] tmpdata = new String[64];
        // Side effect: this also sets locale to "cf", clears all mode flags and sets englishImages
        // to true.
        loadStrings("/cf.lng", tmpdata);
        for (int i = 0; i < tmpdata.length; i++)
            if ((tmpdata[i] != null) && (tmpdata[i].length() > 0))
                c++;
        int size = c / 4;
        String[] lngCodes = new String[size];
        String[] lngNames = new String[size];
        String[] lngCharsets = new String[size];
        String[] lngLocales = new String[size];

        for (int i = 0; i < size; i++) {
            lngNames[i] = "";
            lngCodes[i] = "";
            lngCharsets[i] = "";
            lngLocales[i] = "";
        }
        int j = 0;
        for (int i = 0; i < c; i += 4) {
            lngCodes[(i / 4)] = tmpdata[(i + j)];
            lngNames[(i / 4)] = tmpdata[(i + 1 + j)];
            lngCharsets[(i / 4)] = tmpdata[(i + 2 + j)];
            lngLocales[(i / 4)] = tmpdata[(i + 3 + j)];
        }

        // Drops the last character of the final charset; this needs at least one full group, since
        // with size 0 the index is -1 and the call throws.
        lngCharsets[(size - 1)] = lngCharsets[(size - 1)].substring(0,
                lngCharsets[(size - 1)].length() - 1);

        // This count sizes the output arrays, so the copy loop's filter below must stay its exact
        // negation or the arrays overflow or keep trailing nulls.
        int skip = 0;
        for (int i = 0; i < lngCodes.length; i++)
            if (((lngCodes[i].startsWith("ar")) && (!arabicSupported))
                    || ((lngCodes[i].startsWith("bn")) && (!banglaSupported))
                    || ((lngCodes[i].startsWith("ru")) && (!russianSupported))
                    || ((lngCodes[i].startsWith("ja")) && (!japaneseSupported)))
                skip++;
        languageCharsets = new String[size - skip];
        languagePaths = new String[size - skip];
        languageFonts = new String[size - skip];
        languageNames = new String[size - skip];
        j = 0;
        for (int i = 0; i < lngCodes.length; i++) {
            if (((!lngCodes[i].startsWith("ar")) || (arabicSupported))
                    && ((!lngCodes[i].startsWith("bn")) || (banglaSupported))
                    && ((!lngCodes[i].startsWith("ru")) || (russianSupported))
                    && ((!lngCodes[i].startsWith("ja")) || (japaneseSupported))) {
                // Paths are a slash plus the stored code, so detectLocale finds a language only
                // when its code reads like "pt.lng" or "pt-BR.lng".
                languagePaths[j] = ("/" + lngCodes[i]);
                languageNames[j] = lngNames[i];
                languageCharsets[j] = lngCharsets[i];
                languageFonts[j] = lngLocales[i];
                j++;
            }
        }
    }
}
