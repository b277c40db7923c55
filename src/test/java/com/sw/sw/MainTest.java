package com.sw.sw;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.stream.IntStream;

import host.TranslationService;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// Main's calls against the translation stand-in, as the mod sends them
class MainTest {
    static HttpServer server;
    static final String[] three = {"Hello","Block of Copper, polished","A \"quoted\" word"};
    static final String[] three_translated = {"Hola","Bloque de Cobrizo\\u002c abrillantó","Una \\\"palabra\\\" citada"};

    @BeforeAll
    static void startService() throws IOException{
        server = TranslationService.start();
        System.setProperty("autotranslatemod.service","http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort());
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
        assertArrayEquals(numbers,Main.translate_multi_buff_100("es_es",numbers));
        assertEquals(0,Main.translate_multi_buff_100("es_es",new String[0]).length);
    }
}
