/*
 * Stand-in for the app's own backend server: the media it makes itself (JDK only, java.awt
 * headless): text rendered into a PNG for magazine/fontpng.json, the seed's pictures, music
 * tones (WAV) and update package, and the content types the CDN answers with.
 */
package standin.backend;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

final class Media {

    private Media() {
    }

    /** A rendered text picture. */
    static final class Text {
        byte[] png;
        int width;
        int height;
    }

    static byte[] png(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A plain picture of one colour with a centred label (seed covers, avatars, effects). */
    static byte[] picture(int w, int h, String color, String label) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        Color bg = color(color, Color.GRAY);
        g.setColor(bg);
        g.fillRect(0, 0, w, h);
        g.setColor(bg.darker());
        g.drawRect(0, 0, w - 1, h - 1);
        if (label != null && !label.isEmpty()) {
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            int size = Math.max(10, Math.min(h / 4, w / Math.max(2, label.length())));
            g.setFont(font("", label, size));
            FontMetrics fm = g.getFontMetrics();
            double lum = 0.299 * bg.getRed() + 0.587 * bg.getGreen() + 0.114 * bg.getBlue();
            g.setColor(lum > 140 ? Color.BLACK : Color.WHITE);
            g.drawString(label, (w - fm.stringWidth(label)) / 2, (h - fm.getHeight()) / 2 + fm.getAscent());
        }
        g.dispose();
        return png(img);
    }

    /**
     * Renders a paragraph the way the editor asks for it: lines split on the text's breaks and
     * wrapped at rowmax characters, aligned 0 left / 1 centre / 2 right, in the given size and
     * colour ("rrggbb"), turned by degree, on a transparent ground.
     */
    static Text text(String txt, String fontName, int size, String color, int degree, int align, int rowmax) {
        if (size <= 0) {
            size = 32;
        }
        List<String> lines = new ArrayList<String>();
        for (String l : txt.split("\r\n|\r|\n", -1)) {
            if (rowmax > 0) {
                int[] cps = l.codePoints().toArray();
                if (cps.length == 0) {
                    lines.add("");
                }
                for (int k = 0; k < cps.length; k += rowmax) {
                    lines.add(new String(cps, k, Math.min(rowmax, cps.length - k)));
                }
            } else {
                lines.add(l);
            }
        }
        while (lines.size() > 1 && lines.get(lines.size() - 1).isEmpty()) {
            lines.remove(lines.size() - 1);
        }
        Font f = font(fontName, txt, size);
        BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        Graphics2D pg = probe.createGraphics();
        pg.setFont(f);
        FontMetrics fm = pg.getFontMetrics();
        int lineH = fm.getHeight();
        int w = 1;
        for (String l : lines) {
            w = Math.max(w, fm.stringWidth(l));
        }
        int h = Math.max(1, lineH * lines.size());
        pg.dispose();

        BufferedImage plain = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = plain.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setFont(f);
        g.setColor(color(color, Color.BLACK));
        for (int k = 0; k < lines.size(); k++) {
            String l = lines.get(k);
            int lw = g.getFontMetrics().stringWidth(l);
            int x = align == 1 ? (w - lw) / 2 : align == 2 ? w - lw : 0;
            g.drawString(l, x, k * lineH + fm.getAscent());
        }
        g.dispose();

        BufferedImage out = plain;
        if (degree % 360 != 0) {
            double rad = Math.toRadians(degree);
            double sin = Math.abs(Math.sin(rad));
            double cos = Math.abs(Math.cos(rad));
            int rw = (int) Math.ceil(w * cos + h * sin);
            int rh = (int) Math.ceil(w * sin + h * cos);
            out = new BufferedImage(Math.max(1, rw), Math.max(1, rh), BufferedImage.TYPE_INT_ARGB);
            Graphics2D rg = out.createGraphics();
            rg.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            AffineTransform at = new AffineTransform();
            at.translate(rw / 2.0, rh / 2.0);
            at.rotate(rad);
            at.translate(-w / 2.0, -h / 2.0);
            rg.drawImage(plain, at, null);
            rg.dispose();
        }
        Text t = new Text();
        t.png = png(out);
        t.width = out.getWidth();
        t.height = out.getHeight();
        return t;
    }

