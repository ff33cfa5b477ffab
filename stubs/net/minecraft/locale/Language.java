// Stand-in for Minecraft's Language (Minecraft is not served here): the en_us lang files of the loaded namespaces,
// read from assets/<namespace>/lang/en_us.json on the class path.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.network.chat.Component;

public final class Language {

    private static final Map<String, String> STRINGS = new ConcurrentHashMap<>();
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?s|%%");

    private Language() {}

    /** Loads every {@code assets/<namespace>/lang/en_us.json} on the class path. */
    public static void load(String namespace) {
        try {
            for (URL url : Collections.list(Language.class.getClassLoader()
                    .getResources("assets/" + namespace + "/lang/en_us.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                        STRINGS.put(e.getKey(), e.getValue().getAsString());
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The text of {@code key} with {@code %s} and {@code %1$s} filled; an unknown key stands as itself. */
    public static String format(String key, Object[] args) {
        Matcher m = ARG.matcher(STRINGS.getOrDefault(key, key));
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (m.find()) {
            String replacement = "%";
            if (!m.group().equals("%%")) {
                int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                Object arg = i < args.length ? args[i] : "";
                replacement = arg instanceof Component c ? c.getString() : String.valueOf(arg);
            }
            m.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        return m.appendTail(out).toString();
    }
}
