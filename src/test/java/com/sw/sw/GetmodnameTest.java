/*
 * Checks that Main.getmodname takes a jar's mod id from META-INF/mods.toml, using the first modId
 * line when there are several, and returns null for a jar without that file; the jar helper also
 * builds the mod jars that MainTest uses.
 */
package com.sw.sw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GetmodnameTest {
    // Writes a jar holding the given entries
    static Path jar(Path path,Map<String,String> entries) throws IOException{
        // Closing the stream in try-with-resources finishes the zip, so ZipFile can open the jar
        // afterwards; entry order follows the Map, which Map.of leaves unspecified.
        try(var zip = new ZipOutputStream(new FileOutputStream(path.toFile()))){
            for(var entry : entries.entrySet()){
                zip.putNextEntry(new ZipEntry(entry.getKey()));
                zip.write(entry.getValue().getBytes(StandardCharsets.UTF_8));
            }
        }
        return path;
    }

    @Test
    void modIdComesFromTheFirstModIdLineOfModsToml(@TempDir Path dir) throws IOException{
        var toml = "modLoader=\"javafml\"\n[[mods]]\nmodId = \"examplemod\"\n[[dependencies.examplemod]]\nmodId=\"forge\"\n";
        try(var with_toml = new ZipFile(jar(dir.resolve("a.jar"),Map.of("META-INF/mods.toml",toml)).toFile());
            var without_toml = new ZipFile(jar(dir.resolve("b.jar"),Map.of("x.txt","modId=\"x\"")).toFile())){
            assertEquals("examplemod",Main.getmodname(with_toml));
            assertNull(Main.getmodname(without_toml));
        }
    }
}