    /** The editor's font names mapped onto the fonts of this machine. */
    static Font font(String name, String sample, int size) {
        int style = Font.PLAIN;
        String family = Font.SANS_SERIF;
        if (name != null) {
            if (name.contains("宋")) {
                family = Font.SERIF;
            }
            if (name.contains("Bold") || name.contains("高端黑")) {
                style = Font.BOLD;
            } else if (name.contains("快乐")) {
                style = Font.ITALIC;
            }
        }
        Font f = new Font(family, style, size);
        if (sample != null && f.canDisplayUpTo(sample) != -1) {
            for (String fam : GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames(Locale.ROOT)) {
                Font alt = new Font(fam, style, size);
                if (alt.canDisplayUpTo(sample) == -1) {
                    return alt;
                }
            }
        }
        return f;
    }

    static Color color(String hex, Color def) {
        if (hex == null) {
            return def;
        }
        String h = hex.trim();
        if (h.startsWith("#")) {
            h = h.substring(1);
        }
        if (h.startsWith("0x") || h.startsWith("0X")) {
            h = h.substring(2);
        }
        try {
            if (h.length() == 6) {
                return new Color(Integer.parseInt(h, 16));
            }
            if (h.length() == 8) {
                return new Color((int) Long.parseLong(h, 16), true);
            }
        } catch (NumberFormatException e) {
            return def;
        }
        return def;
    }

    /** A tone as 16-bit mono PCM WAV (the music catalogue's tracks). */
    static byte[] wav(double seconds, double hz) {
        int rate = 8000;
        int n = (int) (rate * seconds);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int dataLen = n * 2;
        writeAscii(out, "RIFF");
        le(out, 36 + dataLen, 4);
        writeAscii(out, "WAVEfmt ");
        le(out, 16, 4);
        le(out, 1, 2);
        le(out, 1, 2);
        le(out, rate, 4);
        le(out, rate * 2, 4);
        le(out, 2, 2);
        le(out, 16, 2);
        writeAscii(out, "data");
        le(out, dataLen, 4);
        for (int k = 0; k < n; k++) {
            double env = Math.min(1.0, Math.min(k, n - k) / (rate * 0.05));
            le(out, (int) (Math.sin(2 * Math.PI * hz * k / rate) * 8000 * env), 2);
        }
        return out.toByteArray();
    }

    /** The update package served for version/update.json: a zip holding the version and notes. */
    static byte[] apk(String version, String note) {
        try {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(b)) {
                z.putNextEntry(new ZipEntry("assets/version.txt"));
                z.write(("version=" + version + "\nnote=" + note + "\n").getBytes(StandardCharsets.UTF_8));
                z.closeEntry();
            }
            return b.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void writeAscii(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(StandardCharsets.US_ASCII);
        out.write(b, 0, b.length);
    }

    private static void le(ByteArrayOutputStream out, int v, int bytes) {
        for (int k = 0; k < bytes; k++) {
            out.write((v >> (8 * k)) & 0xff);
        }
    }

    static String contentType(String key) {
        String k = key.toLowerCase(Locale.ROOT);
        if (k.endsWith(".png")) {
            return "image/png";
        }
        if (k.endsWith(".jpg") || k.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (k.endsWith(".gif")) {
            return "image/gif";
        }
        if (k.endsWith(".mp3")) {
            return "audio/mpeg";
        }
        if (k.endsWith(".wav")) {
            return "audio/wav";
        }
        if (k.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        }
        if (k.endsWith(".html") || k.endsWith(".htm")) {
            return "text/html;charset=utf-8";
        }
        if (k.endsWith(".json")) {
            return "application/json;charset=utf-8";
        }
        return "application/octet-stream";
    }

    static String esc(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
