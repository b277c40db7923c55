/*
 * Builds, when the mod is constructed, a resource pack folder holding lang files translated by a
 * remote service for the mod jars in the mods folder, then adds that pack's name to a list held by
 * the client. The constructor calls makeBaseResorcePackTranslated, which writes pack.mcmeta and
 * hands the mods folder to makeResource_lang. That method reads each jar's mod id with getmodname
 * and its English lang file through one_jar. one_jar sends the English strings to
 * translate_multi_buff_100, which cuts them into batches of at most 100 and posts each through
 * translate_multi_buff to the address from service().
 */
package com.sw.sw;

import com.mojang.authlib.minecraft.client.ObjectMapper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.minecraft.client.Minecraft;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLLoader;

@Mod(Main.MOD_ID)
public class Main {
    // Define mod id in a common place for everything to reference
    public static final String MOD_ID = "autotranslatemod";
    /**
     * Used both as the pack's folder name under the path from m_245161_() and as the entry added
     * to the list in the constructor, so the two uses must stay equal.
     */
    public static final String ResorcePackName = "autotranslatemod_resorcepack";
    // The translation service's address (scheme, host and port); the system property points it elsewhere
    static String service(){
        return System.getProperty("autotranslatemod.service","https://script.google.com");
    }

    /**
     * Writes the pack files first and only then adds the pack name, skipping the add when the name
     * is already present so the list holds it once.
     */
    public Main(){
        makeBaseResorcePackTranslated();
        var resouce_packs = Minecraft.m_91087_().f_91066_.f_92117_;
        if(!resouce_packs.contains(Main.ResorcePackName)){
            resouce_packs.add(Main.ResorcePackName);
        }
    }

