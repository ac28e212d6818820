/*
 * Reads content.json once and keeps it; every call needs a typeId found there, though typeList
 * only checks it and lists the catalogue's template categories.
 */
package com.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the content server of the host app's lists (greetings, wallpapers, avatars, home
 * tabs), served by {@link StubServer}: appsystem/app/piccat/u/typeList, appsystem/app/mito/u/tagList
 * and appsystem/app/mito/u/queryList, form POSTs whose reply StubServer sends Base64-encoded.
 * Its data is stubs/data/content.json: per content typeId, the tags and each tag's images.
 * typeList gives the template categories (catalogue type templateApiImage) that the home tab pages.
 */
class ContentServer {
    private static JsonObject content;

    static synchronized JsonObject reply(String path, StubServer.Request req) throws IOException {
        if (content == null) {
            File data = new File(System.getProperty("stubs.data", "stubs/data"), "content.json");
            content = JsonParser.parseString(StubServer.read(data)).getAsJsonObject();
        }
        JsonObject type = content.getAsJsonObject(req.get("typeId"));
        if (type == null) return reply(false, "unknown typeId", null);
        if (path.endsWith("/typeList")) {
            JsonArray sorts = new JsonArray();
            JsonObject templates = StubServer.catalogueType("templateApiImage");
            if (templates != null) {
                for (JsonElement e : templates.getAsJsonArray("sorts")) {
                    JsonObject sort = new JsonObject();
                    sort.addProperty("id", StubServer.string(e.getAsJsonObject(), "id"));
                    sort.addProperty("name", StubServer.string(e.getAsJsonObject(), "name"));
                    sorts.add(sort);
                }
            }
            return reply(true, "ok", sorts);
        }
        if (path.endsWith("/tagList")) return reply(true, "ok", type.getAsJsonArray("tags"));
        if (path.endsWith("/queryList")) {
            JsonArray all = type.getAsJsonObject("items").getAsJsonArray(req.get("tagId"));
            if (all == null) return reply(false, "unknown tagId", null);
            // Missing or bad values become 1; 25 items at pageSize 10 put items 20 to 24 on page 3
            // and none on page 4.
            int pageNo = Math.max(1, (int) StubServer.number(req.get("pageNo")));
            int pageSize = Math.max(1, (int) StubServer.number(req.get("pageSize")));
            JsonArray list = new JsonArray();
            for (int i = (pageNo - 1) * pageSize; i < Math.min(all.size(), pageNo * pageSize); i++) {
                JsonObject item = all.get(i).getAsJsonObject().deepCopy();
                item.addProperty("path", StubServer.url(StubServer.string(item, "path")));
                list.add(item);
            }
            JsonObject page = new JsonObject();
            page.addProperty("pageNo", pageNo);
            page.addProperty("pageSize", pageSize);
            page.addProperty("total", all.size());
            page.add("dataList", list);
            return reply(true, "ok", page);
        }
        return reply(false, "no such call", null);
    }

    /** The content server's envelope: statusCode 1 and success true on success. */
    private static JsonObject reply(boolean ok, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("statusCode", ok ? 1 : 0);
        o.addProperty("success", ok);
        o.addProperty("message", message);
        if (data != null) o.add("data", data);
        return o;
    }
}
