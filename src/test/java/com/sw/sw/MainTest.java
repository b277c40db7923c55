/*
 * Exercises Main's translation calls and its constructor against the loopback HTTP server, which
 * runs the apertium command for each string and is started once before all tests. The start test
 * builds a game folder with a mods directory, sets the game client and the loader version,
 * constructs Main twice and checks the resource pack it writes.
 */
package com.sw.sw;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static com.sw.sw.GetmodnameTest.jar;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import host.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraftforge.fml.loading.FMLLoader;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Main's start and calls against the translation stand-in, as the launcher joins them
class MainTest {
    static HttpServer server;
    static final String[] three = {"Hello","Block of Copper, polished","A \"quoted\" word"};
    static final String[] three_translated = {"Hola","Bloque de Cobrizo\\u002c abrillantó","Una \\\"palabra\\\" citada"};

    @BeforeAll
    static void startService() throws IOException{
        server = Launcher.startService();
    }
    @AfterAll
    static void stopService(){
        server.stop(0);
    }

    @Test
    void translateGivesOneString(){
        assertEquals("Espada de hierro",Main.translate("es_es","Iron Sword"));
    }
    @Test
    void translateMultiGivesOneItemPerString(){
        assertArrayEquals(three_translated,Main.translate_multi("es_es",three));
    }
    @Test
    void translateMultiBuff100KeepsEveryStringInOrder(){
        assertArrayEquals(three_translated,Main.translate_multi_buff_100("es_es",three));
        // 101 strings go out as a chunk of 100 and one of 1
        var numbers = IntStream.rangeClosed(1,101).mapToObj(String::valueOf).toArray(String[]::new);
        // Each number translates to itself, so equality shows that no string is lost or moved
        // where one chunk ends and the next begins.
        assertArrayEquals(numbers,Main.translate_multi_buff_100("es_es",numbers));
        // An empty array in must give an empty array back, not one empty item.
        assertEquals(0,Main.translate_multi_buff_100("es_es",new String[0]).length);
    }
    @Test
    void startWritesThePackOnceForEachModThatNeedsIt(@TempDir Path game) throws IOException{
        var mods = Files.createDirectories(game.resolve("mods"));
        jar(mods.resolve("english.jar"),Map.of("META-INF/mods.toml","modId = \"examplemod\"\n",
                "assets/examplemod/lang/en_us.json","{\"item.sword\": \"Iron Sword\", \"block.copper\": \"Block of Copper, polished\"}"));
        // This mod already ships an es_es.json, and the pack is still expected to get an
        // es_es.json for it that holds no keys.
        jar(mods.resolve("spanish.jar"),Map.of("META-INF/mods.toml","modId=\"shipsmod\"\n",
                "assets/shipsmod/lang/es_es.json","{}","assets/shipsmod/lang/en_us.json","{\"a\": \"Hello\"}"));
        jar(mods.resolve("climbs.jar"),Map.of("META-INF/mods.toml","modId=\"../x\"\n"));
        jar(mods.resolve("no_toml.jar"),Map.of("assets/nomod/lang/en_us.json","{\"a\": \"Hello\"}"));
        Files.writeString(mods.resolve("notes.txt"),"not a jar");
        new Minecraft(game.toFile(),"es_es");
        FMLLoader.setMcVersion("1.20.1");

        new Main();
        var pack = game.resolve("resourcepacks/autotranslatemod_resorcepack");
        assertEquals("{ \"pack\": { \"pack_format\": 15, \"description\": \"translates names into es_es\" } }",Files.readString(pack.resolve("pack.mcmeta")));
        var lang = pack.resolve("assets/examplemod/lang/es_es.json");
        assertEquals(Map.of("item.sword","Espada de hierro","block.copper","Bloque de Cobrizo, abrillantó"),new Gson().fromJson(Files.readString(lang),Map.class));
        assertEquals("{\n}",Files.readString(pack.resolve("assets/shipsmod/lang/es_es.json")));
        try(var files = Files.walk(pack)){
            // Three files are pack.mcmeta and the two lang files, so the id with a parent step,
            // the jar without mods.toml and the text file add nothing.
            assertEquals(3,files.filter(Files::isRegularFile).count());
        }

        // A second start leaves the lang files as they are and lists the pack once
        Files.writeString(lang,"{}");
        new Main();
        assertEquals("{}",Files.readString(lang));
        // Both constructions use the same game client instance set up above, so a second entry for
        // the pack would show up here.
        assertEquals(List.of("autotranslatemod_resorcepack"),Minecraft.m_91087_().f_91066_.f_92117_);
    }
}
