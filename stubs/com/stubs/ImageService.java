/*
 * Each image call decodes the sent picture, runs one fixed pixel rule built from map and the
 * channel helpers below, and sends it back Base64-encoded; no face or person is ever located, and
 * log_id only counts up from 1001.
 */
package com.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Stand-in for the cloud image service (its OAuth token call and the rest/2.0 image calls) and for
 * the cartoon service (api/v1/cartoonSelfie2), served by {@link StubServer}. The AI is not rebuilt:
 * each call returns the sent image processed by a plain rule (posterize, sharpen, sepia, contrast,
 * fill, cut-out by the border colour, blend...), in the reply shape the app reads.
 */
class ImageService {
    private static long logId = 1000;

    static synchronized JsonObject reply(String path, StubServer.Request req) throws IOException {
        if (path.startsWith("oauth/")) return token(req);
        if (path.startsWith("api/v1/cartoon")) return cartoon(req);
        JsonObject out = new JsonObject();
        // Only tokens handed out by token in this process pass, checked before the call name.
        if (!StubServer.tokens.contains(req.get("access_token"))) return error(110, "Access token invalid or no longer valid");
        String call = path.substring(path.lastIndexOf('/') + 1);
        if (call.equals("merge")) return merge(req);
        BufferedImage image;
        try {
            image = decode(req.get("image"));
        } catch (IllegalArgumentException e) {
            return error(216201, "image format error");
        }
        if (image == null) return error(216101, "param image not exist");
        out.addProperty("log_id", ++logId);
        switch (call) {
            case "selfie_anime": out.addProperty("image", encode(posterize(image), "jpg")); break;
            case "image_definition_enhance": out.addProperty("image", encode(sharpen(image), "jpg")); break;
            case "colourize": out.addProperty("image", encode(sepia(image), "jpg")); break;
            case "dehaze": out.addProperty("image", encode(stretch(image), "jpg")); break;
            case "color_enhance": out.addProperty("image", encode(saturate(image), "jpg")); break;
            case "style_trans": {
                String option = req.get("option");
                // Only the cartoon and pencil options exist here; any other, or none, is refused
                // with 216100.
                BufferedImage result = option.equals("cartoon") ? posterize(image) : option.equals("pencil") ? grey(image) : null;
                if (result == null) return error(216100, "option invalid");
                out.addProperty("image", encode(result, "jpg"));
                break;
            }
            case "inpainting": out.addProperty("image", encode(fill(image, req.json == null ? null : req.json.getAsJsonArray("rectangle")), "jpg")); break;
            case "body_seg":
                if (req.get("type").equals("foreground")) out.addProperty("foreground", encode(cutOut(image), "png"));
                else out.addProperty("labelmap", encode(mask(image), "png"));
                // person_num is fixed at 1 here, whatever the picture holds.
                out.addProperty("person_num", 1);
                break;
            case "editattr": {
                String action = req.get("action_type"), target = req.get("target").toUpperCase();
                // TO_MALE, or V2_GENDER with a target naming MALE but not FEMALE, picks the cool
                // tint; the FEMALE test is needed because FEMALE contains MALE.
                boolean male = action.equals("TO_MALE") || action.equals("V2_GENDER") && target.contains("MALE") && !target.contains("FEMALE");
                // TO_KID only adds 30 to each channel and TO_OLD or V2_AGE only greys the picture;
                // any other action gets error 222201.
                BufferedImage result = action.equals("TO_KID") ? brighten(image)
                        : action.equals("TO_OLD") || action.equals("V2_AGE") ? grey(image)
                        : action.equals("TO_FEMALE") || action.equals("TO_MALE") || action.equals("V2_GENDER") ? tint(image, male) : null;
                if (result == null) return error(222201, "action_type invalid");
                JsonObject r = new JsonObject();
                r.addProperty("image", encode(result, "jpg"));
                out.addProperty("error_code", 0);
                out.addProperty("error_msg", "SUCCESS");
                out.add("result", r);
                break;
            }
            default:
                return error(3, "Unsupported openapi method");
        }
        return out;
    }

