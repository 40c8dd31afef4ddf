/*
 * Builds a PDF as text: list index i becomes object i+1, and a cross-reference table records each
 * object's byte offset before a trailer names the catalog. Objects 1 to 3 are the catalog, the
 * page tree and the font. Page i (from 0) is object 4+2i, with its content stream at 5+2i, and
 * with extras the outline follows. The output is encoded as ISO-8859-1, one byte per char, so
 * builder lengths equal byte offsets.
 */
package com.melbezo.beamreader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Writes the small PDFs that the tests open: 300x400 pt pages with one line of text each. */
final class Pdfs {
    static final String HELVETICA = "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>";
    /** A non-embedded TrueType font outside the standard 14: render status 2. */
    static final String MISSING_FONT = "<< /Type /Font /Subtype /TrueType /BaseFont /UnicodeFont >>";
    /** A non-embedded CID font: render status 1. */
    static final String CID_FONT = "<< /Type /Font /Subtype /Type0 /BaseFont /UnicodeCID /Encoding /Identity-H"
            + " /DescendantFonts [<< /Type /Font /Subtype /CIDFontType2 /BaseFont /UnicodeCID /CIDSystemInfo"
            + " << /Registry (Adobe) /Ordering (Identity) /Supplement 0 >> /FontDescriptor << /Type /FontDescriptor"
            + " /FontName /UnicodeCID /Flags 4 /FontBBox [0 -200 1000 900] /ItalicAngle 0 /Ascent 900 /Descent -200"
            + " /CapHeight 700 /StemV 80 >> >>] >>";

    /**
     * Writes the pages; with extras, page 1 links to the last page (rect 20,340-120,370) and to
     * http://example.com/ (rect 20,290-120,320), and an outline holds Chapter 1 (page 1) with
     * Section 1.1 (page 2), then Chapter 2 (last page).
     */
    static File write(String path, String font, boolean extras, String... texts) throws IOException {
        List<String> o = new ArrayList<>();
        int n = texts.length;
        // Object number of the outline root, just after the last content stream; for 3 pages it is
        // 10.
        int outlines = 4 + 2 * n;
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < n; i++) {
            kids.append(4 + 2 * i).append(" 0 R ");
        }
        o.add("<< /Type /Catalog /Pages 2 0 R" + (extras ? " /Outlines " + outlines + " 0 R" : "") + " >>");
        o.add("<< /Type /Pages /Kids [" + kids + "] /Count " + n + " >>");
        o.add(font);
        // Last page object, 2+2n (8 for 3 pages), shown from its top left (y 400 on a 400 pt
        // page); zoom 0 keeps the current zoom.
        String last = "[" + (2 + 2 * n) + " 0 R /XYZ 0 400 0]";
        for (int i = 0; i < n; i++) {
            String annots = extras && i == 0 ? " /Annots [<< /Type /Annot /Subtype /Link /Rect [20 340 120 370] /Dest " + last
                    + " >> << /Type /Annot /Subtype /Link /Rect [20 290 120 320] /A << /S /URI /URI (http://example.com/) >> >>]" : "";
            o.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 400] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                    + (5 + 2 * i) + " 0 R" + annots + " >>");
            // Texts go unescaped into a literal string, so they must not contain parentheses or
            // backslashes.
            String s = "BT /F1 18 Tf 20 350 Td (" + texts[i] + ") Tj ET";
            // Length counts chars, which match bytes for these ASCII strings.
            o.add("<< /Length " + s.length() + " >>\nstream\n" + s + "\nendstream");
        }
        if (extras) {
            // With 3 pages, Chapter 1 is object 11, Section 1.1 is 12 and Chapter 2 is 13.
            int c1 = outlines + 1;
            o.add("<< /Type /Outlines /First " + c1 + " 0 R /Last " + (c1 + 2) + " 0 R /Count 3 >>");
            o.add("<< /Title (Chapter 1) /Parent " + outlines + " 0 R /Next " + (c1 + 2) + " 0 R /First " + (c1 + 1)
                    + " 0 R /Last " + (c1 + 1) + " 0 R /Count 1 /Dest [4 0 R /XYZ 0 400 0] >>");
            // Object 6 is page 2 only when there are at least two pages, so extras needs two or
            // more texts.
            o.add("<< /Title (Section 1.1) /Parent " + c1 + " 0 R /Dest [6 0 R /XYZ 0 400 0] >>");
            o.add("<< /Title (Chapter 2) /Parent " + outlines + " 0 R /Prev " + c1 + " 0 R /Dest " + last + " >>");
        }
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        // The entry count includes the free entry 0; every entry is exactly 20 bytes, as the
        // format requires.
        StringBuilder xref = new StringBuilder("xref\n0 " + (o.size() + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < o.size(); i++) {
            // The offset is taken before appending, so it points where "N 0 obj" starts.
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(o.get(i)).append("\nendobj\n");
        }
        // Offset of the xref keyword, written after startxref.
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(o.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        File file = new File(path);
        // Creates the parent folder when it does not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(pdf.toString().getBytes(StandardCharsets.ISO_8859_1));
        }
        return file;
    }
}
