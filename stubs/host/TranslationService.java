// Stand-in for the remote web script that translates the mod's strings: a small HTTP server on the
// loopback address that serves the script's two paths. Apertium does the translating, from English.
package host;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TranslationService {
    static final Gson gson = new Gson();

    interface Reply{
        String body(HttpExchange exchange) throws Exception;
    }

    // Starts the server on a free port of the loopback address
    public static HttpServer start() throws IOException{
        var server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),0),0);
        // GET ?origin=…&lang=…: the translation as plain text
        serve(server,"/macros/s/TRANSLATE_SCRIPT_ID/exec",exchange->{
            var query = query(exchange);
            return translate(query.get("lang").get(0),query.get("origin").get(0));
        });
        // GET ?lang=…&origin=…&origin=…, or POST {"lang": "…", "origin": ["…", …]} with URL-encoded
        // strings: one item per origin, in order, joined by commas
        serve(server,"/macros/s/TRANSLATE_MULTI_SCRIPT_ID/exec",exchange->{
            String lang;
            List<String> origins = new ArrayList<>();
            if(exchange.getRequestMethod().equals("POST")){
                var body = gson.fromJson(new String(exchange.getRequestBody().readAllBytes(),UTF_8),JsonObject.class);
                lang = body.get("lang").getAsString();
                for(var origin : body.getAsJsonArray("origin")){
                    origins.add(URLDecoder.decode(origin.getAsString(),UTF_8));
                }
            }else{
                var query = query(exchange);
                lang = query.get("lang").get(0);
                origins = query.get("origin");
            }
            List<String> items = new ArrayList<>();
            for(var origin : origins){
                // Each item is the inside of a JSON string, with no comma left to split on
                var json = gson.toJson(translate(lang,origin));
                items.add(json.substring(1,json.length() - 1).replace(",","\\u002c"));
            }
            return String.join(",",items);
        });
        server.start();
        return server;
    }
    // Answers with the reply as UTF-8 text, or with an error that says what went wrong
    static void serve(HttpServer server,String path,Reply reply){
        server.createContext(path,exchange->{
            var status = 200;
            String body;
            try{
                body = reply.body(exchange);
            }catch(Exception e){
                status = 500;
                body = e.toString();
            }
            var bytes = body.getBytes(UTF_8);
            exchange.getResponseHeaders().set("Content-Type","text/plain; charset=utf-8");
            exchange.sendResponseHeaders(status,bytes.length);
            try(var out = exchange.getResponseBody()){
                out.write(bytes);
            }
        });
    }
    static Map<String,List<String>> query(HttpExchange exchange){
        Map<String,List<String>> query = new HashMap<>();
        for(var pair : exchange.getRequestURI().getRawQuery().split("&")){
            var key_value = pair.split("=",2);
            query.computeIfAbsent(URLDecoder.decode(key_value[0],UTF_8),key->new ArrayList<>())
                    .add(URLDecoder.decode(key_value[1],UTF_8));
        }
        return query;
    }
    // One Apertium run from English into lang, such as "es"
    static String translate(String lang,String text) throws IOException,InterruptedException{
        var mode = "eng-" + Locale.forLanguageTag(lang).getISO3Language();
        var process = new ProcessBuilder("apertium","-u",mode).redirectErrorStream(true).start();
        try(var in = process.getOutputStream()){
            in.write(text.getBytes(UTF_8));
        }
        var out = new String(process.getInputStream().readAllBytes(),UTF_8);
        if(process.waitFor() != 0){
            throw new IOException("no translation into lang " + lang + " (Apertium " + mode + "): " + out);
        }
        return out;
    }
}
