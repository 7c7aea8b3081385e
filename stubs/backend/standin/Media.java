package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Files the stand-in servers hand out, made at run time: placeholder pictures (avatars, banners,
 * covers) and the recorded-lesson zip that the traces player downloads: "&lt;orderId&gt;.txt"
 * (trace format version 0, or 2 as the live whiteboard sends it), "&lt;orderId&gt;.mp3" (silent
 * MPEG-1 Layer III frames as long as the lesson) and the board picture "&lt;orderId&gt;_0".
 */
final class Media {

    private Media() {
    }

    /** A plain picture: one colour from the name, a lighter disc and bar on it. */
    static byte[] png(int w, int h, String name) {
        int c = name.hashCode();
        Color base = Color.getHSBColor((c & 0xff) / 255f, 0.45f, 0.75f);
        BufferedImage img = new BufferedImage(Math.max(w, 1), Math.max(h, 1), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(base);
        g.fillRect(0, 0, w, h);
        g.setColor(base.brighter().brighter());
        int d = Math.min(w, h) / 2;
        g.fillOval(w / 2 - d / 2, h / 2 - d / 2, d, d);
        g.fillRect(w / 8, h - h / 6, w * 3 / 4, Math.max(1, h / 20));
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    static String md5(byte[] data) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(data)) {
                b.append(String.format("%02x", x & 0xff));
            }
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Silence: 128 kbit/s mono 44.1 kHz frames (417 bytes, 1152 samples each) with empty side info. */
    static byte[] mp3(int seconds) {
        int frames = seconds * 44100 / 1152 + 1;
        byte[] out = new byte[frames * 417];
        for (int i = 0; i < frames; i++) {
            out[i * 417] = (byte) 0xFF;
            out[i * 417 + 1] = (byte) 0xFB;
            out[i * 417 + 2] = (byte) 0x90;
            out[i * 417 + 3] = (byte) 0xC0;
        }
        return out;
    }

    /**
     * The trace file: "W*H|0", then one line per point "ms&user|offset|action|colour|x|y|eventTime|pressure|pen"
     * (x, y as fractions of the board), the board picture as an action-9 item at the start, and
     * the duration in ms after the last newline. Version 2 ("traceVersion": 2 in the seed) writes each
     * point as "ms|strokeNo|pen|colour&header|xy", header and xy packed as the live whiteboard packs
     * them (user type 0 and page offset 0, so the header is the action), x and y in pixels of the
     * W*H board.
     */
    static String traces(JsonObject lesson) {
        String id = lesson.get("orderId").getAsString();
        int duration = lesson.get("seconds").getAsInt() * 1000;
        JsonArray strokes = lesson.getAsJsonArray("strokes");
        boolean v2 = lesson.has("traceVersion") && lesson.get("traceVersion").getAsInt() == 2;
        String[] wh = lesson.get("screen").getAsString().split("\\*");
        StringBuilder b = new StringBuilder(lesson.get("screen").getAsString()).append(v2 ? "|2\n" : "|0\n");
        if (!v2) {
            b.append(0).append("&0|0|9|").append(id).append("_0*0*0*0*0\n");
        }
        int points = 0;
        for (JsonElement s : strokes) {
            points += s.getAsJsonArray().size() / 2;
        }
        int t = 0, step = Math.max(1, (duration - 500) / Math.max(1, points)), no = 0;
        for (JsonElement s : strokes) {
            JsonArray xy = s.getAsJsonArray();
            no++;
            for (int i = 0; i + 1 < xy.size(); i += 2) {
                int action = i == 0 ? 0 : i + 2 >= xy.size() ? 1 : 2;
                t += step;
                if (v2) {
                    long x = (long) (xy.get(i).getAsDouble() * Integer.parseInt(wh[0]) * 100000);
                    long y = (long) (xy.get(i + 1).getAsDouble() * Integer.parseInt(wh[1]) * 100000);
                    b.append(t).append('|').append(no).append("|4.0|-16776961&").append(action).append('|')
                            .append((x << 30) + y).append('\n');
                    continue;
                }
                b.append(t).append("&0|0|").append(action).append("|-16776961|").append(xy.get(i).getAsFloat()).append('|')
                        .append(xy.get(i + 1).getAsFloat()).append('|').append(t).append("|1.0|4\n");
            }
        }
        return b.append(duration).toString();
    }

    static byte[] lessonZip(JsonObject lesson) {
        String id = lesson.get("orderId").getAsString();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ZipOutputStream zip = new ZipOutputStream(bytes);
            entry(zip, id + ".txt", traces(lesson).getBytes(StandardCharsets.UTF_8));
            entry(zip, id + ".mp3", mp3(lesson.get("seconds").getAsInt()));
            entry(zip, id + "_0", png(400, 600, "board" + id));
            zip.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    private static void entry(ZipOutputStream zip, String name, byte[] data) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }
}
