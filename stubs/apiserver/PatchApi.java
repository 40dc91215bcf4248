// Part of the API stand-in: the patch jars that the patch description names (GET patch.example/jar/<version>_<patch>.jar).
package apiserver;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class PatchApi {
    private static final Pattern JAR = Pattern.compile("/jar/([0-9][0-9A-Za-z.]*)_([0-9A-Za-z.]+)\\.jar");

    private PatchApi() {
    }

    static void routes(ApiServer s) {
        // A jar whose entry patch.json describes it: version, patch_version and the offered patch's namespace.
        s.on("GET", "patch.example", "/jar/*", r -> {
            Matcher m = JAR.matcher(r.path);
            if (!m.matches()) return new ApiServer.Reply(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            JSONObject offered = s.store.patches.get(m.group(1));
            JSONObject d = new JSONObject(true);
            d.put("version", m.group(1));
            d.put("patch_version", m.group(2));
            d.put("namespace", offered == null ? "" : offered.getString("namespace"));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("patch.json"));
                zip.write(d.toJSONString().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            return new ApiServer.Reply(200, "application/java-archive", out.toByteArray());
        });
    }
}