    /**
     * Maps the running game version to the pack_format number written to pack.mcmeta; versions
     * missing here, such as 1.19 through 1.19.2, fall back to 3 at the lookup below.
     */
    static Map<String,Integer> pack_format = Map.ofEntries(
            Map.entry("1.16",5),
            Map.entry("1.16.1",5),
            Map.entry("1.16.2",6),
            Map.entry("1.16.3",6),
            Map.entry("1.16.4",6),
            Map.entry("1.16.5",6),
            Map.entry("1.17",7),
            Map.entry("1.17.1",7),
            Map.entry("1.18",8),
            Map.entry("1.18.1",8),
            Map.entry("1.18.2",8),
            Map.entry("1.19.3",12),
            Map.entry("1.19.4",13),
            Map.entry("1.20",15),
            Map.entry("1.20.1",15),
            Map.entry("1.20.2",18),
            Map.entry("1.20.3",22),
            Map.entry("1.20.4",22),
            Map.entry("1.20.5",32),
            Map.entry("1.20.6",32)
    );
    public static void makeBaseResorcePackTranslated(){
        var selected_language = Minecraft.m_91087_().f_91066_.f_92075_;
        var root = Minecraft.m_91087_().m_245161_().resolve(Main.ResorcePackName);
        BufferedWriter bw = null;
        try {
            Files.createDirectories(root);
            Files.createDirectories(root.resolve("assets"));
            var description = "translates names into " + selected_language;
            // Example: version string 1.20.1 gives 15, while 1.19.2 is absent and gives 3.
            var pack_format_now = pack_format.getOrDefault(FMLLoader.versionInfo().mcVersion(),3);
            bw = new BufferedWriter(new FileWriter(root.resolve("pack.mcmeta").toFile()));
            // The language code goes into the description as is, e.g. de_de yields translates
            // names into de_de.
            bw.write("{ \"pack\": { \"pack_format\": " + pack_format_now + ", \"description\": \"" + description + "\" } }");
            bw.close();
            makeResource_lang(Minecraft.m_91087_().f_91069_.toPath().resolve("mods"),selected_language);
        } catch (IOException e) {
            // Any I/O failure is rethrown unchecked, so it propagates out of the constructor.
            throw new RuntimeException(e);
        }finally{
            try {
                if(bw != null) {
                    bw.close();
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }
    /**
     * Produces one lang file per mod jar at assets/<modId>/lang/<language>.json inside the pack,
     * translating only mods that have no such file yet.
     */
    public static void makeResource_lang(Path mods_folder,String selected_language){
        BufferedWriter bw = null;
        var dir = Minecraft.m_91087_().m_245161_().resolve(Main.ResorcePackName);
        // listFiles returns null when mods_folder is not an existing directory, so that folder
        // must exist before this runs.
        for(var mod : mods_folder.toFile().listFiles()) {
            // Keeps only names whose text after the last dot is jar; a name with no dot is
            // compared whole, since lastIndexOf gives -1 and substring then starts at 0.
            if(!mod.getName().substring(mod.getName().lastIndexOf(".") + 1).equals("jar")){
                continue;
            }
            try(var jar_zip = new ZipFile(mod)){
                var modname = getmodname(jar_zip);
                if(modname == null){
                    continue;
                }
                var assets_dir = dir.resolve("assets").normalize();
                var mod_assets_dir = assets_dir.resolve(modname).normalize();
                // Skips mod ids that, after normalizing, point outside assets or at assets itself,
                // e.g. an empty id or ../x, so output lands only inside assets/<modId>.
                if(!mod_assets_dir.startsWith(assets_dir) || mod_assets_dir.equals(assets_dir)){
                    continue;
                }
                // An existing output file means this mod and language were done before, so no
                // request is sent again; deleting the file forces a new translation.
                if(dir.resolve("assets").resolve(modname).resolve("lang").resolve(selected_language + ".json").toFile().exists()){
                    continue;
                }
                // one_jar may return an empty string, in which case the file below becomes an
                // empty JSON object that still marks the mod as done on later runs.
                var entries = one_jar(modname,jar_zip,selected_language);
                Files.createDirectories(dir.resolve("assets").resolve(modname));
                Files.createDirectories(dir.resolve("assets").resolve(modname).resolve("lang"));
                bw = new BufferedWriter(new FileWriter(dir.resolve("assets").resolve(modname).resolve("lang").resolve(selected_language + ".json").toFile(), StandardCharsets.UTF_8));
                bw.write("{");
                bw.newLine();
                bw.write(entries);
                bw.write("}");
                bw.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }finally{
                try {
                    if(bw != null) {
                        bw.close();
                    }
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
    /**
     * Returns the translated pairs of a JSON object body without its braces, or an empty string
     * when the jar already ships the target language or has no en_us.json.
     */
    @SuppressWarnings("unchecked")
    public static String one_jar(String modname,ZipFile jar,String selected_language) throws IOException{
        var entries = "";
        var file = jar.getEntry("assets/" + modname + "/lang/" + selected_language + ".json" );
        if(file != null){
            return entries;
        }
        file = jar.getEntry("assets/" + modname + "/lang/en_us.json" );
        if(file == null){
            return entries;
        }
        try(var input_stream = jar.getInputStream(file);){
            var json = new String(input_stream.readAllBytes(),StandardCharsets.UTF_8);
            var object_mapper = ObjectMapper.create();
            Map<String,Object> map = object_mapper.readValue(json,HashMap.class);
            List<String> keys = new ArrayList<>(map.size());
            List<String> values = new ArrayList<>(map.size());
            // Keys and values are collected in one pass, so index i in both lists refers to the
            // same entry whatever order the HashMap iterates in.
            map.forEach((key,value)->{
                keys.add(key);
                // Every value must be a string; a nested or numeric value makes this cast throw
                // ClassCastException.
                values.add((String) value);
            });
            var translateds = Main.translate_multi_buff_100(selected_language,values.toArray(new String[keys.size()]));
            // Pairs the i-th translation with the i-th key and omits the comma after the last
            // pair; e.g. keys a and b with translations X and Y give the lines "a":"X", and
            // "b":"Y".
            for(int i =0;i<translateds.length;i++){
                if(i == translateds.length - 1){
                    entries += "\"" + keys.get(i) + "\"" + ":" + "\"" + translateds[i] + "\"\n";
                }else{
                    entries += "\"" + keys.get(i) + "\"" + ":" + "\"" + translateds[i] + "\",\n";
                }
            }
        }
        return entries;
    }
    /**
     * Sends one string as a query parameter and returns the raw body; only the part of the
     * language code before the first underscore is sent, e.g. ja_jp becomes ja.
     */
    public static String translate(String language,String origin){
        var lang = language.split("_")[0];
        HttpClient client = HttpClient.newBuilder()
                .followRedirects(HttpClient.Redirect.NORMAL).build();

        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(service() + "/macros/s/TRANSLATE_SCRIPT_ID/exec"+
                        "?origin=" + URLEncoder.encode(origin,StandardCharsets.UTF_8) +
                        "&lang=" + URLEncoder.encode(lang,StandardCharsets.UTF_8)))
                .GET() // GETリクエストです。
                .build();
        HttpResponse<String> response;
        try {
            response = client.send(request, HttpResponse.BodyHandlers.ofString());
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }

        String json = response.body(); // JSONレスポンスをそのまま文字列として受け取ります。

        return json;
    }
    /**
     * Like translate but adds one origin parameter per string to a single GET URL and splits the
     * body on commas, so each comma in the body starts a new element.
     */
    public static String[] translate_multi(String language,String[] origins){
        var lang = language.split("_")[0];
        var url_str =  service() + "/macros/s/TRANSLATE_MULTI_SCRIPT_ID/exec" +
                        "?lang=" + URLEncoder.encode(lang,StandardCharsets.UTF_8);
        for(var origin:origins){
            url_str +=
                "&origin=" + URLEncoder.encode(origin,StandardCharsets.UTF_8);
        }

        HttpClient client = HttpClient.newBuilder()
                .followRedirects(HttpClient.Redirect.NORMAL).build();

        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(url_str))
                .GET() // GETリクエストです。
                .build();
        HttpResponse<String> response;
        try {
            response = client.send(request, HttpResponse.BodyHandlers.ofString());
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }

        String result = response.body(); // JSONレスポンスをそのまま文字列として受け取ります。

        return result.split(",");
    }
    /**
     * Example: 250 origins fill two 100-slot arrays and a third with 50 slots used, so n ends at
     * 50 and the third is popped and trimmed to 50 as last. pollLast then takes the oldest array
     * first, so results keep the input order. With exactly 100 origins the single array becomes
     * last and the loop does not run; with none, last is empty and yields no results.
     */
    public static String[] translate_multi_buff_100(String lang,String[] origins){
        // Split into chunks of 100 and translate them oldest chunk first
        final int max = 100;
        Deque<String[]> buff = new ArrayDeque<>();
        // push and peek both work on the head, so the head is always the chunk being filled.
        buff.push(new String[max]);
        int n = 0;
        for(var origin : origins){
            if(max == n){
                n = 0;
                buff.push(new String[max]);
            }
            buff.peek()[n] = origin;
            n++;
        }
        int last_size = n;
        var temp_last = buff.pop();
        String[] last = new String[last_size];
        for(int i =0;i < last_size; i++){
            last[i] = temp_last[i];
        }

        List<String> result = new ArrayList<>();
        while(!buff.isEmpty()) {
            try {
                // Waits 100 ms before each full chunk's request; the final chunk follows without a
                // pause of its own.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            result.addAll(List.of(Main.translate_multi_buff(lang, buff.pollLast())));
        }
        result.addAll(List.of(Main.translate_multi_buff(lang,last)));


        return result.toArray(new String[result.size()]);
    }
    /**
     * Posts the strings as a JSON body with lang and an origin array and splits the response on
     * commas; empty input returns at once with no request, which also keeps the trailing-comma cut
     * below off an empty string.
     */
    public static String[] translate_multi_buff(String language,String[] origins){
        if(origins.length == 0){
            return new String[0];
        }
        var lang = language.split("_")[0];
        var url_str =  service() + "/macros/s/TRANSLATE_MULTI_SCRIPT_ID/exec";

        HttpClient client = HttpClient.newBuilder()
                .followRedirects(HttpClient.Redirect.NORMAL).build();

        String post = "";
        for(var origin:origins){
            // Each string is URL-encoded with plus signs turned back into spaces, then quoted;
            // e.g. Iron Ore and a&b give "Iron Ore","a%26b", whose trailing comma is cut below,
            // while a literal plus stays encoded as %2B.
            post += "\"" + URLEncoder.encode(origin,StandardCharsets.UTF_8).replace("+"," ") + "\",";
        }
        post = post.substring(0,post.length() - 1);
        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(url_str))
                .POST(HttpRequest.BodyPublishers.ofString(
                        ("""
                        {
                            "lang": "%s",
                            "origin": [%s]
                        }
                                """).formatted(URLEncoder.encode(lang),post)
                ))
                .build();
        HttpResponse<String> response;
        try {
            response = client.send(request, HttpResponse.BodyHandlers.ofString());
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }

        String result = response.body(); // JSONレスポンスをそのまま文字列として受け取ります。

        return result.split(",");
    }
    /**
     * Returns the value of the first modId line in META-INF/mods.toml, or null when the jar has no
     * such file or no line has that key.
     */
    public static String getmodname(ZipFile zipfile) throws IOException{
        var mods_toml = zipfile.getEntry("META-INF/mods.toml");
        if(mods_toml == null){
            return null;
        }
        // A local class gives the lambda below a mutable holder, since a lambda cannot assign to
        // an enclosing local variable.
        class temp{
            String value = null;
        }
        var temp = new temp();
        try(var in_s = zipfile.getInputStream(mods_toml);var br = new BufferedReader(new InputStreamReader(in_s))) {
            // Take the first quoted value of a line whose key is modId
            br.lines().forEach((line)->{
                // Once a value is found, later lines are skipped, so the first modId in the file
                // wins.
                if(temp.value != null){
                    return;
                }
                var keyword = "";
                var l_modname = "";
                boolean key = false;
                boolean start_value = false;
                // Characters before the first = form the key with spaces dropped; after it, text
                // between the first and second double quote forms the value. Example: modId =
                // "examplemod" yields key modId and value examplemod, while a modId line without
                // quotes yields an empty value.
                for(var c : line.toCharArray()){
                    if(! key){
                        if (c == '=') {
                            key = true;
                        } else if (c != ' ') {
                            keyword += c;
                        }
                    }
                    else{
                        if(start_value && c == '"' ) {
                            break;
                        }else if(c == '"'){
                            start_value = true;
                        } else if (start_value) {
                            l_modname += c;
                        }
                    }
                }
                if(keyword.equals("modId")){
                    temp.value = l_modname;
                }
            });
        }
        return temp.value;
    }
}