    /** OAuth client-credentials: a new token for any client that names its id and secret. */
    private static JsonObject token(StubServer.Request req) {
        JsonObject out = new JsonObject();
        // Any non-empty id and secret get a token; neither is checked against known clients.
        if (!req.get("grant_type").equals("client_credentials") || req.get("client_id").isEmpty() || req.get("client_secret").isEmpty()) {
            out.addProperty("error", "invalid_client");
            out.addProperty("error_description", "unknown client id");
            return out;
        }
        String token = "24." + UUID.randomUUID().toString().replace("-", "");
        // The token joins a set that is never emptied, so it stays valid for the whole process
        // whatever expires_in says.
        StubServer.tokens.add(token);
        out.addProperty("access_token", token);
        out.addProperty("expires_in", 2592000);
        return out;
    }

    /** Face merge: the target image, scaled, is blended into the middle of the template. */
    private static JsonObject merge(StubServer.Request req) throws IOException {
        JsonObject template = req.json == null ? null : req.json.getAsJsonObject("image_template");
        JsonObject target = req.json == null ? null : req.json.getAsJsonObject("image_target");
        if (template == null || target == null) return error(216101, "param image_template or image_target not exist");
        BufferedImage t, f;
        try {
            t = load(template);
            f = load(target);
        } catch (IOException | IllegalArgumentException e) {
            return error(222204, "image download or format error");
        }
        // Reached when a picture is empty or, for a URL, unreadable; no face is ever looked for.
        if (t == null || f == null) return error(222202, "pic not has face");
        BufferedImage out = copy(t);
        // The blend is a centred ellipse: an 800 by 600 template gives w 400, h 300, covering x
        // 200 to 599, y 150 to 449.
        int w = out.getWidth() / 2, h = out.getHeight() / 2, x0 = w / 2, y0 = h / 2;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                double dx = (x - w / 2.0) / (w / 2.0), dy = (y - h / 2.0) / (h / 2.0);
                if (dx * dx + dy * dy > 1) continue;
                int a = out.getRGB(x0 + x, y0 + y), b = f.getRGB(x * f.getWidth() / w, y * f.getHeight() / h);
                out.setRGB(x0 + x, y0 + y, rgb((r(a) + r(b)) / 2, (g(a) + g(b)) / 2, (bl(a) + bl(b)) / 2));
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("merge_image", encode(out, "jpg"));
        JsonObject o = error(0, "SUCCESS");
        o.addProperty("log_id", ++logId);
        o.add("result", result);
        return o;
    }

    private static BufferedImage load(JsonObject image) throws IOException {
        String data = StubServer.string(image, "image");
        if (StubServer.string(image, "image_type").equals("URL")) {
            return ImageIO.read(new ByteArrayInputStream(StubServer.fetch(data)));
        }
        return decode(data);
    }

