/*
 * Stand-in for the image service https://aip.baidubce.com (the 15 endpoints BaiduAiUtils calls) and
 * for the app's token endpoint POST http://api.example/baidu/token. No package can recognise
 * animals or dishes, so answers are computed from the uploaded picture by the rules below.
 *
 * Run: java stubs/server/ImageService.java <dir> [httpsPort] [httpPort]   (defaults 443 and 80)
 * <dir> holds server.p12 (password "changeit"), made by stubs/server/certs.sh <dir>.
 *
 * Recognition rule (animal, plant, ingredient, dish, redwine). Take the mean colour of all pixels
 * and its HSB values (java.awt.Color.RGBtoHSB):
 *   brightness < 0.08                -> nothing recognised (empty result; redwine: hasdetail 0)
 *   saturation < 0.2                 -> row 6 if brightness < 0.5, else row 7; score 0.50 + 0.49 * |2b - 1|
 *   otherwise row = round(hue * 6) % 6 (0 red, 1 yellow, 2 green, 3 cyan, 4 blue, 5 magenta);
 *                                       score 0.50 + 0.49 * saturation
 * The top result is the endpoint's table row (tables below); list endpoints add a second entry, the
 * next row (hue rows: (row + 1) % 6, grey rows: the other grey row) with score 1 - top score.
 * Scores have two decimals. So a solid #FF0000 picture gives animal "红狐" with score 0.99, a solid
 * #404040 picture gives row 6 ("大猩猩") with score 0.74.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ImageService {

    static final int TOKEN_SECONDS = 2592000;
    static final String PASSWORD = "changeit";

    /**
     * Tokens live only in this in-memory map, so after a restart every earlier token is answered
     * with error 110, whereas tokens of the real service stay valid for their whole lifetime.
     */
    static final Map<String, Long> tokens = new ConcurrentHashMap<>();
    static final SecureRandom random = new SecureRandom();
    static final AtomicLong logId = new AtomicLong(1);

    // rows: 0 red, 1 yellow, 2 green, 3 cyan, 4 blue, 5 magenta, 6 dark grey, 7 light grey
    static final String[] ANIMALS = {"红狐", "金毛犬", "树蛙", "海豚", "蓝孔雀", "火烈鸟", "大猩猩", "北极熊"};
    static final String[] PLANTS = {"月季花", "向日葵", "绿萝", "薄荷", "蓝雪花", "薰衣草", "铁树", "白掌"};
    static final String[] INGREDIENTS = {"番茄", "香蕉", "黄瓜", "青提", "蓝莓", "紫甘蓝", "香菇", "白萝卜"};
    static final String[] DISHES = {"红烧肉", "蛋炒饭", "清炒西兰花", "凉拌黄瓜", "蓝莓山药", "紫薯饼", "黑椒牛柳", "白粥"};
    static final String[] DISH_CALORIES = {"470", "180", "40", "30", "90", "210", "160", "46"};
    // wineNameCn, wineNameEn, countryCn, regionCn, wineryCn, color, grapeCn, tasteTemperature, description
    static final String[][] WINES = {
            {"波尔多干红葡萄酒", "Bordeaux Rouge", "法国", "波尔多", "波尔多酒庄", "红葡萄酒", "赤霞珠,梅洛", "16-18℃", "果香浓郁，单宁柔顺。"},
            {"霞多丽干白葡萄酒", "Chardonnay", "美国", "纳帕谷", "纳帕酒庄", "白葡萄酒", "霞多丽", "10-12℃", "带有柑橘和黄油香气。"},
            {"长相思干白葡萄酒", "Sauvignon Blanc", "新西兰", "马尔堡", "马尔堡酒庄", "白葡萄酒", "长相思", "8-10℃", "清新爽口，有青草香气。"},
            {"绿维特利纳干白葡萄酒", "Gruner Veltliner", "奥地利", "瓦豪", "瓦豪酒庄", "白葡萄酒", "绿维特利纳", "8-10℃", "酸度明快，带胡椒气息。"},
            {"西拉干红葡萄酒", "Shiraz", "澳大利亚", "巴罗萨谷", "巴罗萨酒庄", "红葡萄酒", "西拉", "16-18℃", "黑色浆果与香料风味。"},
            {"桃红葡萄酒", "Cotes de Provence Rose", "法国", "普罗旺斯", "普罗旺斯酒庄", "桃红葡萄酒", "歌海娜,神索", "8-10℃", "草莓香气，口感清爽。"},
            {"马尔贝克干红葡萄酒", "Malbec", "阿根廷", "门多萨", "门多萨酒庄", "红葡萄酒", "马尔贝克", "16-18℃", "酒体饱满，颜色深浓。"},
            {"香槟", "Champagne Brut", "法国", "香槟", "香槟酒庄", "起泡酒", "霞多丽,黑皮诺", "6-8℃", "气泡细腻，带烤面包香气。"},
    };

    public static void main(String[] args) throws Exception {
        Path dir = Path.of(args[0]);
        int httpsPort = args.length > 1 ? Integer.parseInt(args[1]) : 443;
        int httpPort = args.length > 2 ? Integer.parseInt(args[2]) : 80;

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(dir.resolve("server.p12").toFile())) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/rest/2.0/", ImageService::handleImage);
        https.setExecutor(Executors.newFixedThreadPool(4));
        https.start();

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/baidu/token", ImageService::handleToken);
        http.setExecutor(Executors.newFixedThreadPool(2));
        http.start();
    }

    static void handleToken(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod()) || !"/baidu/token".equals(ex.getRequestURI().getPath())) {
            send(ex, 404, "{\"status_code\":404,\"desc\":\"not found\"}");
            return;
        }
        ex.getRequestBody().readAllBytes();
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder token = new StringBuilder("24.");
        for (byte x : b) {
            token.append(String.format("%02x", x));
        }
        tokens.put(token.toString(), System.currentTimeMillis() + TOKEN_SECONDS * 1000L);
        send(ex, 200, "{\"status_code\":200,\"desc\":\"ok\",\"token\":\"" + token + "\",\"expires\":" + TOKEN_SECONDS + "}");
    }

    static void handleImage(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String endpoint = path.substring(path.lastIndexOf('/') + 1);
            if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 200, error(3, "Unsupported openapi method"));
                return;
            }
            Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));

            // The token is looked up only among the body's form fields; the real service takes
            // access_token as a URL query parameter, so a token sent only in the query gets error
            // 110 here.
            String token = form.get("access_token");
            Long expiry = token == null ? null : tokens.get(token);
            if (expiry == null) {
                send(ex, 200, error(110, "Access token invalid or no longer valid"));
                return;
            }
            if (expiry < System.currentTimeMillis()) {
                send(ex, 200, error(111, "Access token expired"));
                return;
            }
            // Any picture ImageIO can decode is accepted whatever its byte size or dimensions,
            // whereas the real service refuses pictures outside its documented size limits with an
            // error.
            BufferedImage img = decode(form.get("image"));
            if (img == null) {
                send(ex, 200, error(216201, "image format error"));
                return;
            }
            String answer;
            if (path.contains("/image-classify/")) {
                answer = recognise(endpoint, img);
            } else {
                BufferedImage out = process(endpoint, form.get("option"), img);
                answer = out == null ? null : "{\"log_id\":" + logId.getAndIncrement() + ",\"image\":\"" + encode(out) + "\"}";
            }
            if (answer == null) {
                if ("style_trans".equals(endpoint)) {
                    send(ex, 200, error(216100, "invalid param"));
                } else {
                    send(ex, 200, error(3, "Unsupported openapi method"));
                }
                return;
            }
            send(ex, 200, answer);
        } catch (Exception e) {
            send(ex, 200, error(282000, "internal error"));
        }
    }

    // ---------- recognition ----------

    static String recognise(String endpoint, BufferedImage img) {
        int w = img.getWidth(), h = img.getHeight();
        long sumR = 0, sumG = 0, sumB = 0;
        int[] px = img.getRGB(0, 0, w, h, null, 0, w);
        for (int p : px) {
            sumR += (p >> 16) & 0xff;
            sumG += (p >> 8) & 0xff;
            sumB += p & 0xff;
        }
        int n = px.length;
        float[] hsb = Color.RGBtoHSB((int) (sumR / n), (int) (sumG / n), (int) (sumB / n), null);
        boolean none = hsb[2] < 0.08f;
        int row, second;
        double score;
        if (hsb[1] < 0.2f) {
            row = hsb[2] < 0.5f ? 6 : 7;
            second = row == 6 ? 7 : 6;
            score = 0.50 + 0.49 * Math.abs(2 * hsb[2] - 1);
        } else {
            row = Math.round(hsb[0] * 6) % 6;
            second = (row + 1) % 6;
            score = 0.50 + 0.49 * hsb[1];
        }
        String top = fmt(score);
        String rest = fmt(1 - Double.parseDouble(top));
        long id = logId.getAndIncrement();

        // No request field other than the picture is read here, so top_num has no effect and list
        // answers hold two entries or none, while the real service lets top_num set how many
        // candidates animal and dish return.
        switch (endpoint) {
            case "animal":
            case "plant":
            case "ingredient": {
                String[] table = endpoint.equals("animal") ? ANIMALS : endpoint.equals("plant") ? PLANTS : INGREDIENTS;
                // the animal endpoint gives its score as a string, the others as a number
                String q = endpoint.equals("animal") ? "\"" : "";
                StringBuilder sb = new StringBuilder("{\"log_id\":" + id);
                if (endpoint.equals("ingredient")) {
                    sb.append(",\"result_num\":").append(none ? 0 : 2);
                }
                sb.append(",\"result\":[");
                if (!none) {
                    sb.append("{\"name\":\"").append(table[row]).append("\",\"score\":").append(q).append(top).append(q).append("},")
                            .append("{\"name\":\"").append(table[second]).append("\",\"score\":").append(q).append(rest).append(q).append("}");
                }
                return sb.append("]}").toString();
            }
            case "dish": {
                StringBuilder sb = new StringBuilder("{\"log_id\":" + id + ",\"result_num\":" + (none ? 0 : 2) + ",\"result\":[");
                if (!none) {
                    sb.append(dish(row, top)).append(',').append(dish(second, rest));
                }
                return sb.append("]}").toString();
            }
            case "redwine": {
                if (none) {
                    return "{\"log_id\":" + id + ",\"result\":{\"wineNameCn\":\"\",\"hasdetail\":0}}";
                }
                String[] v = WINES[row];
                String[] k = {"wineNameCn", "wineNameEn", "countryCn", "regionCn", "wineryCn", "color", "grapeCn", "tasteTemperature", "description"};
                StringBuilder sb = new StringBuilder("{\"log_id\":" + id + ",\"result\":{");
                for (int i = 0; i < k.length; i++) {
                    sb.append('"').append(k[i]).append("\":\"").append(v[i]).append("\",");
                }
                return sb.append("\"hasdetail\":1}}").toString();
            }
            default:
                return null;
        }
    }

    static String dish(int row, String probability) {
        return "{\"name\":\"" + DISHES[row] + "\",\"calorie\":\"" + DISH_CALORIES[row]
                + "\",\"has_calorie\":true,\"probability\":\"" + probability + "\"}";
    }

    static String fmt(double d) {
        return String.format(Locale.US, "%.2f", d);
    }

    // ---------- image processing ----------

    static BufferedImage process(String endpoint, String option, BufferedImage img) {
        // Each processing endpoint is imitated by a fixed pixel filter defined below rather than
        // the service's image models; of the request options only the option field of style_trans
        // is read.
        switch (endpoint) {
            case "dehaze":
                return dehaze(img);
            case "contrast_enhance":
                return contrastStretch(img);
            case "image_quality_enhance":
                return upscale2x(img);
            case "image_definition_enhance":
                return sharpen(img);
            case "stretch_restore":
                return smooth(img);
            case "inpainting":
                return inpaint(img);
            case "color_enhance":
                return saturate(img, 1.5f);
            case "colourize":
                return tint(img, new int[]{20, 10, 0}, new int[]{255, 235, 190});
            case "selfie_anime":
                // The type field is ignored, so a selfie_anime request asking for anime_mask gets
                // the same posterized picture with black edges as a plain one.
                return withEdges(posterize(img, 4), img, 60);
            case "style_trans":
                if (option == null) {
                    return null;
                }
                switch (option) {
                    case "cartoon":
                        return withEdges(posterize(img, 3), img, 90);
                    case "pencil":
                        return sketch(img, false);
                    case "color_pencil":
                        return sketch(img, true);
                    case "warm":
                        return map(img, (r, g, b) -> rgb(r * 1.15 + 15, g * 1.05, b * 0.8));
                    case "wave":
                        return tint(img, new int[]{20, 40, 90}, new int[]{240, 230, 200});
                    case "lavender":
                        return map(img, (r, g, b) -> rgb(r * 0.65 + 180 * 0.35, g * 0.65 + 150 * 0.35, b * 0.65 + 220 * 0.35));
                    case "mononoke":
                        return hueShift(img, 1f / 3);
                    case "scream":
                        return tint(img, new int[]{30, 30, 80}, new int[]{250, 140, 40});
                    case "gothic":
                        return map(img, (r, g, b) -> {
                            double l = lum(r, g, b);
                            double v = ((l - 128) * 1.4 + 128) * 0.8;
                            return rgb(v, v, v * 1.05);
                        });
                    default:
                        return null;
                }
            default:
                return null;
        }
    }

    interface PixelOp {
        int apply(int r, int g, int b);
    }

    /** Applies op to every pixel, keeping alpha. */
    static BufferedImage map(BufferedImage img, PixelOp op) {
        int w = img.getWidth(), h = img.getHeight();
        int[] px = img.getRGB(0, 0, w, h, null, 0, w);
        for (int i = 0; i < px.length; i++) {
            int p = px[i];
            px[i] = (p & 0xff000000) | (op.apply((p >> 16) & 0xff, (p >> 8) & 0xff, p & 0xff) & 0xffffff);
        }
        return image(w, h, px);
    }

    static BufferedImage image(int w, int h, int[] px) {
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        out.setRGB(0, 0, w, h, px, 0, w);
        return out;
    }

    static int clamp(double v) {
        return v < 0 ? 0 : v > 255 ? 255 : (int) Math.round(v);
    }

    static int rgb(double r, double g, double b) {
        return (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
    }

    static double lum(int r, int g, int b) {
        return 0.299 * r + 0.587 * g + 0.114 * b;
    }

    /** Removes the grey veil: each channel's darkest level becomes 0. */
    static BufferedImage dehaze(BufferedImage img) {
        int w = img.getWidth(), h = img.getHeight();
        int[] px = img.getRGB(0, 0, w, h, null, 0, w);
        int[] lo = {255, 255, 255};
        for (int p : px) {
            lo[0] = Math.min(lo[0], (p >> 16) & 0xff);
            lo[1] = Math.min(lo[1], (p >> 8) & 0xff);
            lo[2] = Math.min(lo[2], p & 0xff);
        }
        double[] k = new double[3];
        for (int c = 0; c < 3; c++) {
            k[c] = lo[c] < 255 ? 255.0 / (255 - lo[c]) : 1;
        }
        return map(img, (r, g, b) -> rgb((r - lo[0]) * k[0], (g - lo[1]) * k[1], (b - lo[2]) * k[2]));
    }

    /** Stretches the luminance range to 0..255 (same factor on all channels). */
    static BufferedImage contrastStretch(BufferedImage img) {
        int w = img.getWidth(), h = img.getHeight();
        int[] px = img.getRGB(0, 0, w, h, null, 0, w);
        double lo = 255, hi = 0;
        for (int p : px) {
            double l = lum((p >> 16) & 0xff, (p >> 8) & 0xff, p & 0xff);
            lo = Math.min(lo, l);
            hi = Math.max(hi, l);
        }
        if (hi - lo < 1) {
            return map(img, (r, g, b) -> rgb(r, g, b));
        }
        double min = lo, k = 255 / (hi - lo);
        return map(img, (r, g, b) -> rgb((r - min) * k, (g - min) * k, (b - min) * k));
    }

    static BufferedImage upscale2x(BufferedImage img) {
        BufferedImage out = new BufferedImage(img.getWidth() * 2, img.getHeight() * 2, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(img, 0, 0, out.getWidth(), out.getHeight(), null);
        g.dispose();
        return out;
    }

    static BufferedImage sharpen(BufferedImage img) {
        BufferedImage src = image(img.getWidth(), img.getHeight(), img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth()));
        float[] k = {0, -1, 0, -1, 5, -1, 0, -1, 0};
        return new ConvolveOp(new Kernel(3, 3, k), ConvolveOp.EDGE_NO_OP, null).filter(src, null);
    }

    /** Half-and-half blend of each pixel with its 3x3 mean: same size, mildly smoothed. */
    static BufferedImage smooth(BufferedImage img) {
        int w = img.getWidth(), h = img.getHeight();
        int[] px = img.getRGB(0, 0, w, h, null, 0, w);
        int[] out = new int[px.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int[] m = mean(px, w, h, x, y, true);
                int p = px[y * w + x];
                out[y * w + x] = (p & 0xff000000) | rgb((((p >> 16) & 0xff) + m[0]) / 2.0,
                        (((p >> 8) & 0xff) + m[1]) / 2.0, ((p & 0xff) + m[2]) / 2.0);
            }
        }
        return image(w, h, out);
    }

    /** A pixel far from the mean of its 8 neighbours (a speck or scratch) is filled with that mean. */
    static BufferedImage inpaint(BufferedImage img) {
        int w = img.getWidth(), h = img.getHeight();
        int[] px = img.getRGB(0, 0, w, h, null, 0, w);
        int[] out = px.clone();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = px[y * w + x];
                int[] m = mean(px, w, h, x, y, false);
                int d = Math.abs(((p >> 16) & 0xff) - m[0]) + Math.abs(((p >> 8) & 0xff) - m[1]) + Math.abs((p & 0xff) - m[2]);
                if (d > 192) {
                    out[y * w + x] = (p & 0xff000000) | rgb(m[0], m[1], m[2]);
                }
            }
        }
        return image(w, h, out);
    }

    static int[] mean(int[] px, int w, int h, int x, int y, boolean withCentre) {
        int r = 0, g = 0, b = 0, n = 0;
        for (int dy = -1; dy <= 1; dy++) {
            for (int dx = -1; dx <= 1; dx++) {
                int xx = x + dx, yy = y + dy;
                if ((dx == 0 && dy == 0 && !withCentre) || xx < 0 || yy < 0 || xx >= w || yy >= h) {
                    continue;
                }
                int p = px[yy * w + xx];
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
                n++;
            }
        }
        if (n == 0) {
            int p = px[y * w + x];
            return new int[]{(p >> 16) & 0xff, (p >> 8) & 0xff, p & 0xff};
        }
        return new int[]{r / n, g / n, b / n};
    }

    static BufferedImage saturate(BufferedImage img, float factor) {
        return map(img, (r, g, b) -> {
            float[] hsb = Color.RGBtoHSB(r, g, b, null);
            return Color.HSBtoRGB(hsb[0], Math.min(1f, hsb[1] * factor), hsb[2]);
        });
    }

    static BufferedImage hueShift(BufferedImage img, float shift) {
        return map(img, (r, g, b) -> {
            float[] hsb = Color.RGBtoHSB(r, g, b, null);
            return Color.HSBtoRGB(hsb[0] + shift, Math.min(1f, hsb[1] * 1.2f), hsb[2]);
        });
    }

    /** Luminance mapped onto the gradient dark -> light (a two-colour tint of the grey picture). */
    static BufferedImage tint(BufferedImage img, int[] dark, int[] light) {
        return map(img, (r, g, b) -> {
            double t = lum(r, g, b) / 255;
            return rgb(dark[0] + (light[0] - dark[0]) * t, dark[1] + (light[1] - dark[1]) * t, dark[2] + (light[2] - dark[2]) * t);
        });
    }

    static BufferedImage posterize(BufferedImage img, int levels) {
        double step = 255.0 / (levels - 1);
        return map(img, (r, g, b) -> rgb(Math.round(r / step) * step, Math.round(g / step) * step, Math.round(b / step) * step));
    }

    /** Sobel gradient magnitude of the luminance. */
    static double[] edges(BufferedImage img) {
        int w = img.getWidth(), h = img.getHeight();
        int[] px = img.getRGB(0, 0, w, h, null, 0, w);
        double[] l = new double[px.length];
        for (int i = 0; i < px.length; i++) {
            l[i] = lum((px[i] >> 16) & 0xff, (px[i] >> 8) & 0xff, px[i] & 0xff);
        }
        double[] e = new double[px.length];
        for (int y = 1; y < h - 1; y++) {
            for (int x = 1; x < w - 1; x++) {
                int i = y * w + x;
                double gx = l[i - w + 1] + 2 * l[i + 1] + l[i + w + 1] - l[i - w - 1] - 2 * l[i - 1] - l[i + w - 1];
                double gy = l[i + w - 1] + 2 * l[i + w] + l[i + w + 1] - l[i - w - 1] - 2 * l[i - w] - l[i - w + 1];
                e[i] = Math.sqrt(gx * gx + gy * gy);
            }
        }
        return e;
    }

    /** Draws black where the source has an edge stronger than threshold. */
    static BufferedImage withEdges(BufferedImage base, BufferedImage src, double threshold) {
        double[] e = edges(src);
        int w = base.getWidth(), h = base.getHeight();
        int[] px = base.getRGB(0, 0, w, h, null, 0, w);
        for (int i = 0; i < px.length; i++) {
            if (e[i] > threshold) {
                px[i] &= 0xff000000;
            }
        }
        return image(w, h, px);
    }

    /** Pencil: white paper darkened by edge strength; colour pencil multiplies a paled picture by it. */
    static BufferedImage sketch(BufferedImage img, boolean colour) {
        double[] e = edges(img);
        int w = img.getWidth(), h = img.getHeight();
        int[] px = img.getRGB(0, 0, w, h, null, 0, w);
        for (int i = 0; i < px.length; i++) {
            double v = Math.max(0, 255 - e[i]) / 255;
            int p = px[i];
            if (colour) {
                px[i] = (p & 0xff000000) | rgb((((p >> 16) & 0xff) * 0.4 + 153) * v, (((p >> 8) & 0xff) * 0.4 + 153) * v, ((p & 0xff) * 0.4 + 153) * v);
            } else {
                px[i] = (p & 0xff000000) | rgb(255 * v, 255 * v, 255 * v);
            }
        }
        return image(w, h, px);
    }

    // ---------- plumbing ----------

    static BufferedImage decode(String base64) {
        if (base64 == null || base64.isEmpty()) {
            return null;
        }
        try {
            byte[] bytes = Base64.getMimeDecoder().decode(base64);
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(bytes));
            if (img == null || img.getWidth() == 0 || img.getHeight() == 0) {
                return null;
            }
            return img;
        } catch (Exception e) {
            return null;
        }
    }

    static String encode(BufferedImage img) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bos);
        return Base64.getEncoder().encodeToString(bos.toByteArray());
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    static String error(int code, String msg) {
        return "{\"error_code\":" + code + ",\"error_msg\":\"" + msg + "\",\"log_id\":" + logId.getAndIncrement() + "}";
    }

    static void send(HttpExchange ex, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
