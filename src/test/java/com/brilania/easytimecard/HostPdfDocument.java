/*
 * Replaces the platform PdfDocument under Robolectric. startPage gives each page a Canvas backed
 * by a white ARGB bitmap kept in `pages`. writeTo then serialises every page into a minimal PDF
 * 1.4 file in which each page draws its bitmap as one deflate-compressed RGB image. finishPage and
 * close do nothing, and pages are never removed, so writeTo writes every page started so far in
 * start order. The object numbers written must line up with the byte offsets gathered for the
 * cross-reference table at the end.
 */
package com.brilania.easytimecard;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

/**
 * Host stand-in for the platform's PDF renderer, whose native half Robolectric does not have:
 * each page is drawn into a bitmap, and writeTo writes a plain PDF with one image per page.
 */
@Implements(PdfDocument.class)
public class HostPdfDocument {

    /**
     * One bitmap per startPage call, in call order; page i becomes objects 3+3i, 4+3i and 5+3i in
     * writeTo.
     */
    private final List<Bitmap> pages = new ArrayList<>();

    /**
     * The body is empty, so none of the real constructor's work runs.
     */
    @Implementation
    protected void __constructor__() {
    }

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo pageInfo) {
        // One pixel per PDF unit of the page size. The white fill matters because rgb drops alpha:
        // an untouched transparent pixel of 0 would otherwise come out black.
        Bitmap bitmap = Bitmap.createBitmap(pageInfo.getPageWidth(), pageInfo.getPageHeight(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        pages.add(bitmap);
        // Page has no public constructor, so reflection builds it around a Canvas on the kept
        // bitmap, and anything drawn on the page's canvas lands in `pages`.
        return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, new Canvas(bitmap)),
                ClassParameter.from(PdfDocument.PageInfo.class, pageInfo));
    }

    /**
     * Nothing to do, because drawing has already gone straight into the bitmap.
     */
    @Implementation
    protected void finishPage(PdfDocument.Page page) {
    }

    @Implementation
    protected void close() {
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        // The file is built in memory first, so pdf.size() at any point is the byte offset from
        // the start of the file.
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        write(pdf, "%PDF-1.4\n");
        StringBuilder kids = new StringBuilder();
        // Lists every page object number, for example "3 0 R 6 0 R " for two pages.
        for (int i = 0; i < pages.size(); i++) kids.append(3 + 3 * i).append(" 0 R ");
        // offsets entry k holds the offset of object k+1, so each add has to come right before its
        // object is written, in object-number order.
        offsets.add(pdf.size());
        write(pdf, "1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n");
        offsets.add(pdf.size());
        write(pdf, "2 0 obj << /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >> endobj\n");
        for (int i = 0; i < pages.size(); i++) {
            Bitmap bitmap = pages.get(i);
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            // The page object is followed by its content stream at page+1 and its image at page+2;
            // for i = 1 these are 6, 7 and 8.
            int page = 3 + 3 * i;
            offsets.add(pdf.size());
            write(pdf, page + " 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 " + w + " " + h + "] /Resources << /XObject << /Im0 "
                    + (page + 2) + " 0 R >> >> /Contents " + (page + 1) + " 0 R >> endobj\n");
            // The cm matrix [w 0 0 h 0 0] scales the unit-square image to the full w×h page, and
            // q/Q keep that transform local.
            String content = "q " + w + " 0 0 " + h + " 0 0 cm /Im0 Do Q";
            offsets.add(pdf.size());
            // content.length() counts chars, which equals the byte count here because the text is
            // ASCII written as ISO-8859-1.
            write(pdf, (page + 1) + " 0 obj << /Length " + content.length() + " >> stream\n" + content + "\nendstream endobj\n");
            byte[] image = rgb(bitmap);
            offsets.add(pdf.size());
            // Length is the size of the compressed bytes from rgb, which is what FlateDecode reads
            // back.
            write(pdf, (page + 2) + " 0 obj << /Type /XObject /Subtype /Image /Width " + w + " /Height " + h
                    + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode /Length " + image.length + " >> stream\n");
            pdf.write(image);
            write(pdf, "\nendstream endobj\n");
        }
        // Taken before the table is written, because startxref must point at the start of the
        // "xref" keyword.
        int xref = pdf.size();
        // The count includes object 0, the head of the free list, with generation 65535; one page
        // gives 5 objects and so "0 6".
        write(pdf, "xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        // Each entry is exactly 20 bytes (a 10-digit offset, a 5-digit generation, "n" and a space
        // plus newline), as the table format needs.
        for (int offset : offsets) write(pdf, String.format("%010d 00000 n \n", offset));
        write(pdf, "trailer << /Size " + (offsets.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
        pdf.writeTo(out);
        out.flush();
    }

    /**
     * Writes the pixels row by row, top to bottom, 3 bytes each, with alpha dropped.
     * DeflaterOutputStream produces a zlib stream, which matches /FlateDecode. Closing the stream
     * at the end of the try finishes the compressed data before toByteArray reads it.
     */
    private static byte[] rgb(Bitmap bitmap) throws IOException {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflate = new DeflaterOutputStream(bytes)) {
            for (int pixel : pixels) {
                deflate.write(Color.red(pixel));
                deflate.write(Color.green(pixel));
                deflate.write(Color.blue(pixel));
            }
        }
        return bytes.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        // ISO-8859-1 writes one byte per char, which keeps pdf.size() in step with the offsets
        // recorded.
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        out.write(bytes, 0, bytes.length);
    }
}