    /** The cartoon service: six styles by cartoonType, the image sent as the multipart part "file". */
    private static JsonObject cartoon(StubServer.Request req) throws IOException {
        JsonObject out = new JsonObject();
        // Any non-empty apikey header passes; its value is never checked.
        if (req.headers.getOrDefault("apikey", "").isEmpty()) return code(out, 401, "APIKEY missing");
        byte[] file = req.files.get("file");
        if (file == null) return code(out, 1001, "file missing");
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(file));
        if (image == null) return code(out, 1002, "image format error");
        BufferedImage result;
        switch (req.get("cartoonType")) {
            case "0": result = posterize(image); break;
            case "1": result = grey(image); break;
            case "2": result = sepia(image); break;
            case "3": result = invert(image); break;
            case "4": result = sharpen(sharpen(image)); break;
            case "5": result = saturate(image); break;
            default: return code(out, 1003, "cartoonType invalid");
        }
        JsonObject data = new JsonObject();
        data.addProperty("imageBase64", encode(result, "jpg"));
        code(out, 0, "OK").add("data", data);
        return out;
    }

    private static JsonObject code(JsonObject o, int code, String msg) {
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    private static JsonObject error(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("error_code", code);
        o.addProperty("error_msg", msg);
        return o;
    }

    // ---- images ----

    private static BufferedImage decode(String base64) throws IOException {
        if (base64.isEmpty()) return null;
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64)));
        if (image == null) throw new IllegalArgumentException("not an image");
        return image;
    }

    private static String encode(BufferedImage image, String format) throws IOException {
        BufferedImage out = image;
        if (format.equals("jpg") && image.getType() != BufferedImage.TYPE_INT_RGB) {
            out = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
            out.getGraphics().drawImage(image, 0, 0, null);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(out, format, bytes);
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    private interface PixelRule {
        int apply(int r, int g, int b);
    }

    private static BufferedImage map(BufferedImage in, PixelRule rule) {
        BufferedImage out = new BufferedImage(in.getWidth(), in.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < in.getHeight(); y++) {
            for (int x = 0; x < in.getWidth(); x++) {
                int c = in.getRGB(x, y);
                out.setRGB(x, y, rule.apply(r(c), g(c), bl(c)));
            }
        }
        return out;
    }

    private static BufferedImage copy(BufferedImage in) {
        return map(in, ImageService::rgb);
    }

    static BufferedImage grey(BufferedImage in) {
        return map(in, (r, g, b) -> {
            int v = (r * 30 + g * 59 + b * 11) / 100;
            return rgb(v, v, v);
        });
    }

    static BufferedImage invert(BufferedImage in) {
        return map(in, (r, g, b) -> rgb(255 - r, 255 - g, 255 - b));
    }

    static BufferedImage posterize(BufferedImage in) {
        return map(in, (r, g, b) -> rgb(r / 64 * 85, g / 64 * 85, b / 64 * 85));
    }

    static BufferedImage sepia(BufferedImage in) {
        return map(in, (r, g, b) -> {
            int v = (r * 30 + g * 59 + b * 11) / 100;
            return rgb(v + 40, v + 20, v - 20);
        });
    }

    static BufferedImage brighten(BufferedImage in) {
        return map(in, (r, g, b) -> rgb(r + 30, g + 30, b + 30));
    }

    static BufferedImage tint(BufferedImage in, boolean cool) {
        return map(in, (r, g, b) -> cool ? rgb(r - 20, g, b + 30) : rgb(r + 30, g, b + 10));
    }

    static BufferedImage saturate(BufferedImage in) {
        return map(in, (r, g, b) -> {
            int v = (r + g + b) / 3;
            return rgb(v + (r - v) * 3 / 2, v + (g - v) * 3 / 2, v + (b - v) * 3 / 2);
        });
    }

    /** Dehaze: each channel stretched from its darkest to its brightest value. */
    static BufferedImage stretch(BufferedImage in) {
        int lo = 255, hi = 0;
        for (int y = 0; y < in.getHeight(); y++) {
            for (int x = 0; x < in.getWidth(); x++) {
                int c = in.getRGB(x, y);
                lo = Math.min(lo, Math.min(r(c), Math.min(g(c), bl(c))));
                hi = Math.max(hi, Math.max(r(c), Math.max(g(c), bl(c))));
            }
        }
        final int low = lo, range = Math.max(1, hi - lo);
        return map(in, (r, g, b) -> rgb((r - low) * 255 / range, (g - low) * 255 / range, (b - low) * 255 / range));
    }

    static BufferedImage sharpen(BufferedImage in) {
        BufferedImage out = copy(in);
        for (int y = 1; y < in.getHeight() - 1; y++) {
            for (int x = 1; x < in.getWidth() - 1; x++) {
                int[] sum = new int[3];
                int c = in.getRGB(x, y);
                int[] n = {in.getRGB(x - 1, y), in.getRGB(x + 1, y), in.getRGB(x, y - 1), in.getRGB(x, y + 1)};
                sum[0] = 5 * r(c);
                sum[1] = 5 * g(c);
                sum[2] = 5 * bl(c);
                for (int k : n) {
                    sum[0] -= r(k);
                    sum[1] -= g(k);
                    sum[2] -= bl(k);
                }
                out.setRGB(x, y, rgb(sum[0], sum[1], sum[2]));
            }
        }
        return out;
    }

    /** Inpainting: each rectangle is filled with the mean colour of the pixels just around it. */
    static BufferedImage fill(BufferedImage in, JsonArray rectangles) {
        BufferedImage out = copy(in);
        if (rectangles == null) return out;
        for (JsonElement e : rectangles) {
            JsonObject rect = e.getAsJsonObject();
            int left = (int) StubServer.number(StubServer.string(rect, "left")), top = (int) StubServer.number(StubServer.string(rect, "top"));
            int right = Math.min(in.getWidth(), left + (int) StubServer.number(StubServer.string(rect, "width")));
            int bottom = Math.min(in.getHeight(), top + (int) StubServer.number(StubServer.string(rect, "height")));
            long[] sum = new long[4];
            for (int y = Math.max(0, top - 1); y <= Math.min(in.getHeight() - 1, bottom); y++) {
                for (int x = Math.max(0, left - 1); x <= Math.min(in.getWidth() - 1, right); x++) {
                    if (y >= top && y < bottom && x >= left && x < right) continue;
                    int c = in.getRGB(x, y);
                    sum[0] += r(c);
                    sum[1] += g(c);
                    sum[2] += bl(c);
                    sum[3]++;
                }
            }
            if (sum[3] == 0) continue;
            int mean = rgb((int) (sum[0] / sum[3]), (int) (sum[1] / sum[3]), (int) (sum[2] / sum[3]));
            for (int y = Math.max(0, top); y < bottom; y++) {
                for (int x = Math.max(0, left); x < right; x++) out.setRGB(x, y, mean);
            }
        }
        return out;
    }

    /** Person mask: pixels far from the mean border colour are foreground (255), the rest 0. */
    static BufferedImage mask(BufferedImage in) {
        long[] sum = new long[4];
        for (int x = 0; x < in.getWidth(); x++) {
            for (int y : new int[]{0, in.getHeight() - 1}) {
                int c = in.getRGB(x, y);
                sum[0] += r(c);
                sum[1] += g(c);
                sum[2] += bl(c);
                sum[3]++;
            }
        }
        int br = (int) (sum[0] / sum[3]), bg = (int) (sum[1] / sum[3]), bb = (int) (sum[2] / sum[3]);
        // Foreground needs a summed channel distance over 60 from the border mean: against 200,
        // 200, 200, the pixel 180, 170, 190 sums to 60 and stays background.
        return map(in, (r, g, b) -> Math.abs(r - br) + Math.abs(g - bg) + Math.abs(b - bb) > 60 ? 0xFFFFFF : 0);
    }

    /** The foreground as a PNG with the background made transparent. */
    static BufferedImage cutOut(BufferedImage in) {
        BufferedImage mask = mask(in);
        BufferedImage out = new BufferedImage(in.getWidth(), in.getHeight(), BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < in.getHeight(); y++) {
            for (int x = 0; x < in.getWidth(); x++) {
                out.setRGB(x, y, (mask.getRGB(x, y) & 0xFF) != 0 ? in.getRGB(x, y) | 0xFF000000 : 0);
            }
        }
        return out;
    }

    private static int r(int c) {
        return (c >> 16) & 0xFF;
    }

    private static int g(int c) {
        return (c >> 8) & 0xFF;
    }

    private static int bl(int c) {
        return c & 0xFF;
    }

    private static int rgb(int r, int g, int b) {
        return (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
    }

    private static int clamp(int v) {
        return Math.max(0, Math.min(255, v));
    }
}
